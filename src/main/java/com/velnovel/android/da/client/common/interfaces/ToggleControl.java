/*
 * Declares a checked query, a toggle command and an enabled setter.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface ToggleControl {
    boolean isChecked();

    void toggle();
    void setEnabled(boolean enabled);
}
