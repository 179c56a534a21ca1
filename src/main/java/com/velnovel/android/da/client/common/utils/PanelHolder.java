package com.velnovel.android.da.client.common.utils;

/**
 * Marker type for the object that holds the legend panel's data.
 */
public interface PanelHolder {
}
