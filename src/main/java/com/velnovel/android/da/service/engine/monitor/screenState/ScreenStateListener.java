/*
 * Callback contract for screen power changes, called by the screen state monitor for each on and
 * off intent.
 */
package com.velnovel.android.da.service.engine.monitor.screenState;

import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

public abstract class ScreenStateListener implements ListenerCallback {
    public abstract void onScreenOn();

    public abstract void onScreenOff();
}
