package com.velnovel.android.da.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.Log;

/**
 * <code>ReferrerInstallBroadcastReceiver</code> Stores the install referrer in shared preferences.
 */
public class ReferrerInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        IntentTypeEnum type = IntentTypeEnum.fromAction(intent.getAction());

        Log.format("--> onReceive [%s => %s]", intent.getAction(), intent.toString());

        /**
         * Checking if the intent is the install referrer intent.
         */
        if (type == IntentTypeEnum.InstallReferrer) {
            Bundle extras = intent.getExtras();

            /**
             * If the intent contains the referrer, storing it in shared preferences.
             */
            if (extras != null && extras.containsKey("referrer")) {
                // A later referrer broadcast overwrites the stored value.
                String referrerStr = extras.getString("referrer");
                Log.format("%s => [%s]", "referrer", referrerStr);
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences.Editor settings = context.getSharedPreferences("mdm_preferences", 0).edit();
                settings.putString("install_referrer", referrerStr);
                // commit writes synchronously, so the value is stored before onReceive returns and
                // the process may be stopped.
                settings.commit();
            }
        }
    }

}
