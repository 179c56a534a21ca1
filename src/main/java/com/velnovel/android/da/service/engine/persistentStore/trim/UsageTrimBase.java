package com.velnovel.android.da.service.engine.persistentStore.trim;

/**
 * Base of the usage trimmer.
 */
public abstract class UsageTrimBase
{
}
