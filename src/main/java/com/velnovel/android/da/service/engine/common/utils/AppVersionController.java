/*
 * Classifies where an installed package came from and records the installer name, installer label
 * and market type on an IInstalledPackage. Packages matching a SuperApp enum entry are Pseudo;
 * system apps are Oem or System by source path; others are SideLoaded or Store depending on
 * whether an installer is known. A separate helper turns an installer name and market type into a
 * reporting label.
 */
package com.velnovel.android.da.service.engine.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IInstalledPackage;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

public class AppVersionController {

    private static final String TAG           = "AppVersionController";
    private static final String OEM_DATA_DIR  = "/data";

    /**
     * Results go out through the IInstalledPackage setters, not a return value; the market type is
     * set in the finally block, so it is stored even when the package lookup fails, staying
     * Unknown, or Pseudo for a SuperApp.
     */
    public static void updateMarketType(PackageManager packageManager, String packageName, IInstalledPackage iInstalledPackage) {
        String packageLabel = null;
        String installerPackageName = null;
        AppMarketTypeEnum appMarketType = AppMarketTypeEnum.Unknown;

        Log.format("--> getMarketType(%s)", packageName);

        // A match against any SuperAppEnum package name marks the package Pseudo, which skips the
        // installer lookup and the classification below.
        for (SuperApps.SuperAppEnum iterSuperApp : SuperApps.SuperAppEnum.values()) {
            if (iterSuperApp.getPackageName().equals(packageName)) {
                appMarketType = AppMarketTypeEnum.Pseudo;
                break;
            }
        }

        // Any failure while reading the installer is swallowed, so either setter may receive null;
        // an app with no recorded installer gets null for both.
        if (appMarketType != AppMarketTypeEnum.Pseudo) {
            // App is not a SuperApp
            try {
                installerPackageName = packageManager.getInstallerPackageName(packageName);
                if (!StringUtil.isEmpty(installerPackageName))
                {
                    // The label is read from the installer's own PackageInfo, so it names the
                    // installing package, not the app being classified.
                    PackageInfo pkgInfo  = packageManager.getPackageInfo(installerPackageName, 0);
                    packageLabel         = getDisplayName(packageManager, pkgInfo);
                }
            } catch (Exception e) { } // Do nothing

            iInstalledPackage.setInstallerPackage(installerPackageName);
            iInstalledPackage.setInstallerLocalizedDisplayName(packageLabel);
        }

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            // The lookup runs before this return, so an unknown Pseudo package still throws, logs
            // a warning, and keeps Pseudo through the finally block.
            if (appMarketType == AppMarketTypeEnum.Pseudo) return;

            // System-flagged apps are split by install path: a sourceDir starting with /data gives
            // Oem, anything else such as /system/app/X.apk gives System; non-system apps with no
            // installer are SideLoaded, otherwise Store.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                String source = appInfo.sourceDir;
                if (appInfo.sourceDir.startsWith(OEM_DATA_DIR)) {
                    appMarketType = AppMarketTypeEnum.Oem;
                } else {
                    appMarketType = AppMarketTypeEnum.System;
                }
            } else if (StringUtil.isEmpty(installerPackageName)) {
                appMarketType = AppMarketTypeEnum.SideLoaded;
            } else {
                appMarketType = AppMarketTypeEnum.Store;
            }
        } catch (Exception e) {
            Log.w(TAG, Log.format("Package [%s] not found", packageName));
        }
        finally {
            iInstalledPackage.setMarketType(appMarketType);

            Log.format("<-- getMarketType(%s)", appMarketType.name());
        }
    }

    /**
     * Returns null instead of throwing when reading the label fails, so callers such as
     * updateMarketType may pass a null label on.
     */
    public static String getDisplayName(final PackageManager packageManager, final PackageInfo packageInfo) {
        String packageDisplayName = null;

        try {
            packageDisplayName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
        }
        catch (Exception e) {
            Log.w(TAG, Log.format("Failed to ascertain application label for [%s]", packageInfo.packageName));
        }

        return packageDisplayName;
    }

    /**
     * Without an installer the result is just the market type's reporting label; with one, Oem and
     * System give that label, a slash and the installer, e.g. System with com.x gives the System
     * label followed by /com.x, and every other type gives only the installer name.
     */
    public static String getSourceAppReportingLabel(String sInstallerPackage, AppMarketTypeEnum appMarketType) {
        String sReportLabel = null;
        if (StringUtil.isEmpty(sInstallerPackage)) {
            sReportLabel = appMarketType.getReportingLabel();
        } else {
            switch (appMarketType) {
                case Oem:
                case System:
                    sReportLabel = String.format("%s/%s", appMarketType.getReportingLabel(), sInstallerPackage);
                    break;
                default:
                    sReportLabel = sInstallerPackage;
                    break;
            }
        }

        return sReportLabel;
    }

}
