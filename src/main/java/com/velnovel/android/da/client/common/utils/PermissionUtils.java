package com.velnovel.android.da.client.common.utils;

import android.content.Context;

import com.velnovel.android.da.common.utilities.AppOpsUtil;

/**
 * Permission checks used by the screens.
 */
public final class PermissionUtils {
    /**
     * True unless the usage access permission has been denied to this app.
     */
    public static boolean hasUsagePermission(Context context) {
        return !AppOpsUtil.getIsAppUsagePermissionDenied(context);
    }
}
