/*
 * Declares the contract for a component that keeps plan and region records in a persistent store,
 * holds a plan-matcher availability flag with a paired getter and updater, and sends plan,
 * plan-details, plans-fetch and region requests. Request outcomes come back through
 * IServerResponse, IPlansUpdateCallback or ICallback, depending on the method. It also exposes the
 * Context, IEngine, IPersistentStore and PlanRecommenderController it works with.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import android.content.Context;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.provider.PlanRecommenderController;

import java.util.List;

public interface IAngelFishManager {
    AvailablePlan createOrUpdatePersistentStoreRecord(AvailablePlan availablePlan);

    /**
     * Each createOrUpdatePersistentStoreRecord overload returns an entity of the same type it was
     * given.
     */
    AvailableRegion createOrUpdatePersistentStoreRecord(AvailableRegion availableRegion);

    void firePlanMatcherBiWeeklyNotificationIfNecessary(boolean force);

    void firePlanMatcherReadyNotificationIfNecessary(boolean force);

    Context getContext();

    IEngine getEngine();

    boolean getIsPlanMatcherAvailable();

    IPersistentStore getPersistentStore();

    PlanRecommenderController getPlanRecommenderController();

    void processHourRollover();

    void sendPlanDetailsRequest(List<String> planIds, IServerResponse serverResponse);

    void sendPlanRequest(String planId, boolean forceRefresh, IServerResponse serverResponse);

    /**
     * Identical to the three-argument form except for the added IPlansUpdateCallback, which
     * reports plan-list update completion as a boolean.
     */
    void sendPlanRequest(String planId, boolean forceRefresh, IServerResponse serverResponse, IPlansUpdateCallback plansUpdateCallback);

    void sendPlansFetchRequest(boolean forceRefresh, ICallback callback);

    void sendRegionsRequest(IServerResponse serverResponse);

    void syncAvailablePlanIds(List<String> planIds, IPlansUpdateCallback plansUpdateCallback);

    void updateIsPlanMatcherAvailable(boolean isAvailable);

    void wipeAvailableRegionRecords();
}
