/*
 * Extends DialogListener with one callback carrying a scale factor and an interval count.
 */
package com.velnovel.android.da.client.common.interfaces;

public interface DialogScaleListener extends DialogListener {
    void onScaleChanged(float scaleFactor, int totalIntervals);
}
