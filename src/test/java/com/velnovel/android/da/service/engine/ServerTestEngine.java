package com.velnovel.android.da.service.engine;

import android.net.TetheringManager;

import com.velnovel.android.da.service.DataAssistantService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Starts the real service and engine for the server tests, and clears the engine singletons after. */
public final class ServerTestEngine {
    /** The tethering service is absent under Robolectric, where each query would wait forever on a paused clock. */
    @Implements(value = TetheringManager.class, isInAndroidSdk = false)
    public static class NoTethering {
        @Implementation
        protected String[] getTetherableUsbRegexs() {
            return new String[0];
        }

        @Implementation
        protected String[] getTetherableWifiRegexs() {
            return new String[0];
        }
    }

    private ServerTestEngine() {
    }

    /** The engine's server hosts; any a test does not point at a stand-in go to a closed local port. */
    private static final String[] HOSTS = { "reports.example", "version-service.example", "wifi-test.vendor.example",
            "angelfish.vendor.example", "narwhal.vendor.example" };

    public static ServiceController<DataAssistantService> start() throws Exception {
        resetSingletons();
        for (String host : HOSTS)
            if (System.getProperty("da.server." + host) == null)
                System.setProperty("da.server." + host, "http://127.0.0.1:1/");
        ServiceController<DataAssistantService> controller = Robolectric.buildService(DataAssistantService.class).create();
        // The store reports ready from an AsyncTask; the engine then starts its components on the main looper.
        if (!await(() -> DataEngine.getInstance().persistentStoreReadyEvent.waitOne(0), 10000))
            throw new AssertionError("engine did not start");
        return controller;
    }

    public static void stop(ServiceController<DataAssistantService> controller) throws Exception {
        if (controller != null)
            controller.destroy();
        resetSingletons();
        for (String host : HOSTS)
            System.clearProperty("da.server." + host);
    }

    private static void resetSingletons() throws Exception {
        for (String name : new String[] { "DataEngine", "reporter.CheckInReporter", "persistentStore.PersistentStoreManager",
                "persistentStore.UpgradeHelper", "persistentStore.legacy.LegacyImportHelper", "persistentStore.trim.CollapseManager",
                "collector.installation.InstallationCollector", "telephony.TelephonyUsageCollector", "appscreentime.AppScreenTimeCollector",
                "ipport.IpPortCollector", "netstats.DataUsageCollector", "manager.notification.NotificationManager",
                "manager.alarm.AlarmController", "manager.sharedPlan.SharedPlanManager", "manager.timer.TimerManager",
                "manager.angelFish.AngelFishManager", "monitor.foregroundApp.UsageStatsMonitor",
                "monitor.installedPackage.InstalledPackageMonitor", "monitor.location.LocationMonitor",
                "monitor.screenState.ScreenStateMonitor", "monitor.networkContext.NetworkContextMonitor",
                "monitor.systemtime.SystemTimeMonitor" }) {
            for (Field field : Class.forName("com.velnovel.android.da.service.engine." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase("instance")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Polls for a while that the condition keeps holding (for outcomes that leave nothing to wait on). */
    public static boolean stays(BooleanSupplier condition, long millis) throws InterruptedException {
        return !await(() -> !condition.getAsBoolean(), millis);
    }

    /** Polls the condition (idling the main looper between polls) until it holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                return false;
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }
}
