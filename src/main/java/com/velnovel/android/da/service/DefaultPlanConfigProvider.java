/*
 * Supplies the subscriber's plan configurations from the persistent store and answers queries for
 * all plans, for the plans of one mode, or for the plan that matches the current network state.
 * Every public query reloads from the store through loadPlanConfigs. That method looks up the
 * subscriber by the host's subscriber id. When a shared plan is active, it also rewrites each
 * Mobile plan's limit and billing cycle from the shared plan before returning it.
 * getCurrentPlanConfig picks a mode from the NetworkContextMonitor and then filters through
 * getPlanConfigsForMode.
 */
package com.velnovel.android.da.service;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
import java.util.List;

public final class DefaultPlanConfigProvider implements PlanProvider {

    /**
     * Source of the engine, the subscriber id and the monitors; every read goes through it at call
     * time.
     */
    private ServiceHost host;

    public DefaultPlanConfigProvider(ServiceHost host) {
        this.host = host;
    }

    // ------------------------------------------------------------------------
    // PlanProvider Interface
    // ------------------------------------------------------------------------

    @Override
    public final List<PlanConfig> getAllPlanConfigs() {
        return loadPlanConfigs();
    }

    @Override
    public final PlanConfig getCurrentPlanConfig() {
        NetworkContextMonitor monitor = (NetworkContextMonitor) host
                .getEngine().getMonitor(MonitorType.NetworkContextMonitor);
        // Wifi wins over everything else, roaming is chosen only when connected and roaming, and
        // anything else, including no connection, counts as Mobile. Example: wifi off, connected
        // and roaming gives Roaming; wifi off and not connected gives Mobile.
        PlanModeTypeEnum planMode = monitor.networkContextState.wifiConnected ? PlanModeTypeEnum.Wifi
                : monitor.networkContextState.connected && monitor.isRoaming() ? PlanModeTypeEnum.Roaming
                        : PlanModeTypeEnum.Mobile;
        // Expects at least one plan of the chosen mode; with none, get(0) on the empty list throws
        // IndexOutOfBoundsException. When several plans match, the first in store order is
        // returned.
        return getPlanConfigsForMode(planMode).get(0);
    }

    @Override
    public final List<PlanConfig> getPlanConfigsForMode(PlanModeTypeEnum planMode) {
        List<PlanConfig> plans = new ArrayList<PlanConfig>();
        for (PlanConfig plan : loadPlanConfigs()) {
            // Compares enum identity; the result keeps the store's order.
            if (plan.getPlanModeType() == planMode) {
                plans.add(plan);
            }
        }
        return plans;
    }

    private List<PlanConfig> loadPlanConfigs() {
        List<PlanConfig> planConfigs = new ArrayList<PlanConfig>();
        IPersistentStore persistentStore = PersistentStoreManager.getInstance();
        MobileSubscriber mobileSubscriber = persistentStore.fetchMobileSubscriber(host
                .getSubscriberId());
        // An unknown subscriber yields an empty list rather than null.
        if (mobileSubscriber != null) {
            for (PlanConfig planConfig : persistentStore
                    .fetchPlansForMobileSubscriber(mobileSubscriber)) {
                switch (planConfig.getPlanModeType()) {
                    // There is no break here, so a Mobile plan falls through to the add below
                    // after the shared-plan override. Mobile, Roaming and Wifi plans are all kept,
                    // and plans of any other mode are left out.
                    case Mobile: {
                        // a shared plan overrides the mobile plan's limit and billing cycle
                        IExternalSharedPlanManager sharedPlanManager = host.getEngine()
                                .getExternalSharedPlanManager();
                        if (sharedPlanManager.getIsSharedPlanActive()) {
                            // Clearing the adjustment leaves only the device's shared-plan limit
                            // in force; the setters change the plan object fetched from the store.
                            planConfig.setUsageLimitAdjustment(0);
                            SharedPlanPlanConfig sharedPlanPlanConfig = sharedPlanManager
                                    .fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
                            planConfig.setUsageLimit(sharedPlanManager.getUsageLimitForDevice(
                                    sharedPlanManager.fetchSharedPlanDevice()));
                            planConfig.setStartDate(sharedPlanPlanConfig.getStartDate());
                            planConfig.setIntervalCount(sharedPlanPlanConfig.getIntervalCount());
                            planConfig.setIntervalType(sharedPlanPlanConfig.getIntervalType());
                            planConfig.setIsRecurring(sharedPlanPlanConfig.getIsRecurring());
                            // The plan is marked configured whatever its earlier state was.
                            planConfig.setIsConfigured(true);
                        }
                    }
                    case Roaming:
                    case Wifi: {
                        planConfigs.add(planConfig);
                    }
                }
            }
        }
        return planConfigs;
    }

}
