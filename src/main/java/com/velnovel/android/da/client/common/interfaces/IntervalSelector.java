/*
 * Declares an interval count, a label per index, a support check per IntervalTypeEnum, and a
 * reset.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;

public interface IntervalSelector {
    int getIntervalCount();
    String getIntervalLabel(int index);
    boolean isIntervalSupported(IntervalTypeEnum type);
    void resetInterval();
}
