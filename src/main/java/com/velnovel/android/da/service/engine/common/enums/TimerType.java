package com.velnovel.android.da.service.engine.common.enums;

public enum TimerType
{
    PeriodicTimer,
    OneShotTimer
}
