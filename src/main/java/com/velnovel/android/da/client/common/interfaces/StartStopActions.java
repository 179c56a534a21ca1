package com.velnovel.android.da.client.common.interfaces;

/**
 * Callbacks of a coin transition: one per coin that arrives, and one when the last has arrived.
 */
public interface StartStopActions {
    void onCoinStep();
    void onCoinTransitionEnd();
}
