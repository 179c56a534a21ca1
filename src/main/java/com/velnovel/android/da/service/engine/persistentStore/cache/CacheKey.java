package com.velnovel.android.da.service.engine.persistentStore.cache;

/**
 * Base of the keys of the store's caches. Two keys are the same entry when their key strings are
 * equal.
 */
public abstract class CacheKey
{
    public String key;

    /**
     * Whether the cached entry may still be kept at the given time.
     */
    public abstract boolean isValid(long currentTimeMillis);
}
