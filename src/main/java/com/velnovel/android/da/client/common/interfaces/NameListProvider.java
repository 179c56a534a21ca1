package com.velnovel.android.da.client.common.interfaces;

import java.util.List;

/**
 * Represents an entity that provides a list of strings.
 */
public interface NameListProvider {
    /**
     * Returns the list of names this entity provides.
     */
    List<String> getNames();
}
