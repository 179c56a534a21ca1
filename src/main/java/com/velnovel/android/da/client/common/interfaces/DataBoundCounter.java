/*
 * Declares binding a StoreOffer, asking whether data is bound, and reading a visible count.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.data.StoreOffer;

public interface DataBoundCounter {
    void bindData(StoreOffer offer);
    boolean hasData();

    int getVisibleCount();

}
