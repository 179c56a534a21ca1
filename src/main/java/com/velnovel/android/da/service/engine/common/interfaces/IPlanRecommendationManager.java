/*
 * Computes plan prices over a start-to-end time range and reports whether recommendation is
 * enabled. It also exposes its Context and persistent store.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import android.content.Context;

import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

public interface IPlanRecommendationManager {
    void calculatePlanPrices(long startTime, long endTime);

    Context getContext();

    boolean getIsPlanRecommendationEnabled();

    IPersistentStore getPersistentStore();
}
