package com.velnovel.android.da.service.engine.common.enums;

public enum CollectorType
{
    DataUsageCollector,
    AppScreenTimeCollector,
    AppInstallationEventCollector,
    TelephonyUsageCollector
}
