package com.velnovel.android.da.service.engine.report;

/**
 * The names of the data tables as they are referenced in the report.
 */
public enum DataTable
{
    Device("device"),
    Sim("sim"),
    PlanConfig("planconfig"),
    PlanStats("planstats"),
    App("app"),
    AppVersion("appversion"),
    AppStats("appstats"),
    AppFaceTime("appfacetime"),
    AppInstallStats("appinstallstats"),
    CheckIn("checkin"),
    WifiNetwork("wifinetwork"),
    AppDaysRunning("appdaysrunning"),
    DeviceStorage("device_storage");

    /**
     * The string goes into the report; renaming a constant leaves it unchanged, while editing the
     * string changes the report.
     */
    String tableName;

    DataTable(String tableName)
    {
        this.tableName = tableName;
    }
}
