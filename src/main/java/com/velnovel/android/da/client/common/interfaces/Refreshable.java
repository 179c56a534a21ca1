/*
 * Declares a single no-argument refresh method with no return value.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface Refreshable {
    void refresh();
}
