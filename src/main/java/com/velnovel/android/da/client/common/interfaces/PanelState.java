/*
 * Declares expanded and animating flags, a panel title, and expand and collapse commands.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface PanelState {
    boolean isExpanded();
    boolean isAnimating();
    String getPanelTitle();

    void expandPanel();
    void collapsePanel();
}
