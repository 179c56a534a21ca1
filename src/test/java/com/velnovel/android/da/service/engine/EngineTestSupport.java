package com.velnovel.android.da.service.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.IBinder;

import com.velnovel.android.da.common.BuildConfig;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.appscreentime.AppScreenTimeCollector;
import com.velnovel.android.da.service.engine.collector.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stubserver.PlanMatcherServer;
import stubserver.ProbeServer;
import stubserver.ReportServer;
import stubserver.VersionServer;

/** Starts the real service on a fresh set of engine singletons and drains the engine's loopers. */
public final class EngineTestSupport {
    /** The engine's process-wide singletons, which a new process would not have yet. */
    public static final Class<?>[] SINGLETONS = {
            DataEngine.class, DataAssistantService.class, PersistentStoreManager.class, UpgradeHelper.class,
            LegacyImportHelper.class, CollapseManager.class, TimerManager.class, CheckInReporter.class,
            AlarmController.class, NotificationManager.class, SharedPlanManager.class, AngelFishManager.class,
            LocationMonitor.class, InstalledPackageMonitor.class, UsageStatsMonitor.class,
            NetworkContextMonitor.class, ScreenStateMonitor.class, SystemTimeMonitor.class,
            DataUsageCollector.class, AppScreenTimeCollector.class, InstallationCollector.class,
            IpPortCollector.class, TelephonyUsageCollector.class};

    private static boolean serversStarted;

    private EngineTestSupport() {
    }

    /** Every server the engine may call answers from 127.0.0.1. */
    private static void pointServersAtStandIns() throws Exception {
        if (serversStarted) {
            return;
        }
        serversStarted = true;
        System.setProperty(ServerConfig.overridePropertyPrefix + "wifi-test.vendor.example", ProbeServer.start(ServerConfig.apiKeyHash).baseUrl());
        System.setProperty(ServerConfig.overridePropertyPrefix + "reports.example", ReportServer.start().baseUrl());
        System.setProperty(ServerConfig.overridePropertyPrefix + "angelfish.vendor.example", PlanMatcherServer.start().baseUrl());
        System.setProperty(ServerConfig.overridePropertyPrefix + "version-service.example", VersionServer.start("0", "").baseUrl());
    }

    /** Clears each type's static fields that hold an instance of it (its singleton). */
    public static void dropSingletons(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static ServiceController<DataAssistantService> startService() throws Exception {
        pointServersAtStandIns();
        dropSingletons(SINGLETONS);
        // A device always holds the sticky battery broadcast; the engine reads it on screen off.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ServiceController<DataAssistantService> controller = Robolectric.buildService(DataAssistantService.class).create();
        // The store announces itself ready from a background task, which posts the start-up to the main looper.
        long deadline = System.currentTimeMillis() + 30000;
        while (!DataEngine.getInstance().getIsAllComponentsStarted() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        // Let every component finish the work it queued for itself at start.
        DataEngine engine = DataEngine.getInstance();
        EngineConfigProfile profile = new EngineConfigProfile(BuildConfig.ENGINE_CONFIGURATION);
        for (MonitorType type : profile.monitorTypes) {
            idle((EngineComponent) engine.getMonitor(type));
        }
        for (CollectorType type : profile.collectorTypes) {
            idle((EngineComponent) engine.getCollector(type));
        }
        return controller;
    }

    /**
     * Robolectric registers manifest receivers with their actions only, so the manifest's package
     * filter (scheme "package") is registered here as declared.
     */
    public static void registerManifestPackageFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        RuntimeEnvironment.getApplication().registerReceiver(new MdmBroadcastReceiver(), filter);
    }

    /** Installs the package as installed two days ago. */
    public static PackageInfo installPackage(String packageName, String versionName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis() - 2 * 86400000L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** The user accepts the terms through the synchronous binder, as the client does. */
    public static void acceptTerms(ServiceController<DataAssistantService> service) throws Exception {
        IBinder binder = service.get().onBind(new Intent().addCategory("android.intent.category.mdm_synchronous"));
        ISyncService.Stub.asInterface(binder).acceptTermsOfService(true);
    }

    /** Runs everything queued on the component's worker thread (and on the main looper). */
    public static void idle(EngineComponent component) {
        shadowOf(component.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }
}
