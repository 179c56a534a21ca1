package com.velnovel.android.da.service.engine.persistentStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.entities.ReporterCheckIn;
import com.velnovel.android.da.service.engine.report.CheckInReport;
import com.velnovel.android.da.service.engine.report.ServerResponseParser;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreManagerTest
{
    @Test
    public void startingTheServiceOpensMdmDbWithEveryTableAndNewSubscribersGetTheirDefaultPlans() throws Exception
    {
        StoreHost host = new StoreHost();
        PersistentStoreHelper helper = host.store.getHelper();

        assertTrue(PersistentStoreHelper.getDatabaseFile(host.service, "mdm.db").exists());
        assertEquals(760, helper.getReadableDatabase().getVersion());
        int tables = 0;
        for (Method getter : PersistentStoreHelper.class.getMethods())
            if (getter.getName().matches("get\\w+Dao") && getter.getParameterTypes().length == 0)
            {
                assertTrue(getter.getName(), ((Dao<?, ?>) getter.invoke(helper)).isTableExists());
                tables++;
            }
        assertEquals(32, tables);

        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedIMSI("imsi-hash");
        assertTrue(host.store.createMobileSubscriber(subscriber, true));
        host.store.fetchPlansForMobileSubscriber(subscriber); // adds no second set

        List<String> plans = new ArrayList<String>();
        for (PlanConfig plan : host.store.fetchAllPlans())
            plans.add(plan.getPlanModeType() + (plan.getIsRoaming() ? " roaming" : "")
                    + (plan.getIsConfigured() ? " configured" : "") + " " + plan.getSubscriber().getHashedIMSI());
        assertEquals("[Mobile imsi-hash, Roaming roaming imsi-hash, Wifi configured imsi-hash, Wifi roaming configured imsi-hash]",
                plans.toString());
    }

    @Test
    public void settingsAreKeptOncePerKeyAndCheckInsGoFromPendingThroughSendingToSent() throws Exception
    {
        PersistentStoreManager store = new StoreHost().store;
        store.updatePersistentContext("widget_theme", "dark");
        store.updatePersistentContext("widget_theme", "light");
        store.updatePersistentContext("next_report_retry_interval", "7200000");
        store.updatePersistentContext("reporter_enabled", "1");
        assertEquals("light", store.fetchPersistentContextAsString("widget_theme", null));
        assertEquals(7200000L, store.fetchPersistentContextAsLong("next_report_retry_interval", 0));
        assertEquals(1, store.fetchPersistentContextAsInt("reporter_enabled", 0));
        assertEquals(5, store.fetchPersistentContextAsInt("missing", 5));
        store.clearReporterStateFromPersistentContext();
        assertEquals(-1, store.fetchPersistentContextAsLong("next_report_retry_interval", -1));
        assertEquals(1, store.getHelper().getPersistentContextDao().queryForEq("key", "widget_theme").size());

        MobileSubscriber subscriber = new MobileSubscriber();
        subscriber.setHashedIMSI("imsi-hash");
        store.createMobileSubscriber(subscriber, false);
        NetworkContextMonitor.getInstance().mobileSubscriber = subscriber;
        assertTrue(store.insertReporterCheckIn(CheckInReasonEnum.NewInstall));
        assertTrue(store.insertReporterCheckInIfNotExist(CheckInReasonEnum.TosAccepted));
        assertFalse(store.insertReporterCheckInIfNotExist(CheckInReasonEnum.TosAccepted));
        assertTrue(store.insertMetaStateReporterCheckIn(CheckInReasonEnum.LocationOn));
        assertFalse(store.insertMetaStateReporterCheckIn(CheckInReasonEnum.LocationOn));
        assertEquals(3, store.fetchPendingCheckIns().size());

        CheckInReport report = new CheckInReport(CheckInReporter.getInstance());
        report.prepareReport(store, null, null);
        report.markSending();
        assertEquals("[0, 3]", "[" + store.fetchPendingCheckIns().size() + ", " + store.fetchSendingCheckIns().size() + "]");
        report.onFailure(new ServerResponseParser(1, null));
        assertEquals(3, store.fetchPendingCheckIns().size());

        report.prepareReport(store, null, null);
        report.markSending();
        String reply = "<mdmserver><response status=\"OK\" servertime=\"2024-06-12 10:00:00.0\" currentupdate=\"2024-06-12 10:00:00.0\"/></mdmserver>";
        assertTrue(report.onSuccess(new ServerResponseParser(1, reply.getBytes("UTF-8"))));
        assertEquals("[0, 0]", "[" + store.fetchPendingCheckIns().size() + ", " + store.fetchSendingCheckIns().size() + "]");
        List<String> sent = new ArrayList<String>();
        for (ReporterCheckIn checkIn : store.getHelper().getReporterCheckInDao().queryForAll())
            sent.add(checkIn.reason + " " + checkIn.status + " " + (checkIn.responseTimestamp != null) + " " + checkIn.mobileSubscriber.getHashedIMSI());
        assertEquals("[NewInstall Sent true imsi-hash, TosAccepted Sent true imsi-hash, LocationOn Sent true imsi-hash]", sent.toString());
        assertEquals("2024-06-12 10:00:00.0", store.fetchPersistentContextAsString("last_command_response_time", null));
        assertEquals(0, store.fetchPersistentContextAsInt("checkin_report_failure_count", -1));
        NetworkContextMonitor.getInstance().mobileSubscriber = null;
    }
}
