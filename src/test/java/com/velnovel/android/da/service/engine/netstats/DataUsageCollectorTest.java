package com.velnovel.android.da.service.engine.netstats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTetheringManager.class, ShadowNetworkStatsManager.class, ShadowNetworkStatsManager.ShadowNetworkStats.class})
public class DataUsageCollectorTest {
    private static final int VIDEO = 10101;
    private static final int CHAT = 10102;
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
        ShadowNetworkStatsManager.reset();
    }

    /** "package plan-mode" -> [ingress, egress] of each stored data usage row. */
    private static Map<String, List<Long>> usageRows() throws Exception {
        Map<String, List<Long>> rows = new HashMap<String, List<Long>>();
        for (Usage usage : PersistentStoreManager.getInstance().getHelper().getUsageDao()
                .queryForEq("usage_category", UsageCategoryEnum.Data)) {
            PlanModeTypeEnum mode = usage.getPlanConfig().getPlanModeType();
            rows.put(usage.getAppVersion().getApp().getPackageName() + " " + mode, Arrays.asList(usage.getIngressUsage(), usage.getEgressUsage()));
        }
        return rows;
    }

    private static void poll() {
        DataUsageCollector collector = (DataUsageCollector) DataEngine.getInstance().getCollector(CollectorType.DataUsageCollector);
        collector.sendEmptyMessage(1);
        EngineTestSupport.idle(collector);
    }

    @Test
    public void mobileAndWifiBytesOfTwoAppsBecomeHourlyUsageAndASecondPollAddsTheDelta() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EngineTestSupport.installPackage("com.example.video", "1.0", VIDEO);
        EngineTestSupport.installPackage("com.example.chat", "2.0", CHAT);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        ShadowNetworkStatsManager.setBytes(ConnectivityManager.TYPE_WIFI, VIDEO, 1000, 100);
        ShadowNetworkStatsManager.setBytes(ConnectivityManager.TYPE_MOBILE, CHAT, 2000, 200);
        service = EngineTestSupport.startService();
        EngineTestSupport.acceptTerms(service);
        poll();

        ShadowNetworkStatsManager.setBytes(ConnectivityManager.TYPE_WIFI, VIDEO, 1500, 150);
        ShadowNetworkStatsManager.setBytes(ConnectivityManager.TYPE_WIFI, CHAT, 70, 7);
        ShadowNetworkStatsManager.setBytes(ConnectivityManager.TYPE_MOBILE, CHAT, 2600, 260);
        poll();
        Map<String, List<Long>> rows = usageRows();
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList(500L, 50L), rows.get("com.example.video Wifi"));
        assertEquals(Arrays.asList(70L, 7L), rows.get("com.example.chat Wifi"));
        assertEquals(Arrays.asList(600L, 60L), rows.get("com.example.chat Mobile"));

        ShadowNetworkStatsManager.setBytes(ConnectivityManager.TYPE_WIFI, VIDEO, 1800, 150);
        poll();
        rows = usageRows();
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList(800L, 50L), rows.get("com.example.video Wifi"));
        assertEquals(Arrays.asList(600L, 60L), rows.get("com.example.chat Mobile"));
    }
}
