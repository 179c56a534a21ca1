package com.velnovel.android.da.service.engine.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.ServerTestEngine;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.entities.CheckInStatusEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.Map;

import stubserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class CheckInReporterTest {
    private ReportServer server;
    private ServiceController<DataAssistantService> service;
    private PersistentStoreManager store;

    @Before
    public void setUp() throws Exception {
        server = ReportServer.start();
        System.setProperty("da.server.reports.example", server.baseUrl());
        service = ServerTestEngine.start();
        store = PersistentStoreManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        ServerTestEngine.stop(service);
        server.stop();
    }

    private CheckInStatusEnum statusOf(CheckInReasonEnum reason) {
        return store.fetchCheckInsOfType(reason).get(0).status;
    }

    @Test
    public void pendingCheckInsReachTheReceiverWithReasonAndDeviceFieldsAndBecomeSent() throws Exception {
        CheckInReporter.getInstance().scheduleCheckIn(CheckInReasonEnum.SimChange, false);
        CheckInReporter.getInstance().sendEmptyMessage(1);

        // The success marks the check-ins Sent first and resets the failure count after it.
        assertTrue(ServerTestEngine.await(() -> server.lastReport() != null
                && statusOf(CheckInReasonEnum.SimChange) == CheckInStatusEnum.Sent
                && store.fetchPersistentContextAsInt("checkin_report_failure_count", -1) == 0, 30000));
        ReportServer.Report report = server.lastReport();
        assertEquals("checkin", report.header("X-Report-Type"));
        String reason = String.valueOf(CheckInReasonEnum.SimChange.ordinal());
        assertTrue(report.header("X-Checkins").contains("#" + reason + "#"));
        Map<String, String> simChange = null;
        for (Map<String, String> row : report.rows("checkin"))
            if (row.get("reason").equals(reason))
                simChange = row;
        assertEquals(Build.MANUFACTURER, simChange.get("manufacturer"));
        assertEquals(Build.MODEL, simChange.get("model"));
        assertEquals("Android OS " + Build.VERSION.RELEASE, simChange.get("osversion"));
        Map<String, String> device = report.rows("device").get(0);
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals("U/A", device.get("imei"));
        assertEquals(store.fetchPersistentContextAsString("guid", ""), report.id.get("guid"));
        assertEquals(CheckInStatusEnum.Sent, statusOf(CheckInReasonEnum.EngineStarted));
    }

    @Test
    public void aCheckInAskedForWhileTheReporterIsStoppedIsStoredOnceAcrossLaterRestarts() throws Exception {
        CheckInReporter reporter = CheckInReporter.getInstance();
        reporter.stop();
        reporter.scheduleCheckIn(CheckInReasonEnum.SimChange, false);
        reporter.start(DataEngine.getInstance());
        reporter.stop();
        reporter.start(DataEngine.getInstance());

        assertEquals(1, store.fetchCheckInsOfType(CheckInReasonEnum.SimChange).size());
    }

    /** Accepts the terms through the sync binder, as the client does, and stores one hour of an app's data usage. */
    private Usage storeUsage(long hoursAgo) throws Exception {
        DataAssistantService host = service.get();
        Intent bind = new Intent(host, DataAssistantService.class).addCategory("android.intent.category.mdm_synchronous");
        ISyncService.Stub.asInterface(host.onBind(bind)).acceptTermsOfService(true);
        App app = new App();
        app.setPackageName("org.example.mail");
        assertTrue(store.createApp(app));
        AppVersion version = new AppVersion();
        version.setApp(app);
        version.setVersionString("2.1");
        version.setMarketType(AppMarketTypeEnum.Store);
        assertTrue(store.createAppVersion(version));
        Usage usage = new Usage();
        usage.setUsageTimestamp(new Date(TimeUtils.getCurrentHour().getTime() - hoursAgo * 3600000L));
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setPlanConfig(DataEngine.getInstance().getPlanConfig(PlanModeTypeEnum.Mobile, false));
        usage.setAppVersion(version);
        usage.setIngressUsage(50000);
        usage.setEgressUsage(7000);
        usage.setFlags(4);
        assertTrue(store.createUsage(usage));
        return usage;
    }

    /** What the hourly tick runs when a usage report is due. */
    private void sendUsageReport() {
        CheckInReporter reporter = CheckInReporter.getInstance();
        reporter.getHandler().post(() -> reporter.sendUsageReports(43200000L, false));
    }

    @Test
    public void aUsageReportCarriesTheStoredUsageTables() throws Exception {
        Usage usage = storeUsage(26);
        sendUsageReport();

        assertTrue(ServerTestEngine.await(() -> dataReport() != null, 30000));
        ReportServer.Report report = dataReport();
        Map<String, String> stats = report.rows("appstats").get(0);
        assertEquals("50000", stats.get("bytes_dl"));
        assertEquals("7000", stats.get("bytes_ul"));
        String versionId = String.valueOf(usage.getAppVersion().getId());
        assertEquals(versionId, stats.get("idappversion"));
        assertEquals(String.valueOf(usage.getPlanConfig().getId()), stats.get("idplanconfig"));
        assertEquals(stats.get("idplanconfig"), report.rows("planconfig").get(0).get("client_plan_id"));
        assertEquals("org.example.mail", report.rows("app").get(0).get("apppackage"));
        assertEquals("2.1", report.rows("appversion").get(0).get("appversion"));
        assertEquals(versionId, report.rows("appdaysrunning").get(0).get("idappversion"));
        assertTrue(ServerTestEngine.await(() -> store.fetchPersistentContextAsInt("usage_report_failure_count", -1) == 0, 30000));
    }

    @Test
    public void failedUsageReportsBackOffAndKeepTheirDataForTheNextReport() throws Exception {
        storeUsage(160);
        server.setDown(true);
        sendUsageReport();
        assertTrue(ServerTestEngine.await(() -> server.refusedCount() == 1
                && store.fetchPersistentContextAsInt("usage_report_failure_count", 0) == 1, 30000));
        assertEquals(3600000L, store.fetchPersistentContextAsLong("next_report_retry_interval", 0));
        sendUsageReport();
        assertTrue(ServerTestEngine.await(() -> server.refusedCount() == 2
                && store.fetchPersistentContextAsInt("usage_report_failure_count", 0) == 2, 30000));
        assertEquals(7200000L, store.fetchPersistentContextAsLong("next_report_retry_interval", 0));

        server.setDown(false);
        sendUsageReport();
        assertTrue(ServerTestEngine.await(() -> dataReport() != null
                && store.fetchPersistentContextAsLong("next_report_retry_interval", -1) == 0, 30000));
        assertEquals("50000", dataReport().rows("appstats").get(0).get("bytes_dl"));
    }

    private ReportServer.Report dataReport() {
        for (ReportServer.Report report : server.reports())
            if ("data".equals(report.header("X-Report-Type")))
                return report;
        return null;
    }

    @Test
    public void withTheReceiverDownCheckInsStayPendingAndTheFailureCountRises() throws Exception {
        server.setDown(true);
        CheckInReporter.getInstance().sendEmptyMessage(1);

        assertTrue(ServerTestEngine.await(() -> server.refusedCount() == 1
                && store.fetchPersistentContextAsInt("checkin_report_failure_count", 0) == 1
                && statusOf(CheckInReasonEnum.EngineStarted) == CheckInStatusEnum.Pending, 30000));
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void aReplyWithoutStatusOkLeavesCheckInsPending() throws Exception {
        server.setReplyStatus("ERROR");
        CheckInReporter.getInstance().sendEmptyMessage(1);

        assertTrue(ServerTestEngine.await(() -> server.lastReport() != null
                && store.fetchPersistentContextAsInt("checkin_report_failure_count", 0) == 1
                && statusOf(CheckInReasonEnum.EngineStarted) == CheckInStatusEnum.Pending, 30000));
    }
}
