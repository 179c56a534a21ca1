package com.velnovel.android.da.service.engine.monitor.networkContext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

/**
 * A receiver that listens to network, SIM and tether intents
 *
 */
public class NetworkContextReceiver extends BroadcastReceiver
{
   IEngine                        engine;
   /**
    * Registers itself with the engine's context as soon as it is built;
    * NetworkContextMonitor.setReceiverEnabled unregisters it.
    */
   public NetworkContextReceiver(IEngine engine)
   {
      this.engine = engine;
      IntentFilter theFilter = new IntentFilter();
      theFilter.addAction(IntentTypeEnum.ConnectivityChanged.getAction());
      theFilter.addAction(IntentTypeEnum.SimStateChanged.getAction());
      theFilter.addAction(IntentTypeEnum.RatStateChanged.getAction());
      theFilter.addAction(IntentTypeEnum.TetherStateChanged.getAction());
      this.engine.getContext().registerReceiver(this,
               theFilter);
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Passes the intent on to the engine instead of handling it here.
      engine.handleReceiverIntent(intent);
   }
}
