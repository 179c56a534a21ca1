package com.velnovel.android.da.service.engine.monitor.installedPackage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;

import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.common.utils.AppVersionController;
import com.velnovel.android.da.service.engine.monitor.BaseMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that maps installed packages and uids to stored app versions, and tells its listeners
 * when packages are added, removed or replaced, or the locale changes.
 */
public class InstalledPackageMonitor extends BaseMonitor {

    private static volatile InstalledPackageMonitor instance;

    /**
     * Stored app versions of the current packages, by package name.
     */
    private final Map<String, AppVersion> appVersions = new HashMap<String, AppVersion>();

    /**
     * Every stored app version by AppVersion.getKey(); loaded on first use.
     */
    private Map<String, AppVersion> storedAppVersions;

    private PackageManager packageManager;

    private InstalledPackageMonitor() {
    }

    public static InstalledPackageMonitor getInstance() {
        if (instance == null) {
            synchronized (InstalledPackageMonitor.class) {
                if (instance == null) {
                    instance = new InstalledPackageMonitor();
                }
            }
        }
        return instance;
    }

    @Override
    public void start(IEngine engine) {
        super.start(engine);
        packageManager = engine.getContext().getPackageManager();
        synchronized (appVersions) {
            appVersions.clear();
            storedAppVersions = null;
        }
    }

    @Override
    public void stop() {
        prepareToStop();
        super.stop();
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);

        switch (msg.what) {
            case 1001:
                processReceiverIntent(getNextReceiverIntent());
                break;
            default:
                break;
        }
    }

    @Override
    public void processReceiverIntent(Intent intent) {
        super.processReceiverIntent(intent);

        IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();

        switch (action) {
            case PackageAdded:
                forget(packageName);
                synchronized (listeners) {
                    for (ListenerCallback listener : listeners)
                        ((InstalledPackageListener) listener).onPackageAdded();
                }
                break;

            case PackageRemoved:
                forget(packageName);
                synchronized (listeners) {
                    for (ListenerCallback listener : listeners)
                        ((InstalledPackageListener) listener).onPackageRemoved();
                }
                break;

            case PackageReplaced:
                forget(packageName);
                synchronized (listeners) {
                    for (ListenerCallback listener : listeners)
                        ((InstalledPackageListener) listener).onPackageReplaced();
                }
                break;

            case SystemLocaleChanged:
                // Display names and locale are part of an app version, so all are looked up again.
                synchronized (appVersions) {
                    appVersions.clear();
                }
                synchronized (listeners) {
                    for (ListenerCallback listener : listeners)
                        ((InstalledPackageListener) listener).onPackageChanged();
                }
                break;

            default:
                Log.e("InstalledPackageMonitor", Log.format("[%s] was unexpected", action.name()));
                break;
        }
    }

    /**
     * The stored app version of an installed package, created on first use. Null when the package
     * is not installed.
     */
    public AppVersion getAppVersion(String packageName) {
        if (packageName == null) {
            return null;
        }
        synchronized (appVersions) {
            AppVersion appVersion = appVersions.get(packageName);
            if (appVersion == null) {
                appVersion = buildAppVersion(packageName);
                if (appVersion != null) {
                    appVersion = store(appVersion);
                    appVersions.put(packageName, appVersion);
                }
            }
            return appVersion;
        }
    }

    /**
     * The stored app version of a super app uid or of the first package of an installed uid. Null
     * when neither applies.
     */
    public AppVersion getAppVersion(int uid) {
        for (SuperApps.SuperAppEnum superApp : SuperApps.SuperAppEnum.values()) {
            if (superApp.getUid() == uid) {
                return getSuperAppVersion(superApp);
            }
        }

        String[] packageNames = packageManager.getPackagesForUid(uid);
        if (packageNames == null || packageNames.length == 0) {
            return null;
        }
        return getAppVersion(packageNames[0]);
    }

    /**
     * App versions of all packages installed on the device.
     */
    public List<AppVersion> fetchAppVersions() {
        List<AppVersion> result = new ArrayList<AppVersion>();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            AppVersion appVersion = getAppVersion(packageInfo.packageName);
            if (appVersion != null) {
                result.add(appVersion);
            }
        }
        return result;
    }

    private void forget(String packageName) {
        synchronized (appVersions) {
            appVersions.remove(packageName);
        }
    }

    private AppVersion getSuperAppVersion(SuperApps.SuperAppEnum superApp) {
        synchronized (appVersions) {
            AppVersion appVersion = appVersions.get(superApp.getPackageName());
            if (appVersion == null) {
                App app = new App();
                app.setPackageName(superApp.getPackageName());
                app.setUid(superApp.getUid());
                app.setDisplayName(superApp.getDisplayName(getContext()));

                appVersion = new AppVersion();
                appVersion.setApp(app);
                appVersion.setVersionString(superApp.getVersionString());
                appVersion.setLocale(Locale.getDefault().toString());
                appVersion.setLocalizedDisplayName(app.getDisplayName());
                AppVersionController.updateMarketType(packageManager, app.getPackageName(), appVersion);

                appVersion = store(appVersion);
                appVersions.put(superApp.getPackageName(), appVersion);
            }
            return appVersion;
        }
    }

    private AppVersion buildAppVersion(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        String displayName = AppVersionController.getDisplayName(packageManager, packageInfo);
        if (displayName == null) {
            displayName = packageName;
        }

        App app = new App();
        app.setPackageName(packageName);
        app.setUid(packageInfo.applicationInfo == null ? -1 : packageInfo.applicationInfo.uid);
        app.setDisplayName(displayName);

        AppVersion appVersion = new AppVersion();
        appVersion.setApp(app);
        appVersion.setVersionString(packageInfo.versionName == null ? AppVersion.DEFAULT_VERSION : packageInfo.versionName);
        appVersion.setLocale(Locale.getDefault().toString());
        appVersion.setLocalizedDisplayName(displayName);
        AppVersionController.updateMarketType(packageManager, packageName, appVersion);
        return appVersion;
    }

    /**
     * Returns the stored app version equal to the given one, storing it first when there is none.
     * The app row of the package is reused, and its uid and name are brought up to date.
     */
    private AppVersion store(AppVersion appVersion) {
        IPersistentStore store = getEngine().getPersistentStoreManager();

        if (storedAppVersions == null) {
            storedAppVersions = new HashMap<String, AppVersion>();
            for (AppVersion stored : store.fetchAllAppVersions()) {
                if (stored.getApp() != null && stored.getMarketType() != null) {
                    storedAppVersions.put(stored.getKey(), stored);
                }
            }
        }

        AppVersion stored = storedAppVersions.get(appVersion.getKey());
        if (stored != null) {
            return stored;
        }

        App app = appVersion.getApp();
        App storedApp = store.fetchAppByPackageName(app.getPackageName());
        if (storedApp != null) {
            if (storedApp.getUid() != app.getUid() || !app.getDisplayName().equals(storedApp.getDisplayName())) {
                storedApp.setUid(app.getUid());
                storedApp.setDisplayName(app.getDisplayName());
                store.updateApp(storedApp);
            }
            appVersion.setApp(storedApp);
        }

        if (store.createAppVersion(appVersion)) {
            storedAppVersions.put(appVersion.getKey(), appVersion);
        }
        return appVersion;
    }
}
