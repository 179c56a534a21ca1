/*
 * Declares adding an IUsageSeries, reading the series list, and reading the current
 * UsageFilterEnum.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;

import java.util.List;

public interface UsageFilterView {
    void addSeries(IUsageSeries series);
    List<IUsageSeries> getSeries();

    UsageFilterEnum getFilter();
}
