/*
 * Callback type InstallationCollector calls after stored app installation events are reconciled.
 */
package com.velnovel.android.da.service.engine.collector.installation;

import com.velnovel.android.da.service.engine.common.listener.EngineListener;

public abstract class InstallationListener implements EngineListener
{
    public abstract void onChange();
}
