package com.velnovel.android.da.service.engine.common.enums;

public enum SystemEventType
{
    AcceptTos,
    DeviceRemoved,
    NewVersionAvailable,
    PlanMatcherReady,
    PlanMatcherBiWeekly,
    NewSim,
    SimChanged,
    Operator,
    Survey
}
