/*
 * Stops a component; it takes no arguments and returns nothing.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

public interface IStoppable {
    void stop();
}
