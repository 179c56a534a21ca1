package com.velnovel.android.da.service.engine.persistentStore;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V67_V68;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V710_V720;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V73_V74;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V740_V750;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V74_V75;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V750_V755;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V755_V760;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V75_V76;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V76_V77;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V77_V78;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V78_V79;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V80_V81;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V81_V82;
import com.velnovel.android.da.service.engine.persistentStore.upgrades.V82_V710;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeHelperTest
{
    @Test
    public void aVersion67DatabaseIsUpgradedTo760WithItsDataKept() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        PersistentStoreHelper fresh = new PersistentStoreHelper(context, "fresh.db");
        Map<String, Class<?>> entities = new TreeMap<String, Class<?>>();
        for (Method getter : PersistentStoreHelper.class.getMethods())
            if (getter.getName().matches("get\\w+Dao") && getter.getParameterTypes().length == 0)
            {
                Dao<?, ?> dao = (Dao<?, ?>) getter.invoke(fresh);
                entities.put(dao.getTableName(), dao.getDataClass());
            }
        Map<String, TreeSet<String>> freshSchema = schema(fresh.getReadableDatabase(), entities);

        SQLiteDatabase old = context.openOrCreateDatabase("mdm.db", 0, null);
        createVersion67Schema(old, entities);
        old.execSQL("INSERT INTO app (id, package_name, uid, display_name, is_launcher) VALUES (1, 'com.example.maps', 10100, 'Maps', 1)");
        old.execSQL("INSERT INTO app_version (id, app_id, version_string) VALUES (1, 1, '2.0')");
        old.execSQL("INSERT INTO wifi_network (id, bssid, ssid, is_public, was_test_successful) VALUES (1, 'aa:bb', 'home', 1, 1)");
        old.execSQL("INSERT INTO mobile_subscriber (id, hashed_imsi) VALUES (1, 'imsi-hash')");
        old.execSQL("INSERT INTO plan_config (id, mobile_subscriber_id, plan_mode_type, usage_category, usage_limit, usage_limit_adjustment,"
                + " interval_type, interval_count, is_recurring, is_configured, is_roaming) VALUES (1, 1, 'Mobile', 'Data', 5000, 0, 3, 1, 1, 1, 0)");
        old.execSQL("INSERT INTO usage (plan_config_id, app_version_id, wifi_network_id, timestamp, usage_category, ingress_usage, egress_usage,"
                + " time_zone_offset, flags) VALUES (1, 1, 1, 1718186400000, 0, 700, 70, 0, 12)");
        old.execSQL("INSERT INTO persistent_context (key, value) VALUES ('next_trim_start_time', '1718000000000'), ('checkin_count', '4')");
        old.execSQL("INSERT INTO reporter_check_in (timestamp, reason, mobile_subscriber_id, os_version, status) VALUES (?, 'NewInstall', 1, '14', 'Sent')",
                new Object[] {System.currentTimeMillis()});
        old.setVersion(67);
        old.close();

        StoreHost host = new StoreHost();
        PersistentStoreManager store = host.store;
        assertEquals(72, store.fetchPersistentContextAsInt("async_upgrade_version", -1));
        host.runBackground();

        SQLiteDatabase upgraded = store.getHelper().getReadableDatabase();
        assertEquals(760, upgraded.getVersion());
        assertEquals(freshSchema, schema(upgraded, entities));
        assertEquals(-1, store.fetchPersistentContextAsInt("async_upgrade_version", -1));
        assertEquals("Maps " + Locale.getDefault() + " 2.0 com.example.maps",
                host.query("SELECT localized_display_name, locale, version_string, package_name FROM app_version JOIN app ON app.id = app_id"));
        assertEquals("home aa:bb 0", host.query("SELECT ssid, bssid, is_public FROM wifi_network"));
        assertEquals("1 1 1 700 70 4", host.query("SELECT plan_config_id, app_version_id, wifi_network_id, ingress_usage, egress_usage, flags FROM usage"));
        assertEquals(770, store.fetchTotalUsage(0, Long.MAX_VALUE, store.fetchAllPlans(),
                com.velnovel.android.da.common.sdk.entities.UsageFilterEnum.All, com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum.Data));
        assertEquals("1718000000000", store.fetchPersistentContextAsString("next_hourly_collapse_start_time", null));
        assertEquals(null, store.fetchPersistentContextAsString("checkin_count", null));
        assertEquals(1, store.fetchPendingCheckIns().size());
    }

    /** The current tables, less what the upgrade chain's own statements create or add after version 67. */
    private static void createVersion67Schema(SQLiteDatabase database, Map<String, Class<?>> entities) throws Exception
    {
        List<String> laterSql = new ArrayList<String>();
        for (List<String> step : Arrays.asList(V67_V68.getDatabaseSchemaUpdates(), V73_V74.getDatabaseSchemaUpdates(),
                V74_V75.getDatabaseSchemaUpdates(), V75_V76.getDatabaseSchemaUpdates(), V76_V77.getDatabaseSchemaUpdates(),
                V77_V78.getDatabaseSchemaUpdates(), V78_V79.getDatabaseSchemaUpdates(), V80_V81.getDatabaseSchemaUpdates(),
                V81_V82.getDatabaseSchemaUpdates(), V82_V710.getDatabaseSchemaUpdates(), V710_V720.getDatabaseSchemaUpdates(),
                V740_V750.getDatabaseSchemaUpdates(), V750_V755.getDatabaseSchemaUpdates(), V755_V760.getDatabaseSchemaUpdates()))
            laterSql.addAll(step);
        TreeSet<String> laterTables = new TreeSet<String>();
        for (String sql : laterSql)
        {
            Matcher created = Pattern.compile("CREATE TABLE `(\\w+)`").matcher(sql);
            if (created.find())
                laterTables.add(created.group(1));
        }
        AndroidConnectionSource source = new AndroidConnectionSource(database);
        for (Map.Entry<String, Class<?>> entity : entities.entrySet())
            if (!laterTables.contains(entity.getKey()))
                for (String sql : TableUtils.getCreateTableStatements(source, entity.getValue()))
                    database.execSQL(sql);
        for (String sql : laterSql)
        {
            Matcher added = Pattern.compile("ALTER TABLE `(\\w+)` ADD COLUMN `(\\w+)`").matcher(sql);
            if (added.find() && !laterTables.contains(added.group(1)))
                database.execSQL("ALTER TABLE " + added.group(1) + " DROP COLUMN " + added.group(2));
        }
        // the Wi-Fi table that V75_V76 rebuilds still had the probe result
        database.execSQL("ALTER TABLE wifi_network ADD COLUMN was_test_successful SMALLINT");
    }

    private static Map<String, TreeSet<String>> schema(SQLiteDatabase database, Map<String, Class<?>> entities)
    {
        Map<String, TreeSet<String>> schema = new TreeMap<String, TreeSet<String>>();
        for (String table : entities.keySet())
        {
            TreeSet<String> columns = new TreeSet<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext())
                columns.add(cursor.getString(1));
            cursor.close();
            schema.put(table, columns);
        }
        return schema;
    }
}
