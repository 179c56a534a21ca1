package com.velnovel.android.da.service.engine.monitor.screenState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;

/**
 * A receiver that listens to screen on and off intents
 *
 */
public class ScreenStateReceiver extends BroadcastReceiver
{
   IEngine                        engine;
   /**
    * Registers itself with the engine's context as soon as it is built; ScreenStateMonitor.stop
    * unregisters it. Screen intents reach only receivers registered at run time.
    */
   public ScreenStateReceiver(IEngine engine)
   {
      this.engine = engine;
      IntentFilter theFilter = new IntentFilter();
      theFilter.addAction(IntentTypeEnum.ScreenOn.getAction());
      theFilter.addAction(IntentTypeEnum.ScreenOff.getAction());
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
