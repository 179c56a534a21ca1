package com.velnovel.android.da.client.common.report;

public enum ReportType {
    BuildConfiguration,
    AppsFlyer,
    Leanplum,
    Network
}
