package com.velnovel.android.da.client.common.persistentStore.upgrade.versions;

/**
 * Abstract superclass of all upgrades.
 */

public abstract class BaseUpgrade
{

    private static String baseVersionKey = "BaseUpgradeVersion";
}
