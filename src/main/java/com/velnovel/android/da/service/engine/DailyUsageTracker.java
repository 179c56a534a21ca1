/*
 * Keeps one Usage record per local day for the engine health-check app, storing the milliseconds
 * elapsed since the record's start in its ingress field. updateDailyUsage is the entry point. It
 * measures time on a monotonic clock anchored at construction, closes the records of days that
 * have passed, and opens a record for the current day through createUsageForDay. It writes every
 * record through saveUsage. currentUsage is the open record carried between calls.
 */
package com.velnovel.android.da.service.engine;

import android.os.SystemClock;

import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DailyUsageTracker {

    private IEngine engine;
    private InstalledPackageMonitor installedPackageMonitor;
    private ScreenStateMonitor screenStateMonitor;
    /**
     * Wall-clock and monotonic readings are taken together at construction. Later times are the
     * start wall time plus the elapsed time since, so changes to the system clock after start are
     * not seen.
     */
    private long startWallClockMillis;
    private long startElapsedMillis;
    Usage currentUsage;

    public DailyUsageTracker(IEngine engine) {
        this.engine = engine;
        this.installedPackageMonitor = (InstalledPackageMonitor) engine.getMonitor(MonitorType.InstalledPackageMonitor);
        this.screenStateMonitor = (ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor);
        startWallClockMillis = System.currentTimeMillis();
        startElapsedMillis = SystemClock.elapsedRealtime();
    }

    public final void updateDailyUsage() {
        // Example: started at wall time 1,000,000 with elapsed 5,000; a current elapsed of 65,000
        // gives 60,000 + 1,000,000 = 1,060,000.
        long currentWallClockMillis = SystemClock.elapsedRealtime() - startElapsedMillis + startWallClockMillis;
        if (currentUsage != null && !TimeUtils.isSameDayLocal(currentUsage.getUsageTimestamp().getTime(), currentWallClockMillis)) {
            // build usage records over the day(s) prior to the most recent one
            Date currentClampedDate = TimeUtils.clampDateToStartOfDay(new Date(currentWallClockMillis));
            // Suppose this gives 3. The loop then runs twice: first the open record is filled to
            // its next midnight, then a new record for the following day is filled to the midnight
            // after that. The inner check skips a third record, because today's record is made
            // below.
            int daysOfTraffic = TimeUtils.daysSpanned(currentUsage.getUsageTimestamp(), currentClampedDate, TimeZone.getDefault());
            // This is the midnight after the open record's start day.
            long nextClampedStartOfDay = nextStartOfDay(currentUsage.getUsageTimestamp().getTime());
            Usage nextUsage = currentUsage;
            // Closes daysOfTraffic - 1 records. The open record is filled up to the next midnight.
            // Each later day gets a fresh record starting at its midnight and filled to the
            // following one, a full local day.
            for (int i = 0; i < (daysOfTraffic - 1); i++) {
                nextUsage.setIngressUsage(nextClampedStartOfDay - nextUsage.getUsageTimestamp().getTime());
                saveUsage(nextUsage);
                if ((i + 1) < (daysOfTraffic - 1)) {
                    nextUsage = createUsageForDay(nextClampedStartOfDay);
                    nextClampedStartOfDay = nextStartOfDay(nextClampedStartOfDay);
                }
            }
            // Moves "now" back to today's midnight, so the new record below starts at midnight
            // with an ingress of 0; the time since midnight is added on the next call.
            currentWallClockMillis = currentClampedDate.getTime();
            currentUsage = null;
        }
        if (currentUsage == null) {
            currentUsage = createUsageForDay(currentWallClockMillis);
        }
        currentUsage.setIngressUsage(currentWallClockMillis - currentUsage.getUsageTimestamp().getTime());
        saveUsage(currentUsage);
    }

    /**
     * Adds a calendar day in the default time zone rather than 24 hours, so days of 23 or 25 hours
     * still land on the next local date. The result is then clamped again to its start of day.
     */
    private static long nextStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.clampDateToStartOfDay(new Date(time)).getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return TimeUtils.clampDateToStartOfDay(calendar.getTime()).getTime();
    }

    /**
     * Every record is credited to the engine health-check app and tagged FaceTime, with zero
     * egress and no location. It snapshots the current network, the screen session and the Mobile
     * plan.
     */
    private Usage createUsageForDay(long date) {
        NetworkContextMonitor networkContextMonitor = NetworkContextMonitor.getInstance();
        AppVersion engineHealthAppVersion = installedPackageMonitor.getAppVersion(SuperApps.SuperAppEnum.ENGINE_HEALTH_CHECK.getUid());
        Usage usage = new Usage();
        usage.setAppVersion(engineHealthAppVersion);
        usage.setUsageTimestamp(new Date(date));
        usage.setMobileNetwork(networkContextMonitor.homeNetwork);
        usage.setRadioAccessTechnology(networkContextMonitor.networkContextState.rat);
        usage.setWifiNetwork(networkContextMonitor.wifiNetwork);
        usage.setLocation(null);
        usage.setIngressUsage(0);
        usage.setEgressUsage(0);
        usage.setTimeZoneOffset(TimeUtils.getTimeZoneOffset());
        usage.setScreenSession(screenStateMonitor.currentSession);
        usage.setPlanConfig(engine.getPlanConfig(PlanModeTypeEnum.Mobile, false));
        usage.setUsageCategory(UsageCategoryEnum.FaceTime);
        return usage;
    }

    private void saveUsage(Usage usage) {
        // An id of 0 marks a record that is not yet stored, so it is created; any other id is
        // updated.
        if (usage.getId() == 0) {
            engine.getPersistentStoreManager().createUsage(usage);
        } else {
            engine.getPersistentStoreManager().updateUsage(usage);
        }
    }

}
