/*
 * Takes a one-time snapshot, at construction, of the usage-stats app-op state, the sandbox check,
 * whether the usage settings screen can be reached, and the flag stored in mdm_preferences. Later
 * changes are not picked up, and UsagePermissionUtils reads these package-visible fields to sync
 * the stored flag and decide on prompting.
 */
package com.velnovel.android.da.client.common.utils;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.utilities.AppOpsUtil;

/**
 * Snapshot of the usage stats permission state and the stored permission flag
 */
public final class UsageAccessState {
    boolean hasUsageStats;
    boolean isSandboxed;
    boolean isSettingReachable;
    public boolean isUsageBlocked;
    boolean wasGranted;

    public UsageAccessState(Context context) {
        hasUsageStats = AppOpsUtil.getAppOps(context).getOpState(AppOpEnum.GetUsageStats)
                .equals(AppOperationStates.Mode.Granted);

        isSandboxed = AppOpsUtil.getIsGrapApiSandboxed(context);
        isSettingReachable = !AppOpsUtil.getIsAppUsageSettingUnreachable(context.getPackageManager());

        // Blocked only when the op is not granted while sandboxed.
        isUsageBlocked = !hasUsageStats && isSandboxed;

        // false when the key has never been written.
        wasGranted = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .getBoolean("usage_permission_state", false);
    }
}
