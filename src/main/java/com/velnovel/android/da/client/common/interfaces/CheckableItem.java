/*
 * Declares a setter and getter for one boolean checked flag.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface CheckableItem {
    void setCheckedItem(boolean checked);
    boolean isCheckedItem();
}
