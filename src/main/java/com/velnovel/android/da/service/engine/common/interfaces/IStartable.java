/*
 * Starts a component, handing it the IEngine it runs within.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

public interface IStartable {
    void start(IEngine engine);
}
