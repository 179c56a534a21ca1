package com.velnovel.android.da.service.engine.common.enums;

public enum MonitorType
{
    LocationMonitor,
    InstalledPackageMonitor,
    ScreenStateMonitor,
    ForegroundAppMonitor,
    NetworkContextMonitor,
    SystemTimeMonitor
}
