/*
 * Declares two no-argument hooks, resume and pause, with no return value.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface LifecycleHooks {
    void resume();
    void pause();
}
