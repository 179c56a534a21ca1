package com.velnovel.android.da.service.engine.persistentStore.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.common.enums.DatabaseImportStage;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.StoreHost;
import com.velnovel.android.da.service.engine.persistentStore.StoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LegacyImportHelperTest
{
    private static final long DAY = 86400000L;

    private final long yesterday = (System.currentTimeMillis() / DAY - 1) * DAY + 10 * 3600000L;

    @Test
    public void aLegacyMbmDbIsImportedFirstItsSettingsThenItsUsageInTheBackground()
    {
        createLegacyDatabase();
        StoreHost host = new StoreHost();
        assertEquals("SynchronousImportComplete", host.store.fetchPersistentContextAsString("import_legacy_database_status", null));
        assertEquals("imsi-hash phone-hash 310 260 Mobile 2000000000 1 1",
                host.query("SELECT s.hashed_imsi, s.hashed_phone_number, n.mcc, n.mnc, p.plan_mode_type, p.usage_limit, p.is_configured, p.interval_count"
                        + " FROM plan_config p JOIN mobile_subscriber s ON s.id = p.mobile_subscriber_id JOIN mobile_network n ON n.id = s.mobile_network_id"));
        assertEquals("1500000000 1", host.query("SELECT threshold, enabled FROM alert_rule"));
        assertEquals("2024-06-01 00:00:00.0 dark", host.query("SELECT value FROM persistent_context WHERE key IN ('last_command_response_time', 'widget_theme')"));
        assertEquals("47376887 8541694 com.example.maps 10100 Maps 2.0 home aa:bb",
                host.query("SELECT latitude, longitude, package_name, uid, localized_display_name, version_string, ssid, bssid"
                        + " FROM location, app_version JOIN app ON app.id = app_id, wifi_network"));
        assertEquals("", host.query("SELECT * FROM usage"));

        final List<Integer> progress = new ArrayList<Integer>();
        host.store.registerListener(new StoreListener()
        {
            public void onAlertRuleChanged2(IAlertRule rule) {}
            public void onTriggeredAlertChanged2(ITriggeredAlert alert) {}
            public void onPlanConfigChanged2(IPlanConfig config) {}
            public void onPersistentStoreMigrationProgress(int percent) { progress.add(percent); }
            public void onDataReset() { progress.add(-1); }
        });
        host.runBackground();

        assertEquals("AsynchronousImportComplete", host.store.fetchPersistentContextAsString("import_legacy_database_status", null));
        assertEquals(0, (int) progress.get(0));
        assertEquals("[100, -1]", progress.subList(progress.size() - 2, progress.size()).toString());
        assertEquals("0 " + yesterday + " 900 90 1 1 1 null 0 " + (yesterday - DAY) + " 400 40 null 1 null 1 5 " + yesterday + " 60000 0 1 1 1 null",
                host.query("SELECT usage_category, timestamp, ingress_usage, egress_usage, plan_config_id, app_version_id, location_id, wifi_network_id"
                        + " FROM usage ORDER BY usage_category, timestamp DESC"));
    }

    @Test
    public void anImportRestartedAfterAnErrorAddsNoSecondCopies()
    {
        createLegacyDatabase();
        StoreHost host = new StoreHost();
        // what the engine runs at its next start when the import stopped in an Error
        assertEquals(DatabaseImportStage.SynchronousImportComplete, host.store.synchronouslyImportLegacyDatabase());

        String counts = "SELECT (SELECT COUNT(*) FROM mobile_network), (SELECT COUNT(*) FROM mobile_subscriber), (SELECT COUNT(*) FROM plan_config),"
                + " (SELECT COUNT(*) FROM alert_rule), (SELECT COUNT(*) FROM location), (SELECT COUNT(*) FROM app), (SELECT COUNT(*) FROM app_version),"
                + " (SELECT COUNT(*) FROM wifi_network), (SELECT COUNT(*) FROM persistent_context WHERE key = 'widget_theme')";
        assertEquals("1 1 1 1 1 1 1 1 1", host.query(counts));
        assertEquals("location_id|4 1 operator_id_legacy_plan_id|7 3 operator_id_mobile_network_id|7 1 package_id|5 1 plan_id|3 1 wifi_id|6 1",
                host.query("SELECT legacy_key, mapped_id FROM upgrade_mapping ORDER BY legacy_key"));
    }

    @Test
    public void anEngineStartedBesideAVersion64MbmDbFinishesStartingWithTheImportedPlanAndUsage() throws Exception
    {
        createLegacyDatabase();
        // The usage import is a background task. A transaction it leaves open would keep the start
        // waiting for the database forever, so it is noted and ended: the test fails, not hangs.
        final List<Boolean> leftInTransaction = Collections.synchronizedList(new ArrayList<Boolean>());
        ShadowPausedAsyncTask.overrideExecutor(task -> AsyncTask.SERIAL_EXECUTOR.execute(() ->
        {
            task.run();
            SQLiteDatabase db = PersistentStoreManager.getInstance().getHelper().getWritableDatabase();
            leftInTransaction.add(db.inTransaction());
            while (db.inTransaction())
                db.endTransaction();
        }));
        EngineHost host = new EngineHost();
        try
        {
            assertFalse(leftInTransaction.contains(true));
            assertTrue(DataEngine.getInstance().getIsAllComponentsStarted());
            assertEquals("AsynchronousImportComplete", host.sync.fetchPreference("import_legacy_database_status", ""));
            List<PlanConfig> plans = PersistentStoreManager.getInstance().fetchAllPlans();
            assertEquals(2000000000L, plans.get(0).getUsageLimit());
            assertEquals(990L, host.sync.fetchTotalUsage(yesterday - DAY, yesterday + DAY, plans,
                    UsageCategoryEnum.Data, UsageFilterEnum.All));
        }
        finally
        {
            ShadowPausedAsyncTask.overrideExecutor(null);
            host.stop();
        }
    }

    private void createLegacyDatabase()
    {
        SQLiteDatabase legacy = RuntimeEnvironment.getApplication().openOrCreateDatabase("mbm.db", 0, null);
        for (String sql : new String[] {
                "CREATE TABLE operators (_id INTEGER PRIMARY KEY, plan_id INTEGER, mcc INTEGER, mnc INTEGER)",
                "INSERT INTO operators VALUES (7, 3, 310, 260)",
                "CREATE TABLE plans (plan_id INTEGER, obsolete TEXT, sim_mcc INTEGER, sim_mnc INTEGER, subscriber_id TEXT, phone_number TEXT,"
                        + " net_type TEXT, roam_allowed TEXT, data_limit INTEGER, offset INTEGER, data_limit_used_date TEXT, system_added TEXT,"
                        + " interval_type INTEGER, interval_hours INTEGER, start_date TEXT)",
                "INSERT INTO plans VALUES (3, 'false', 310, 260, 'imsi-hash', 'phone-hash', 'mobile', 'false', 2000000000, 0, NULL, 'false', 0, -1,"
                        + " '2024-06-01 00:00:00')",
                "CREATE TABLE plan_mode_rules_table (_id INTEGER, plan_id INTEGER, subscriber_id TEXT, rule_id TEXT, enabled TEXT, threshold INTEGER,"
                        + " disable_data TEXT, interval INTEGER)",
                "INSERT INTO plan_mode_rules_table VALUES (1, 1, 'imsi-hash', '2', 'true', 1500000000, 'false', 2)",
                "CREATE TABLE context_table (name TEXT, value TEXT)",
                "INSERT INTO context_table VALUES ('last_command', '2024-06-01 00:00:00.0'), ('widget_theme', 'dark')",
                "CREATE TABLE location (id INTEGER, latitude INTEGER, longitude INTEGER, granularity INTEGER)",
                "INSERT INTO location VALUES (4, 47376887, 8541694, 100)",
                "CREATE TABLE packages (id INTEGER, uid INTEGER, package_name TEXT, app_name TEXT, version TEXT)",
                "INSERT INTO packages VALUES (5, 10100, 'com.example.maps', 'Maps', '2.0')",
                "CREATE TABLE wifi (id INTEGER, bssid TEXT, ssid TEXT, public TEXT)",
                "INSERT INTO wifi VALUES (6, 'aa:bb', 'home', 'false')",
                "CREATE TABLE app_stats (start_time TEXT, operator_id INTEGER, location_id INTEGER, net_type_id INTEGER, package_id INTEGER,"
                        + " wifi_id INTEGER, gmt_offset INTEGER, bytes_dl INTEGER, bytes_ul INTEGER)",
                "INSERT INTO app_stats VALUES ('" + utc(yesterday) + "', 7, 4, 3, 5, NULL, 7200, 900, 90),"
                        + " ('" + utc(yesterday - DAY) + "', NULL, NULL, 1, 5, 6, 7200, 400, 40)",
                "CREATE TABLE face_time (start_time TEXT, end_time TEXT, operator_id INTEGER, start_loc_id INTEGER, package_id INTEGER, gmt_offset INTEGER)",
                "INSERT INTO face_time VALUES ('" + utc(yesterday) + "', '" + utc(yesterday + 60000) + "', 7, 4, 5, 7200)"})
            legacy.execSQL(sql);
        legacy.setVersion(64);
        legacy.close();
    }

    private static String utc(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
