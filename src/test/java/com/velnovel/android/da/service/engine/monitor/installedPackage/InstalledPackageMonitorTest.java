package com.velnovel.android.da.service.engine.monitor.installedPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.collector.installation.InstallationCollector;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class InstalledPackageMonitorTest {
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void packageAddedBroadcastReachesTheInstallationCollector() throws Exception {
        service = EngineTestSupport.startService();
        EngineTestSupport.registerManifestPackageFilter();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.maps";
        info.versionName = "3.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10077;
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis() - 1000;
        shadowOf(app.getPackageManager()).installPackage(info);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        ShadowLooper.idleMainLooper();
        EngineTestSupport.idle((InstalledPackageMonitor) DataEngine.getInstance().getMonitor(MonitorType.InstalledPackageMonitor));
        EngineTestSupport.idle((InstallationCollector) DataEngine.getInstance().getCollector(CollectorType.AppInstallationEventCollector));

        IPersistentStore store = DataEngine.getInstance().getPersistentStoreManager();
        AppVersion stored = store.fetchAppVersionForPackageName("com.example.maps");
        assertEquals("3.1", stored.getVersionString());
        AppInstallationEvent event = store.fetchInstallationEventOnOrBefore(System.currentTimeMillis() + 1, stored);
        assertNotNull(event);
        assertEquals(AppInstallationEventTypeEnum.Install, event.eventType);
    }
}
