package com.velnovel.android.da.service.engine.monitor.installedPackage;

import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

/**
 * Base for package callbacks; every listener registered with InstalledPackageMonitor must extend
 * it.
 */
public abstract class InstalledPackageListener implements ListenerCallback {
    public abstract void onPackageAdded();

    public abstract void onPackageRemoved();

    public abstract void onPackageReplaced();

    /**
     * Called when the installed packages must be looked at again, e.g. after a locale change.
     */
    public abstract void onPackageChanged();
}
