/*
 * Declares the state and data a usage chart exposes: loading, empty and visible flags, the usage
 * series list, missing-data lookups per IPlanConfig, a SummarySeries per plan mode and usage
 * category, and commands to refresh, show missing data and set the plan mode.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.data.MissingData;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.List;

public interface UsageChartView {
    boolean isLoading();
    boolean isEmpty();
    boolean isChartVisible();

    void refreshChart();
    void showMissingData(MissingData missing);
    void setPlanMode(PlanModeTypeEnum mode);

    List<IUsageSeries> getUsageSeries();
    MissingData getMissingData(IPlanConfig planConfig);
    /**
     * What the boolean reset argument changes is left to each implementation.
     */
    SummarySeries getSummarySeries(PlanModeTypeEnum mode, UsageCategoryEnum category, boolean reset);

    /**
     * True when usage is counted over the plan's cycle, false when over the calendar month.
     */
    boolean usesPlanCycle();
}
