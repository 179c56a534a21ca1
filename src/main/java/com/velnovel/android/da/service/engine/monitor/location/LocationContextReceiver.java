/*
 * Registers itself, when constructed, for the location-provider-changed broadcast on the engine's
 * context and passes each received intent to the engine's handleReceiverIntent. Unregistering is
 * left to the owner, which reaches the same context through the engine field.
 */
package com.velnovel.android.da.service.engine.monitor.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

/**
 * A receiver that listens to location intents
 *
 */
public class LocationContextReceiver extends BroadcastReceiver
{
   IEngine                        engine;
   public LocationContextReceiver(IEngine engine)
   {
      this.engine = engine;
      IntentFilter theFilter = new IntentFilter();
      theFilter.addAction(IntentTypeEnum.LocationProviderChanged.getAction());
      this.engine.getContext().registerReceiver(this,
               theFilter);
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      engine.handleReceiverIntent(intent);
   }
}
