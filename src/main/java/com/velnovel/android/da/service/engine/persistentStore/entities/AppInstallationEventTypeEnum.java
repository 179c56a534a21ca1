package com.velnovel.android.da.service.engine.persistentStore.entities;

/**
 * Kind of an app installation event. Stored by ordinal in app_installation_event.event_type.
 */
public enum AppInstallationEventTypeEnum
{
    Unknown,
    Install,
    Upgrade,
    Reinstall,
    Uninstall,
    UninstallPending,
    Present
}
