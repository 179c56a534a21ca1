package com.velnovel.android.da.service.engine.monitor;

import android.content.Intent;

import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.interfaces.IReceiverIntentsHandler;
import com.velnovel.android.da.service.engine.common.interfaces.monitor.IMonitor;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the monitors. Receiver intents are queued here and each one is announced to the
 * monitor's worker thread with message 1001; the monitor takes it back with getNextReceiverIntent.
 */
public abstract class BaseMonitor extends EngineComponent implements IMonitor, IReceiverIntentsHandler {

    protected final EventListenerCollection<ListenerCallback> listeners = new EventListenerCollection<ListenerCallback>();

    private final ConcurrentLinkedQueue<Intent> receiverIntents = new ConcurrentLinkedQueue<Intent>();

    @Override
    public void registerListener(ListenerCallback listener) {
        listeners.addListener(listener);
    }

    @Override
    public void unregisterListener(ListenerCallback listener) {
        listeners.removeListener(listener);
    }

    @Override
    public IReceiverIntentsHandler getReceiverIntentHandler() {
        return this;
    }

    @Override
    public void addReceiverIntent(Intent intent) {
        receiverIntents.add(intent);
        sendEmptyMessage(1001);
    }

    @Override
    public Intent getNextReceiverIntent() {
        return receiverIntents.poll();
    }

    @Override
    public void processReceiverIntent(Intent intent) {
        new StringBuilder("processReceiverIntent. intent: ").append(intent);
    }

    /**
     * Quits the worker thread and waits for it, so no message runs while the monitor is torn down.
     */
    protected final void prepareToStop() {
        if (isRunning()) {
            stopAndWait();
        }
    }

    protected final void stopListening() {
        prepareToStop();
    }

    protected final void iterateListeners() {
        synchronized (listeners) {
            for (ListenerCallback listener : listeners) {
                new StringBuilder("Listener: ").append(listener);
            }
        }
    }

    /**
     * Same as iterateListeners, but walks a copy, so a listener may unregister meanwhile.
     */
    protected final void iterateListenersSafely() {
        List<ListenerCallback> copy;
        synchronized (listeners) {
            copy = new ArrayList<ListenerCallback>(listeners);
        }
        for (ListenerCallback listener : copy) {
            new StringBuilder("Listener: ").append(listener);
        }
    }
}
