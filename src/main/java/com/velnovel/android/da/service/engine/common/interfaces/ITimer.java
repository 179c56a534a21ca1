/*
 * Describes a periodic timer by its TimerType and an initial delay and period, both in the
 * returned TimeUnit.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import com.velnovel.android.da.service.engine.common.enums.TimerType;

import java.util.concurrent.TimeUnit;

public interface ITimer {
    long getInitialDelay();

    long getPeriod();

    TimeUnit getTimeUnit();

    TimerType getTimerType();
}
