package com.velnovel.android.da.service.engine.common.enums;

public enum ToggleState
{
    On,
    Off,
    Unknown
}
