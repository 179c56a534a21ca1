package com.velnovel.android.da.service.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IStartable;
import com.velnovel.android.da.service.engine.common.interfaces.IStoppable;
import com.velnovel.android.da.service.engine.common.interfaces.monitor.IMonitor;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

/**
 * Each component runs its own HandlerThread, named after the subclass. Messages are processed
 * there only while an engine is set.
 */
public abstract class EngineComponent implements IStartable, IStoppable {
    private boolean quitAcknowledged = false;

    // Message handler when this component is alive
    private Handler handler;
    private Looper looper;

    // Handler thread where the handler messages are processed in
    protected HandlerThread workerThread;

    // constructor
    protected EngineComponent() {
    }

    // reference to the engine
    private IEngine engine;

    // Lock used for synchronization
    private Object lock = new Object();

    // ------------------------------------------------------------------------
    // IStartable Interface
    // ------------------------------------------------------------------------

    @Override
    public void start(IEngine engine) {
        Log.format("--> start(%s)", getClass().getName());
        // Until start() runs the looper is null, so isRunning() is false and sendMessage drops
        // messages.
        workerThread = new HandlerThread(getClass().getName());
        workerThread.start();
        looper = workerThread.getLooper();

        // the processing of this component is taken from the worker thread
        this.engine = engine;
        handler = new Handler(looper) {
            @Override
            public final void handleMessage(Message msg) {
                // After stop() clears the engine, queued messages still arrive but are ignored.
                if (EngineComponent.this.engine != null) {
                    processMessage(msg);
                } else {
                    new StringBuilder("Received message ").append(msg)
                            .append(" when ").append(this)
                            .append(" is stopped.");
                }
            }
        };
    }

    /**
     * Processes the messages received by this component.
     */
    protected void processMessage(Message msg) {
        // 2000 is the quit message. A subclass override must pass it to this implementation, or
        // stopAndWait never returns.
        switch (msg.what) {
            // quit the worker thread
            case 2000: {
                // Pending messages are cleared before the quit is acknowledged.
                handler.removeCallbacksAndMessages(null);
                looper = null;
                // The flag is set under the lock so the thread waiting in stopAndWait sees it when
                // notify wakes it.
                synchronized (lock) {
                    quitAcknowledged = true;
                    lock.notify();
                }
                if (workerThread != null) {
                    workerThread.quit();
                }
            }
        }
    }

    @Override
    public void stop() {
        // stops handling all messages from anywhere
        engine = null;
        // With the looper null, isRunning() is false and later sends are dropped. The worker
        // thread is quit as well.
        looper = null;
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    /**
     * Stops the loop and waits until the loop has actually stopped
     */
    public void stopAndWait() {
        // Call this only while running and from a thread other than the worker. If not running,
        // it returns at once. On the worker thread, the wait
        // blocks the very thread that must handle 2000.
        if (!isRunning()) {
            return;
        }
        sendEmptyMessage(2000);
        synchronized (lock) {
            // The loop guards against spurious wakeups. An interrupt is printed and the wait
            // continues.
            while (!quitAcknowledged) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The flag is reset so a later stopAndWait waits again.
            quitAcknowledged = false;
        }
    }

    /**
     * Gets the context of the {@link IEngine}
     *
     * @return the context of the {@link IEngine}
     */
    public Context getContext() {
        // Valid only while an engine is set. After stop() this dereferences null.
        return getEngine().getContext();
    }

    /**
     * Whether or not the engine component is running (i.e., the reference to
     * the looper is non-null)
     *
     * @return whether or not the engine component is running
     */
    public boolean isRunning() {
        return looper != null;
    }

    public Looper getLooper() {
        return looper;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Gets the {@link IEngine}
     *
     * @return the {@link IEngine}
     */
    public IEngine getEngine() {
        return engine;
    }

    public final void sendEmptyMessage(int messageId) {
        sendMessage(messageId, null);
    }

    protected final void sendMessage(int messageId, Object data) {
        if (isRunning() && getHandler() != null) {
            getHandler().sendMessage(getHandler().obtainMessage(messageId, data));
        }
    }

    /**
     * Helper method to put listener to specified monitor
     *
     * @param monitorType which monitor to put listener to
     * @param listener callback to register
     * @param put whether to put or remove
     */
    protected final void setMonitorListener(
            MonitorType monitorType, ListenerCallback listener, boolean put) {
        // Requires an engine to be set. A null monitor is ignored.
        IMonitor monitor = getEngine().getMonitor(monitorType);
        if (monitor != null) {
            if (put) {
                monitor.registerListener(listener);
            } else {
                monitor.unregisterListener(listener);
            }
        }
    }

}
