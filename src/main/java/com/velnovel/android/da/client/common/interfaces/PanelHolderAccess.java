/*
 * Declares a setter and getter pair for a single PanelHolder reference.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.utils.PanelHolder;

public interface PanelHolderAccess {
    void setPanelHolder(PanelHolder panelHolder);
    PanelHolder getPanelHolder();
}
