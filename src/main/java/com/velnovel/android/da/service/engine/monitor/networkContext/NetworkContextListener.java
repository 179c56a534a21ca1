package com.velnovel.android.da.service.engine.monitor.networkContext;

import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

/**
 * Callbacks of NetworkContextMonitor. They run on the monitor's worker thread while it holds its
 * listener lock.
 */
public interface NetworkContextListener extends ListenerCallback {

    /**
     * SIM, mobile or Wi-Fi state was refreshed after a network intent.
     */
    void onNetworkContextChanged();

    /**
     * A tether state broadcast was handled; the tether fields of the state are current.
     */
    void onTetherStateChanged();

    /**
     * The subscriber changed; isNewSim is true when it was never seen before.
     */
    void onSimChanged(boolean isNewSim);
}
