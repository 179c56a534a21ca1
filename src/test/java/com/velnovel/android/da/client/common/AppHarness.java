package com.velnovel.android.da.client.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.appscreentime.AppScreenTimeCollector;
import com.velnovel.android.da.service.engine.collector.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.ipport.IpPortCollector;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManager;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.monitor.foregroundApp.UsageStatsMonitor;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.monitor.screenState.ScreenStateMonitor;
import com.velnovel.android.da.service.engine.monitor.systemtime.SystemTimeMonitor;
import com.velnovel.android.da.service.engine.netstats.DataUsageCollector;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.UpgradeHelper;
import com.velnovel.android.da.service.engine.persistentStore.legacy.LegacyImportHelper;
import com.velnovel.android.da.service.engine.persistentStore.trim.CollapseManager;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;
import com.velnovel.android.da.service.engine.telephony.TelephonyUsageCollector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.PlanMatcherServer;
import stubserver.ProbeServer;
import stubserver.ReportServer;
import stubserver.VersionServer;

/**
 * Starts the engine service the way the app reaches it: fresh engine singletons, the runtime
 * permissions the app checks granted, every server the engine calls answered from 127.0.0.1, and
 * the application's two bind intents answered with the service's binders.
 */
public final class AppHarness
{
    private static final Class<?>[] SINGLETONS = {
            DataEngine.class, DataAssistantService.class, PersistentStoreManager.class, UpgradeHelper.class,
            LegacyImportHelper.class, CollapseManager.class, TimerManager.class, CheckInReporter.class,
            AlarmController.class, NotificationManager.class, SharedPlanManager.class, AngelFishManager.class,
            LocationMonitor.class, InstalledPackageMonitor.class, UsageStatsMonitor.class,
            NetworkContextMonitor.class, ScreenStateMonitor.class, SystemTimeMonitor.class,
            DataUsageCollector.class, AppScreenTimeCollector.class, InstallationCollector.class,
            IpPortCollector.class, TelephonyUsageCollector.class};

    private static boolean serversStarted;

    private AppHarness()
    {
    }

    public static DataAssistantService startEngine() throws Exception
    {
        pointServersAtStandIns();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        clearStatics(SINGLETONS);
        DataAssistantService service = Robolectric.buildService(DataAssistantService.class).create().get();
        // The store announces itself ready from a background task, which posts the start-up to the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!DataEngine.getInstance().getIsAllComponentsStarted() && System.currentTimeMillis() < deadline)
        {
            ShadowLooper.idleMainLooper();
            sleep(5);
        }
        ComponentName component = new ComponentName(app, DataAssistantService.class);
        for (String[] binding : new String[][] {
                {ISyncService.class.getName(), "android.intent.category.mdm_synchronous"},
                {IAsyncService.class.getName(), "android.intent.category.mdm_asynchronous"}})
        {
            Intent intent = new Intent(binding[0]).setPackage(app.getPackageName()).addCategory(binding[1]);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
        return service;
    }

    /** Runs the main looper until the condition holds; false when it did not within 10 s. */
    public static boolean await(java.util.function.BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
                return false;
            ShadowLooper.idleMainLooper();
            sleep(5);
        }
        return true;
    }

    private static void pointServersAtStandIns() throws Exception
    {
        if (serversStarted)
            return;
        serversStarted = true;
        ProbeServer probe = ProbeServer.start(ServerConfig.apiKeyHash);
        System.setProperty(ServerConfig.overridePropertyPrefix + "wifi-test.vendor.example", probe.baseUrl());
        System.setProperty(ServerConfig.overridePropertyPrefix + "reports.example", ReportServer.start().baseUrl());
        System.setProperty(ServerConfig.overridePropertyPrefix + "angelfish.vendor.example", PlanMatcherServer.start().baseUrl());
        System.setProperty(ServerConfig.overridePropertyPrefix + "version-service.example", VersionServer.start("0", "").baseUrl());
    }

    private static void clearStatics(Class<?>[] types) throws ReflectiveOperationException
    {
        for (Class<?> type : types)
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().isAssignableFrom(type))
                {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        // The application keeps the engine connection of the previous test's activities.
        for (String name : new String[] {"syncService", "asyncService", "syncActivity", "asyncActivity"})
        {
            Field field = DataAssistantApplication.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
