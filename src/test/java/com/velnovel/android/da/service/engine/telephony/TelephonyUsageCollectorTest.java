package com.velnovel.android.da.service.engine.telephony;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.Telephony;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class TelephonyUsageCollectorTest {
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    private static void call(ContentResolver resolver, int type, long date, int seconds) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NUMBER, "+12025550143");
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, seconds);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static void sms(ContentResolver resolver, int type, long date, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.TYPE, type);
        values.put(Telephony.Sms.ADDRESS, "+12025550143");
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.DATE_SENT, date);
        values.put(Telephony.Sms.BODY, body);
        resolver.insert(Telephony.Sms.CONTENT_URI, values);
    }

    /** "category ingress egress" of each stored voice and SMS usage row, sorted. */
    private static List<String> telephonyRows() throws Exception {
        List<String> rows = new ArrayList<String>();
        for (Usage usage : PersistentStoreManager.getInstance().getHelper().getUsageDao().queryForAll()) {
            switch (usage.getUsageCategory()) {
                case Voice:
                case Sms:
                    rows.add(usage.getUsageCategory() + " " + usage.getIngressUsage() + " " + usage.getEgressUsage());
                    break;
                default:
                    break;
            }
        }
        Collections.sort(rows);
        return rows;
    }

    /** Starts the engine with the terms accepted and waits until its telephony collector is idle. */
    private TelephonyUsageCollector startCollector() throws Exception {
        service = EngineTestSupport.startService();
        EngineTestSupport.acceptTerms(service);
        TelephonyUsageCollector collector = (TelephonyUsageCollector) DataEngine.getInstance().getCollector(CollectorType.TelephonyUsageCollector);
        EngineTestSupport.idle(collector);
        return collector;
    }

    @Test
    public void twoCallsAndTwoMessagesBecomeUsageOnceEvenAfterAResync() throws Exception {
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "call_log");
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "sms");
        TelephonyUsageCollector collector = startCollector();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long now = System.currentTimeMillis();
        call(resolver, CallLog.Calls.INCOMING_TYPE, now + 1, 240);
        call(resolver, CallLog.Calls.OUTGOING_TYPE, now + 2, 90);
        sms(resolver, Telephony.Sms.MESSAGE_TYPE_INBOX, now + 3, "See you at 8");
        sms(resolver, Telephony.Sms.MESSAGE_TYPE_SENT, now + 4, "OK");
        sms(resolver, Telephony.Sms.MESSAGE_TYPE_SENT, now + 5, new String(new char[400]).replace('\0', 'x'));
        while (System.currentTimeMillis() <= now + 5) {
            Thread.sleep(1);
        }
        // The engine's regular update collects what the providers reported as changed.
        collector.sendEmptyMessage(2003);
        EngineTestSupport.idle(collector);
        List<String> expected = new ArrayList<String>();
        Collections.addAll(expected, "Sms 0 1", "Sms 0 3", "Sms 1 0", "Voice 0 90", "Voice 240 0");
        assertEquals(expected, telephonyRows());

        // A client reads the texts back as Message parts and the calls in started minutes (2 + 4),
        // the same through both binders, over all plans.
        ISyncService sync = ISyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_synchronous")));
        IAsyncService async = IAsyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_asynchronous")));
        List<PlanConfig> plans = sync.fetchAllPlans();
        for (UsageCategoryEnum category : new UsageCategoryEnum[] {UsageCategoryEnum.Message, UsageCategoryEnum.Voice}) {
            long total = category == UsageCategoryEnum.Message ? 5 : 6;
            assertEquals(total, sync.fetchTotalUsage(now - 3600000, now + 3600000, plans, category, UsageFilterEnum.All));
            ICallback.Stub callback = EngineHost.callback();
            async.fetchTotalUsage("guid", now - 3600000, now + 3600000, plans, category, UsageFilterEnum.All, EngineHost.remote(callback));
            ArgumentCaptor<UsageResponse> response = ArgumentCaptor.forClass(UsageResponse.class);
            verify(callback).onFetchedTotalUsage(response.capture());
            assertEquals(total, response.getValue().getTotalUsage());
        }

        // The telephony resync debug command reads every log again from the start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS")
                .putExtra("secure_code", DebugHelper.DEBUG_SECURE_CODE).putExtra("debug_cmd_id", 21));
        ShadowLooper.idleMainLooper();
        assertEquals(expected, telephonyRows());
    }

    @Test
    public void aCallStillRunningAtACollectionIsCollectedOnceItEnds() throws Exception {
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "call_log");
        TelephonyUsageCollector collector = startCollector();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long callStart = System.currentTimeMillis();
        call(resolver, CallLog.Calls.INCOMING_TYPE, callStart - 600000, 60);
        while (System.currentTimeMillis() <= callStart) {
            Thread.sleep(1);
        }
        collector.sendEmptyMessage(2003);
        EngineTestSupport.idle(collector);

        // The call that began at callStart ends after that collection; the log dates it from its start.
        call(resolver, CallLog.Calls.OUTGOING_TYPE, callStart, 300);
        collector.sendEmptyMessage(2003);
        EngineTestSupport.idle(collector);
        List<String> expected = new ArrayList<String>();
        Collections.addAll(expected, "Voice 0 300", "Voice 60 0");
        assertEquals(expected, telephonyRows());
    }
}
