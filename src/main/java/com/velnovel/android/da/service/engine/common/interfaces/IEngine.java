/*
 * Declares the central engine contract. It turns CollectorType, ManagerType and MonitorType values
 * into collector, manager and monitor instances. It offers direct accessors for the alarm, timer,
 * notification, reporter, persistent-store, plan and shared-plan managers. It also covers
 * plan-config resolution, receiver-intent handling, widget refresh and the registration of
 * IEngineEventListener instances. IStartable.start receives an IEngine, so a starting component is
 * handed this contract.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.ServiceHost;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.collector.ICollector;
import com.velnovel.android.da.service.engine.common.interfaces.monitor.IMonitor;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.alarm.AlarmController;
import com.velnovel.android.da.service.engine.manager.notification.NotificationManager;
import com.velnovel.android.da.service.engine.manager.timer.TimerManager;
import com.velnovel.android.da.service.engine.reporter.CheckInReporter;

public interface IEngine {
    /**
     * Takes a start and end time as longs and returns the debug package as a String.
     */
    String createDebugPackage(long startTime, long endTime);

    /**
     * Takes a primary and a secondary string value and returns nothing, so the decision it reaches
     * is not returned to the caller.
     */
    void determineIfGoogleServicesAreSuppressed(String primaryValue, String secondaryValue);

    void forceUpdateWidgets();

    AlarmController getAlarmManager();

    IAngelFishManager getAngelFishManager();

    Context getApplicationContext();

    ICollector getCollector(CollectorType collectorType);

    Context getContext();

    PlanConfig getCurrentPlanConfig();

    IExternalSharedPlanManager getExternalSharedPlanManager();

    ServiceHost getHostingService();

    boolean getIsAllComponentsStarted();

    IManager getManager(ManagerType managerType);

    MobileSubscriber getMobileSubscriber();

    IMonitor getMonitor(MonitorType monitorType);

    NotificationManager getNotificationAreaManager();

    IPersistentNotification getPersistentNotification();

    IPersistentStore getPersistentStoreManager();

    /**
     * Both plan-config lookups take a plan mode and a forceReload flag; the subscriber variant
     * below adds the MobileSubscriber whose config is wanted, while getCurrentPlanConfig takes no
     * arguments.
     */
    PlanConfig getPlanConfig(PlanModeTypeEnum planModeType, boolean forceReload);

    PlanConfig getPlanConfigForMobileSubscriber(MobileSubscriber mobileSubscriber, PlanModeTypeEnum planModeType, boolean forceReload);

    CheckInReporter getReporter();

    TimerManager getTimerManager();

    void handleReceiverIntent(Intent intent);

    /**
     * Paired with unregisterListener; both take the same IEngineEventListener type.
     */
    void registerListener(IEngineEventListener listener);

    boolean shouldEnablePlanMatcher();

    void unregisterListener(IEngineEventListener listener);
}
