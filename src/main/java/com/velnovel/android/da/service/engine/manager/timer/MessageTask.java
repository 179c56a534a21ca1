package com.velnovel.android.da.service.engine.manager.timer;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ScheduledFuture;

/**
 * Runnable run by TimerManager's executor. Each run posts message what to handler.
 */
public final class MessageTask implements Runnable {
    private int      what;
    private Handler  handler;
    ScheduledFuture<?>  future;
    public volatile boolean   scheduled;
    //Used when scheduled, to remember our periodicity. Defaults to being a periodic task.
    boolean          oneShot;

    /**
     * Constructor for a Message Task
     * 
     * @param handler
     *            The task's handler
     * @param what
     *            The type of message to send to this task's handler
     * @throws NullPointerException
     *             If a null handler is given
     */
    public MessageTask(Handler handler, int what) throws NullPointerException {
        if (handler != null) {
            this.handler = handler;
            this.what = what;
            this.future = null;
            this.scheduled = false;
            this.oneShot = false;
        } else {
            throw new NullPointerException("Task Handler can not be null.");
        }
    }
    
    @Override
    public final void run() {
        new StringBuilder().append("Sending message for ").append(this).append(".");
        // The message is queued on the handler's Looper, so it is handled on that thread, not the
        // timer thread.
        Message message = handler.obtainMessage(what);
        handler.sendMessage(message);
        // Only a one-shot task clears scheduled, which lets startTimer schedule it again. Periodic
        // tasks stay scheduled until stopTimer.
        if (oneShot) {
        	scheduled = false;
        }
    }
    
    @Override
    public final String toString() {
        return "Task[handler: " + this.handler + ", message: " + this.what + "]";
    }
}
