/*
 * Declares what a plans screen exposes to its helpers: queries for the price factor, balance,
 * currency, plan and region lists, the selected region and per-category usage totals, plus
 * commands that select a region, refresh or reload data, show pickers and redraw. The interface
 * fixes no order of calls; each implementation decides how the region and plan lists relate.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.Currency;
import java.util.List;

public interface AvailablePlansView {
    float getPriceFactor();
    long getBalance();

    boolean isReady();

    void setPlanMatcherNotificationEnabled(boolean enabled);

    /**
     * Returns a plain int index; the interface defines no value for an empty selection.
     */
    int getSelectedPlanIndex();

    void updateRegionSelection();

    Currency getCurrency();

    boolean isRegionSelectionEnabled();

    RecommendedPlanFilter getRecommendedPlanFilter();

    boolean isPlanMatcherNotificationEnabled();

    List<AvailablePlan> getAvailablePlans();

    List<AvailableRegion> getRegions();

    void updateView();

    void dismissDialogs();

    void selectRegion(AvailableRegion selectedRegion);

    AvailableRegion getSelectedRegion();

    void showPlans();

    long getUsageTotal(UsageCategoryEnum usageCategory);

    void refreshPlans();

    void showRegionPicker();

    void reloadRegions();
}
