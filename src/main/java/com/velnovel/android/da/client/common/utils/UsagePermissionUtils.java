/*
 * Keeps the stored usage_permission_state flag in line with a UsageAccessState snapshot and passes
 * gate flags to the data buffer. The flag is set to true once the op is granted while sandboxed,
 * and set to false when access is blocked after it had been recorded. shouldPromptForUsage reads
 * the same snapshot without writing anything.
 */
package com.velnovel.android.da.client.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations;

public final class UsagePermissionUtils {

    public static void syncUsagePermission(Context context, UsageAccessState usageAccessState,
                                           DataBufferOperations dataBufferOperations) {
        // Writes only on a change from not recorded to granted, so repeated calls with the same
        // state do nothing.
        if(usageAccessState.isSandboxed && usageAccessState.hasUsageStats && !usageAccessState.wasGranted) {
            SharedPreferences prefs = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("usage_permission_state", true).apply();
        }
        else if(!(usageAccessState.isSandboxed && usageAccessState.hasUsageStats)
                && usageAccessState.isUsageBlocked
                && usageAccessState.wasGranted) {
            // For a snapshot built by UsageAccessState, blocked already implies the op is not
            // granted, so this runs exactly when access is blocked and true was stored.
            SharedPreferences prefs = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("usage_permission_state", false).apply();
        }

        // Runs on every call, whether or not the flag changed: the first value is false only while
        // blocked, and the second is whether the settings screen can be reached.
        dataBufferOperations.setGateFlags(!usageAccessState.isUsageBlocked, usageAccessState.isSettingReachable);
    }

    public static boolean shouldPromptForUsage(UsageAccessState usageAccessState) {
        // True only when access is blocked and the usage settings screen cannot be reached.
        return !(usageAccessState.isSandboxed && usageAccessState.hasUsageStats)
                && usageAccessState.isUsageBlocked
                && !usageAccessState.isSettingReachable;
    }
}
