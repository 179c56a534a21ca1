package com.velnovel.android.da.service.engine.telephony;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.Telephony;

import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void twoCallsAndTwoMessagesBecomeUsageOnceEvenAfterAResync() throws Exception {
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "call_log");
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "sms");
        service = EngineTestSupport.startService();
        EngineTestSupport.acceptTerms(service);
        TelephonyUsageCollector collector = (TelephonyUsageCollector) DataEngine.getInstance().getCollector(CollectorType.TelephonyUsageCollector);
        EngineTestSupport.idle(collector);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long now = System.currentTimeMillis();
        call(resolver, CallLog.Calls.INCOMING_TYPE, now + 1, 60);
        call(resolver, CallLog.Calls.OUTGOING_TYPE, now + 2, 120);
        sms(resolver, Telephony.Sms.MESSAGE_TYPE_INBOX, now + 3, "See you at 8");
        sms(resolver, Telephony.Sms.MESSAGE_TYPE_SENT, now + 4, new String(new char[200]).replace('\0', 'x'));
        while (System.currentTimeMillis() <= now + 4) {
            Thread.sleep(1);
        }
        // The engine's regular update collects what the providers reported as changed.
        collector.sendEmptyMessage(2003);
        EngineTestSupport.idle(collector);
        List<String> expected = new ArrayList<String>();
        Collections.addAll(expected, "Sms 0 2", "Sms 1 0", "Voice 0 120", "Voice 60 0");
        assertEquals(expected, telephonyRows());

        // The telephony resync debug command reads every log again from the start.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS")
                .putExtra("secure_code", DebugHelper.DEBUG_SECURE_CODE).putExtra("debug_cmd_id", 21));
        ShadowLooper.idleMainLooper();
        assertEquals(expected, telephonyRows());
    }
}
