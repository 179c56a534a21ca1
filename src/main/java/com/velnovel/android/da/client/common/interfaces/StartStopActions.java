package com.velnovel.android.da.client.common.interfaces;

/**
 * Paired onStart and onStop callbacks for an owning component.
 */
public interface StartStopActions {
    void onStart();
    void onStop();
}
