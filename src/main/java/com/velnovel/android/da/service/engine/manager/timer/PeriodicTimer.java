package com.velnovel.android.da.service.engine.manager.timer;

import com.velnovel.android.da.service.engine.common.enums.TimerType;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;

import java.util.concurrent.TimeUnit;

/**
 * A Periodic timer is a timer that triggers a message to be dispatched, waits, and re-launches 
 * the timer until stopped.
 */
public final class PeriodicTimer implements ITimer {
    
    /**
     * Used only when startAlignedTimer runs unaligned.
     */
    private long     initialDelay;
    /**
     * Must be positive for scheduleAtFixedRate. An aligned start works in whole seconds, so it
     * needs at least 1000 ms, and 1500 ms aligns to 1-second boundaries.
     */
    private long     period;
    private TimeUnit timeUnit;
    
    /**
     * Constructor
     */
    public PeriodicTimer(long delay, long period, TimeUnit timeUnit) {
        this.initialDelay = delay;
        this.period = period;
        this.timeUnit = timeUnit;
    }
    
    @Override
    public final TimerType getTimerType() {
        return TimerType.PeriodicTimer;
    }

    @Override
    public final long getInitialDelay() {
        return initialDelay;
    }

    @Override
    public final long getPeriod() {
        return period;
    }

    @Override
    public final TimeUnit getTimeUnit() {
        return timeUnit;
    }

}
