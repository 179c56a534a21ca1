/*
 * Describes a timer that fires once, with a fixed 30000 initial delay, a zero period and the unit
 * given at construction, which TimerManager reads to schedule its task a single time.
 */
package com.velnovel.android.da.service.engine.manager.timer;

import com.velnovel.android.da.service.engine.common.enums.TimerType;
import com.velnovel.android.da.service.engine.common.interfaces.ITimer;

import java.util.concurrent.TimeUnit;

/**
 * A one-shot timer triggers a message once before canceling itself.
 */
public final class OneShotTimer implements ITimer {
    
    /**
     * Read through getInitialDelay, as startAlignedTimer does when not aligned; startTimer uses
     * its own delay argument instead.
     */
    private long             initialDelay       = 30000;
    private long             period             = 0;
    private TimeUnit         timeUnit;
    
    /**
     * Constructor
     */
    public OneShotTimer (TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }
    
    @Override
    public final TimerType getTimerType() {
        return TimerType.OneShotTimer;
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
