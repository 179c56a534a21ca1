package com.velnovel.android.da.service.engine.collector.installation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.monitor.installedPackage.InstalledPackageMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class InstallationCollectorTest {
    private static final String MAPS = "com.example.maps";
    private ServiceController<DataAssistantService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    private static InstallationCollector collector() {
        return (InstallationCollector) DataEngine.getInstance().getCollector(CollectorType.AppInstallationEventCollector);
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + MAPS)));
        ShadowLooper.idleMainLooper();
        EngineTestSupport.idle((InstalledPackageMonitor) DataEngine.getInstance().getMonitor(MonitorType.InstalledPackageMonitor));
        EngineTestSupport.idle(collector());
    }

    /** "type version" of each event of the package, oldest first. */
    private static List<String> events(Dao<AppInstallationEvent, Integer> dao) throws Exception {
        List<String> result = new ArrayList<String>();
        for (AppInstallationEvent event : dao.queryBuilder().orderBy("timestamp", true).query()) {
            if (MAPS.equals(event.appVersion.getApp().getPackageName())) {
                result.add(event.eventType + " " + event.appVersion.getVersionString());
            }
        }
        return result;
    }

    @Test
    public void installUpgradeAndUninstallBecomeInstallationEvents() throws Exception {
        PackageInfo maps = EngineTestSupport.installPackage(MAPS, "1.0", 10077);
        service = EngineTestSupport.startService();
        EngineTestSupport.registerManifestPackageFilter();
        Dao<AppInstallationEvent, Integer> dao = PersistentStoreManager.getInstance().getHelper().getAppInstallationEventDao();

        maps.versionName = "2.0";
        maps.lastUpdateTime = System.currentTimeMillis() - 3 * 3600000L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        broadcast(Intent.ACTION_PACKAGE_REPLACED);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(MAPS);
        broadcast(Intent.ACTION_PACKAGE_REMOVED);
        List<String> events = events(dao);
        assertEquals("[Install 1.0, Upgrade 2.0, UninstallPending 2.0]", events.toString());

        // An hour later the package is still gone.
        for (AppInstallationEvent event : dao.queryForEq("event_type", AppInstallationEventTypeEnum.UninstallPending)) {
            event.timestamp = new Date(event.timestamp.getTime() - 2 * 3600000L);
            dao.update(event);
        }
        collector().sendEmptyMessage(2002);
        EngineTestSupport.idle(collector());
        assertEquals("[Install 1.0, Upgrade 2.0, UninstallPending 2.0, Uninstall 2.0]", events(dao).toString());
    }
}
