/*
 * Base for engine collectors that keeps the set of EngineListener objects registered through
 * ICollector. Subclasses extend start and stop and can iterate listeners to notify them. Stopping
 * drops every registration before the EngineComponent shutdown runs.
 */
package com.velnovel.android.da.service.engine.collector;

import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.collector.ICollector;
import com.velnovel.android.da.service.engine.common.listener.EngineListener;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;

/**
 * Base class for collectors. Keeps the listeners registered with the collector.
 * 
 */
public abstract class BaseCollector extends EngineComponent implements ICollector
{
    /**
     * Shared with subclasses, which iterate it to notify listeners (InstallationCollector holds
     * its lock while doing so); final, so stop empties it rather than replacing it.
     */
    protected final EventListenerCollection<EngineListener> listeners = new EventListenerCollection<EngineListener>();

    /** Constructor */
    protected BaseCollector()
    {
    }

    @Override
    public void start(IEngine engine)
    {
        super.start(engine);
    }

    @Override
    public void stop()
    {
        // Clearing on stop means a collector restarted later begins with no listeners, so clients
        // must register again after each start.
        listeners.clear();
        super.stop();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velnovel.android.da.service.engine.common.interfaces.collector.ICollector#registerListener(com.velnovel.android.da.service.engine.common.listener.EngineListener
     * )
     */
    @Override
    public void registerListener(EngineListener listener)
    {
        listeners.addListener(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velnovel.android.da.service.engine.common.interfaces.collector.ICollector#unregisterListener(com.velnovel.android.da.service.engine.common.listener.EngineListener
     * )
     */
    @Override
    public void unregisterListener(EngineListener listener)
    {
        listeners.removeListener(listener);
    }
}
