/*
 * Reacts to the results of a runtime permission request by notifying parts of the engine given at
 * construction. handlePermissionStatusChange walks the permission and result arrays in step and
 * routes each permission by name. A call-log change refreshes the stored device identifier and
 * then shares the SMS path, which sends a message to the telephony usage collector. A location
 * change refreshes the location monitor, and unknown permissions are only logged.
 */
package com.velnovel.android.da.service.provider;

import android.Manifest;
import android.content.pm.PackageManager;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.telephony.TelephonyUsageCollector;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.Locale;

public class PermissionsController {

    /* Variables */

    private static final String TAG = "PermissionsController";

    private IEngine mEngine;

    /* Constructors */

    public PermissionsController(IEngine engine) {

        mEngine = engine;
    }

    /* Methods */

    public void handlePermissionStatusChange(String[] permissions, int[] grantResults) {

        boolean isTelephonyPermissionGranted = false;

        // grantResults is read at the same index, so it must be at least as long as permissions or
        // the loop throws.
        for (int i = 0; i < permissions.length; i++) {

            String permission = permissions[i];
            boolean isGranted = grantResults[i] ==
                    PackageManager.PERMISSION_GRANTED;

            switch (permission) {

                case Manifest.permission.READ_CALL_LOG:

                    // This runs for grants and denials alike, and READ_CALL_LOG then also takes
                    // the READ_SMS telephony path.
                    handlePhonePermissionChanged();

                    // falls through
                case Manifest.permission.READ_SMS:

                    // The flag carries across iterations so that back-to-back grants send a single
                    // message. For example, READ_SMS granted then READ_CALL_LOG granted sends
                    // once, while granted, denied, granted sends twice because the denial resets
                    // the flag.
                    isTelephonyPermissionGranted =
                            handleTelephonyPermissionChanged(isGranted, isTelephonyPermissionGranted);
                    break;

                case Manifest.permission.ACCESS_FINE_LOCATION:

                    handleLocationPermissionChanged(isGranted);
                    break;

                default:

                    Log.w(TAG, String.format(Locale.US, "Can't handle permission: %s with status: %s",
                            permission, isGranted ? "granted" : "denied"));
                    break;
            }
        }
    }

    private boolean handleTelephonyPermissionChanged(boolean isGranted, boolean isTelephonyPermissionGranted) {

        if (isGranted) {

            if (!isTelephonyPermissionGranted) {

                TelephonyUsageCollector collector = (TelephonyUsageCollector) mEngine.getCollector(CollectorType.TelephonyUsageCollector);

                collector.sendEmptyMessage(1);
            }
        }

        // The returned value becomes the new flag: true after a grant, false after a denial.
        return isGranted;
    }

    private void handlePhonePermissionChanged() {

        NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) mEngine.getMonitor(
                MonitorType.NetworkContextMonitor);

        PersistentStoreManager persistentStoreManager = (PersistentStoreManager) mEngine.getPersistentStoreManager();

        String imei = networkContextMonitor.getImei();

        if (StringUtil.isEmpty(imei)) {

            // An empty identifier is stored as the placeholder "U/A", so the stored value is still
            // replaced when no identifier can be read.
            imei = "U/A";
        }

        // The value is written only when it differs from the stored one, which reads as "" when
        // nothing is stored yet.
        if (!persistentStoreManager.fetchPersistentContextAsString("imei", "")
                .equals(imei)) {

            persistentStoreManager.updatePersistentContext(
                    "imei", imei);
        }

        networkContextMonitor.sendEmptyMessage(2);
    }

    private void handleLocationPermissionChanged(boolean isGranted) {

        LocationMonitor locationourManager = (LocationMonitor) mEngine.getMonitor(MonitorType.LocationMonitor);

        locationourManager.updateEnabled();

        // updateEnabled runs on every change, but the follow-up message is sent only on a grant.
        if (isGranted) {

            locationourManager.sendEmptyMessage(8);
        }
    }
}
