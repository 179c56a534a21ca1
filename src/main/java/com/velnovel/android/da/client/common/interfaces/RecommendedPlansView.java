/*
 * Declares showing and refreshing recommendations, selecting one by int index, and reading the
 * recommended plan names and filter.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;

import java.util.List;

public interface RecommendedPlansView {
    void showRecommendations();
    void refreshRecommendations();

    void selectRecommendedPlan(int index);

    List<String> getRecommendedPlanNames();
    RecommendedPlanFilter getRecommendedPlanFilter();
}
