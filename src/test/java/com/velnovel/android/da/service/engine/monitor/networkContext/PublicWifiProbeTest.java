package com.velnovel.android.da.service.engine.monitor.networkContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ServerTestEngine;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.ProbeServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class PublicWifiProbeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ProbeServer server;
    private ServiceController<DataAssistantService> service;

    @Before
    public void setUp() throws Exception {
        server = ProbeServer.start(ServerConfig.apiKeyHash);
        System.setProperty("da.server.wifi-test.vendor.example", server.baseUrl());
    }

    @After
    public void tearDown() throws Exception {
        ServerTestEngine.stop(service);
        server.stop();
    }

    /** Puts the device on a connected Wi-Fi network. */
    private void connectTo(String bssid, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    private boolean isPublic(String bssid, String ssid) {
        WifiNetwork network = PersistentStoreManager.getInstance().fetchWifiNetworkByBssidAndSsid(bssid, "\"" + ssid + "\"");
        return network != null && network.getIsPublic();
    }

    @Test
    public void networksBehindACaptivePortalAreMarkedPublic() throws Exception {
        server.setPublic(true);
        connectTo("02:00:00:00:01:00", "CoffeeShop");
        service = ServerTestEngine.start();
        assertTrue(ServerTestEngine.await(() -> isPublic("02:00:00:00:01:00", "CoffeeShop"), 10000));

        connectTo("02:00:00:00:02:00", "Airport");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(ServerTestEngine.await(() -> isPublic("02:00:00:00:02:00", "Airport"), 10000));
    }

    @Test
    public void aNetworkAnsweringTheExpectedBodyStaysPrivate() throws Exception {
        connectTo("02:00:00:00:03:00", "HomeNet");
        service = ServerTestEngine.start();

        assertTrue(ServerTestEngine.await(() -> server.probeCount() == 1, 10000));
        assertEquals("/invalid_url_for_testing_public_wifi_access_points", server.lastPath());
        assertTrue(ServerTestEngine.stays(() -> !isPublic("02:00:00:00:03:00", "HomeNet")
                && PersistentStoreManager.getInstance().fetchWifiNetworkByBssidAndSsid("02:00:00:00:03:00", "\"HomeNet\"") != null, 1000));
    }

    @Test
    public void anotherAccessPointOfAKnownPublicNetworkIsPublicWithoutAsking() throws Exception {
        server.setPublic(true);
        connectTo("02:00:00:00:01:00", "CoffeeShop");
        service = ServerTestEngine.start();
        assertTrue(ServerTestEngine.await(() -> isPublic("02:00:00:00:01:00", "CoffeeShop"), 10000));

        server.setPublic(false);
        connectTo("02:00:00:00:01:01", "CoffeeShop");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(ServerTestEngine.await(() -> isPublic("02:00:00:00:01:01", "CoffeeShop"), 10000));
    }
}
