/*
 * Declares two chart rendering values: a float scale factor and an int draw interval.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface ChartRenderSettings {
    float getScaleFactor();

    int getDrawInterval();
}
