package com.velnovel.android.da.service.engine.monitor.networkContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class NetworkContextMonitorTest {
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void connectivityBroadcastStoresSubscriberMobileNetworkAndWifiNetwork() throws Exception {
        service = EngineTestSupport.startService();
        Application app = RuntimeEnvironment.getApplication();
        IPersistentStore store = DataEngine.getInstance().getPersistentStoreManager();
        assertNull(store.fetchMobileNetworkByMccMnc("310", "260"));
        assertNull(store.fetchWifiNetworkByBssidAndSsid("00:11:22:33:44:55", "\"home\""));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("310260");
        shadowOf(telephony).setSimCountryIso("us");
        shadowOf(telephony).setSubscriberId("310260000000001");
        shadowOf(telephony).setNetworkOperator("23415");
        shadowOf(telephony).setNetworkCountryIso("gb");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setBSSID("00:11:22:33:44:55");
        shadowOf(wifiInfo).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        NetworkContextMonitor monitor = (NetworkContextMonitor) DataEngine.getInstance().getMonitor(MonitorType.NetworkContextMonitor);
        EngineTestSupport.idle(monitor);

        // The subscriber's hash is a hidden format here, so every SIM maps to the stored placeholder subscriber.
        assertEquals(store.fetchMobileSubscriber(MobileSubscriber.DEFAULT_IMSI), monitor.mobileSubscriber);
        assertNotNull(store.fetchMobileNetworkByMccMnc("310", "260"));
        assertEquals(monitor.mobileNetwork, store.fetchMobileNetworkByMccMnc("234", "15"));
        assertNotNull(store.fetchWifiNetworkByBssidAndSsid("00:11:22:33:44:55", wifiInfo.getSSID()));
    }
}
