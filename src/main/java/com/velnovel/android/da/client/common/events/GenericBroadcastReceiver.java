package com.velnovel.android.da.client.common.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.Log;

/**
 * <code>GenericBroadcastReceiver</code> Dispatches system time and locale change broadcasts.
 */
public class GenericBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Types other than time and locale changes are logged and ignored.
        IntentTypeEnum type = IntentTypeEnum.fromAction(intent.getAction());

        Log.format("--> onReceive [%s => %s]", intent.getAction(), intent.toString());

        switch (type) {

        case SystemTimeChanged:
            // Listeners run synchronously inside onReceive on the main thread, so they must return
            // quickly. A set clock can move the date, so the date observers are told.
            SystemChangeHandlers.dateChanged.notifyListeners();
            break;

        case SystemLocaleChanged:
            SystemChangeHandlers.systemChanged.notifyListeners();
            break;

        }
    }

}
