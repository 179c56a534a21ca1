/*
 * Forwards received broadcast intents to the data engine, starting the service first when it is
 * not running.
 */
package com.velnovel.android.da.service.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

public class MdmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fetched once from DataEngine and reused on later broadcasts to this receiver instance.
     */
    IEngine engine = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("Received intent: ").append(intent.getAction());
        if (!DataAssistantService.isServiceRunning()) {
            DataAssistantService.start(context);
        }
        // Checked again, so the intent reaches the engine only if the service reports running
        // after the start attempt.
        if (DataAssistantService.isServiceRunning()) {
            if (engine == null) {
                engine = DataEngine.getInstance();
            }
            engine.handleReceiverIntent(intent);
        }
    }

}
