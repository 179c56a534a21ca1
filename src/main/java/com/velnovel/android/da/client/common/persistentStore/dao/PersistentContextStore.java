/*
 * Declares a key-value store over PersistentContext rows. Its typed getters take a default value,
 * and its string, int and boolean setters return the written row. It also declares a key check and
 * key removal.
 */
package com.velnovel.android.da.client.common.persistentStore.dao;

import com.velnovel.android.da.client.common.persistentStore.entities.PersistentContext;

public interface PersistentContextStore
{
    public boolean containsKey(String key);

    public int getInt(String key, int defaultValue);

    public long getLong(String key, long defaultValue);

    public String getString(String key, String defaultValue);

    public PersistentContext setString(String key, String value);

    public PersistentContext setInt(String key, int value);

    public PersistentContext setBoolean(String key, boolean value);

    public void removeKey(String key);
}
