/*
 * Maps broadcast intent action strings to enum constants so a received intent can be handled by
 * type. Each constant stores the action it stands for, and fromAction turns an incoming action
 * back into a constant by scanning the constants in declaration order, with Unknown as the
 * fallback.
 */
package com.velnovel.android.da.common.sdk.enums;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.velnovel.android.da.common.utilities.Util;

public enum IntentTypeEnum
{
    Unknown(""),
    BootCompleted(Intent.ACTION_BOOT_COMPLETED),
    SystemTimeChanged(Intent.ACTION_TIME_CHANGED),
    SystemDateChanged(Intent.ACTION_DATE_CHANGED),
    SystemTimeZoneChanged(Intent.ACTION_TIMEZONE_CHANGED),
    SystemLocaleChanged(Intent.ACTION_LOCALE_CHANGED),
    ScreenOn(Intent.ACTION_SCREEN_ON),
    ScreenOff(Intent.ACTION_SCREEN_OFF),
    PackageAdded(Intent.ACTION_PACKAGE_ADDED),
    PackageRemoved(Intent.ACTION_PACKAGE_REMOVED),
    PackageReplaced(Intent.ACTION_PACKAGE_REPLACED),
    EngineStarted("com.velnovel.android.da.START_SERVICE"),
    AppUpdated("com.velnovel.android.da.APP_UPDATE"),
    AppForceUpdated("com.velnovel.android.da.APP_FORCE_UPDATE"),
    AlertReceived("com.velnovel.android.da.SERVICE_NOTIFICATION"),
    ConnectivityChanged(ConnectivityManager.CONNECTIVITY_ACTION),
    ConnectivityChangeHandled("com.velnovel.android.da.AFTER_CONNECTIVITY_CHANGE_HANDLED"),
    SimStateChanged("android.intent.action.SIM_STATE_CHANGED"),
    RatStateChanged("android.intent.action.ANY_DATA_STATE"),
    InstallReferrer("com.android.vending.INSTALL_REFERRER"),
    HourRollover("com.velnovel.android.da.HOUR_ROLLOVER"),
    TetherStateChanged("android.net.conn.TETHER_STATE_CHANGED"),
    /**
     * This action is built from Util.getAppPackageName() once, when the enum class is initialized,
     * and is not recomputed later.
     */
    DebugCommands(Util.getAppPackageName()+".DEBUG_COMMANDS"),
    LocationProviderChanged(LocationManager.PROVIDERS_CHANGED_ACTION),
    WidgetConfigChanged("com.velnovel.android.da.WIDGET_CONFIG_CHANGED"),
    WidgetConfigRemoved("com.velnovel.android.da.WIDGET_REMOVED");

    private final static String TAG = IntentTypeEnum.class.getSimpleName();
    private final String mAction;

    private IntentTypeEnum(final String action)
    {
        this.mAction = action;
    }

    public final String getAction()
    {
        return this.mAction;
    }

    /**
     * The action must be non-null, because equals is called on it and a null argument throws
     * NullPointerException.
     */
    public static IntentTypeEnum fromAction(final String action)
    {
        // Unknown is the result whenever no constant's action matches.
        IntentTypeEnum retType = IntentTypeEnum.Unknown;
        for (IntentTypeEnum type : IntentTypeEnum.values())
        {
            // Matching is exact and case-sensitive. The break keeps the first match, so if two
            // constants ever shared an action, the earlier one would win.
            if (action.equals(type.getAction()))
            {
                retType = type;
                break;
            }
        }

        return retType;
    }

}
