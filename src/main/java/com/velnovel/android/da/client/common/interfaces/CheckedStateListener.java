/*
 * Declares one callback that sets the checked flag of an item by position.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface CheckedStateListener {
    void setItemChecked(int position,boolean checked);
}
