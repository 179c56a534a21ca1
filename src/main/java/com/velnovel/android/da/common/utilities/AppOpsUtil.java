package com.velnovel.android.da.common.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AppOpsUtil class will hold utility methods for handling app ops access
 */
public class AppOpsUtil
{
    /** Logging Tag */
    private static final String TAG = "AppOpsUtil";

    /** Name of the op not provided by public API */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /** Reflection - call a hidden method */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /** Min number of running app process for a device API check */
    private static final int LEAST_POSSIBLE_PROCESSES_COUNT = 10;

    /** Reference to the activity manager */
    private static ActivityManager mActivityManager = null;

    /** Reference to whether the GAP api is sandboxed */
    private static Boolean mIsGrapApiSandboxed = null;

    /** Reference to whether the UAP setting is unreachable */
    private static Boolean mIsAppUsageSettingUnreachable = null;

    /** Reference to app ops which are known to be unavailable */
    private static Map<AppOpEnum, Integer> mCachedInaccessibleOpsMap = new HashMap<AppOpEnum, Integer>();

    /**
     * Indicates whether the Usage Stats Manager APIs are supported
     */
    public static boolean getIsUsmApiAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Indicates whether no usage access settings screen can be resolved on this device
     */
    public static boolean getIsAppUsageSettingUnreachable(PackageManager pm)
    {
        if (mIsAppUsageSettingUnreachable == null)
        {
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> list = pm.queryIntentActivities(
                    new Intent().setClassName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity"),
                    PackageManager.MATCH_DEFAULT_ONLY);

            mIsAppUsageSettingUnreachable = intent.resolveActivity(pm) == null && list.size() == 0;
        }

        return mIsAppUsageSettingUnreachable;
    }

    /**
     * Gets App Ops for current application
     */
    public static AppOperationStates getAppOps(Context aContext)
    {
        AppOperationStates appOperationStates = new AppOperationStates();
        AppOpsManager appOpsManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            appOpsManager = (AppOpsManager) aContext.getSystemService(Context.APP_OPS_SERVICE);
        }

        if (appOpsManager != null)
        {
            int getUsageStatsState = AppOperationStates.Mode.Granted.getCode();
            if (AppOpsUtil.getIsGrapApiSandboxed(aContext))
            {
                getUsageStatsState = getIndividualState(appOpsManager, AppOpEnum.GetUsageStats, aContext.getPackageName());
            }
            appOperationStates.setOpState(AppOpEnum.GetUsageStats, getUsageStatsState);
            appOperationStates.setOpState(AppOpEnum.UsageAccessPermission,
                    getIndividualState(appOpsManager, AppOpEnum.UsageAccessPermission, aContext.getPackageName()));
            appOperationStates.setOpState(AppOpEnum.ReadPhoneState,
                    getIndividualState(appOpsManager, AppOpEnum.ReadPhoneState, aContext.getPackageName()));
            appOperationStates.setOpState(AppOpEnum.CoarseLocation,
                    getIndividualState(appOpsManager, AppOpEnum.CoarseLocation, aContext.getPackageName()));
            appOperationStates.setOpState(AppOpEnum.FineLocation,
                    getIndividualState(appOpsManager, AppOpEnum.FineLocation, aContext.getPackageName()));
            appOperationStates.setOpState(AppOpEnum.ReadCallLog,
                    getIndividualState(appOpsManager, AppOpEnum.ReadCallLog, aContext.getPackageName()));
            appOperationStates.setOpState(AppOpEnum.ReadSms,
                    getIndividualState(appOpsManager, AppOpEnum.ReadSms, aContext.getPackageName()));
        }
        else
        {
            // Without an app ops manager, default to Granted, except usage access which is not granted.
            appOperationStates.setOpState(AppOpEnum.GetUsageStats, AppOperationStates.Mode.Granted);
            appOperationStates.setOpState(AppOpEnum.ReadPhoneState, AppOperationStates.Mode.Granted);
            appOperationStates.setOpState(AppOpEnum.CoarseLocation, AppOperationStates.Mode.Granted);
            appOperationStates.setOpState(AppOpEnum.FineLocation, AppOperationStates.Mode.Granted);
            appOperationStates.setOpState(AppOpEnum.ReadCallLog, AppOperationStates.Mode.Granted);
            appOperationStates.setOpState(AppOpEnum.ReadSms, AppOperationStates.Mode.Granted);
            appOperationStates.setOpState(AppOpEnum.UsageAccessPermission, AppOperationStates.Mode.NotGranted);
        }

        return appOperationStates;
    }

    /**
     * Indicates whether the Get Running App Process API is sandboxed
     */

    public static boolean getIsGrapApiSandboxed(Context aContext)
    {
        if (mIsGrapApiSandboxed == null)
        {
            determineIfGetRunningAppProcessesApiIsSandboxed(aContext);
        }
        return mIsGrapApiSandboxed;
    }

    /**
     * Indicates whether UAP is denied, which requires to fire alarm or warning to prompt the user to grant UAP.
     */
    public static boolean getIsUAPDenied(Context aContext)
    {
        AppOperationStates ops = AppOpsUtil.getAppOps(aContext);
        return ops.getOpState(AppOpEnum.UsageAccessPermission) != AppOperationStates.Mode.Granted;
    }

    /**
     * Indicates whether UAP permission is denied, which requires to fire alarm or warning to prompt the user to grant
     * UAP.
     */
    public static boolean getIsAppUsagePermissionDenied(Context aContext)
    {
        return getIsGrapApiSandboxed(aContext) ? getIsUAPDenied(aContext) : false;
    }

    /**
     * Indicates whether READ_PHONE_STATE permission is granted.
     */
    public static boolean isReadPhoneStatePermissionGranted(Context aContext)
    {
        return aContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Indicates whether either Coarse Location or Fine Location app op permission is denied, which requires to fire
     * alarm or warning to prompt the user to grant them.
     */
    public static boolean getIsAppLocationPermissionDenied(Context aContext)
    {
        AppOperationStates ops = AppOpsUtil.getAppOps(aContext);
        return !ops.getOpState(AppOpEnum.CoarseLocation).equals(AppOperationStates.Mode.Granted)
                || !ops.getOpState(AppOpEnum.FineLocation).equals(AppOperationStates.Mode.Granted);
    }

    /**
     * Indicates whether notifications are enabled for this application (i.e. the app ops post notification
     * operation is allowed). Defaults to true when this cannot be determined.
     */
    public static boolean getIsAppNotificationsEnabled(Context aContext)
    {
        AppOpsManager appOpsManager = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            appOpsManager = (AppOpsManager) aContext.getSystemService(Context.APP_OPS_SERVICE);
        }

        int uid;
        String packageName;

        if (appOpsManager != null)
        {
            ApplicationInfo appInfo = aContext.getApplicationInfo();
            packageName = aContext.getPackageName();
            uid = appInfo.uid;

            Class<?> clazz;
            try
            {
                clazz = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod =
                        clazz.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                int opPostNotificationValue = (int) clazz.getDeclaredField(OP_POST_NOTIFICATION).get(Integer.class);

                return (int) checkOpNoThrowMethod.invoke(appOpsManager, opPostNotificationValue, uid, packageName) == AppOpsManager.MODE_ALLOWED;
            }
            catch (ClassNotFoundException e)
            {
                Log.e(TAG, "Error during reflection: ", e);
            }
            catch (NoSuchMethodException e)
            {
                Log.e(TAG, "Error during reflection: ", e);
            }
            catch (NoSuchFieldException e)
            {
                Log.e(TAG, "Error during reflection: ", e);
            }
            catch (IllegalAccessException e)
            {
                Log.e(TAG, "Error during reflection: ", e);
            }
            catch (InvocationTargetException e)
            {
                Log.e(TAG, "Error during reflection: ", e);
            }
        }

        return true;
    }

    /**
     * Gathers intel on whether the Get Running App Process API is sandboxed
     */
    private static void determineIfGetRunningAppProcessesApiIsSandboxed(Context aContext)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            mIsGrapApiSandboxed = true;
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            List<ActivityManager.RunningAppProcessInfo> apps = getActivityManager(aContext).getRunningAppProcesses();
            mIsGrapApiSandboxed = (apps == null ? 0 : apps.size()) < LEAST_POSSIBLE_PROCESSES_COUNT;
        }
        else
        {
            mIsGrapApiSandboxed = false;
        }
    }

    /**
     * Return the current mode of this operation.
     * 
     * @param aAppOpEnum
     *            The Op code corresponding to this operation.
     * @param aPackageName
     *            The package identifier.
     * @return The current mode of the supplied operation
     */
    @SuppressLint("NewApi")
    private static int getIndividualState(AppOpsManager aAppOpsManager, AppOpEnum aAppOpEnum, String aPackageName)
    {
        Integer state = mCachedInaccessibleOpsMap.get(aAppOpEnum);
        if (state == null)
        {
            try
            {
                state =
                        aAppOpsManager.checkOpNoThrow(aAppOpEnum.getOpStr(), Process.myUid(), aPackageName);
            }
            catch (final IllegalArgumentException e)
            {
                Log.e(TAG, "Caught an IllegalArgumentException when getting application operation states. e: " + e.getMessage());

                state = AppOpsManager.MODE_ALLOWED;
                mCachedInaccessibleOpsMap.put(aAppOpEnum, state);
            }
            catch (final Exception e)
            {
                Log.e(TAG, "Caught an exception when getting application operation states. e: " + e.getMessage());

                state = AppOpsManager.MODE_ALLOWED;
                mCachedInaccessibleOpsMap.put(aAppOpEnum, state);
            }
        }

        return state;
    }

    /**
     * Gets a lazy-loaded instance of the Activity Manager
     * @return An activity Manager
     */
    private static ActivityManager getActivityManager(Context aContext)
    {
        if (mActivityManager == null)
        {
            mActivityManager =
                    (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        }

        return mActivityManager;
    }
}
