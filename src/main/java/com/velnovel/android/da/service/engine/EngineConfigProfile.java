/*
 * Picks which monitors, collectors and managers the engine uses from an engine configuration enum,
 * filling three lists once in the constructor. The lists are package-visible and keep insertion
 * order.
 */
package com.velnovel.android.da.service.engine;

import com.velnovel.android.da.common.sdk.enums.EngineConfigurationEnum;
import com.velnovel.android.da.service.engine.common.enums.CollectorType;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;

import java.util.ArrayList;
import java.util.List;

public final class EngineConfigProfile {
    /**
     * Monitors by type. LDA and the default case list all six; Astro leaves out LocationMonitor.
     */
    List<MonitorType> monitorTypes = new ArrayList<MonitorType>();
    /**
     * Collectors by type. Astro drops TelephonyUsageCollector, and the other cases list four.
     */
    List<CollectorType> collectorTypes = new ArrayList<CollectorType>();
    /**
     * Managers by type; this is the only list that differs in all three cases.
     */
    List<ManagerType> managerTypes = new ArrayList<ManagerType>();

    protected EngineConfigProfile(EngineConfigurationEnum mdmEngineConfig) {
        switch (mdmEngineConfig) {
            // LDA gets the full monitor and collector sets, but only AlarmManager and
            // NotificationManager, with no SharedPlanManager or AngelFishManager.
            case EngineConfigTypeLDA:
                monitorTypes.add(MonitorType.LocationMonitor);
                monitorTypes.add(MonitorType.InstalledPackageMonitor);
                monitorTypes.add(MonitorType.ScreenStateMonitor);
                monitorTypes.add(MonitorType.ForegroundAppMonitor);
                monitorTypes.add(MonitorType.NetworkContextMonitor);
                monitorTypes.add(MonitorType.SystemTimeMonitor);

                collectorTypes.add(CollectorType.DataUsageCollector);
                collectorTypes.add(CollectorType.AppScreenTimeCollector);
                collectorTypes.add(CollectorType.AppInstallationEventCollector);
                collectorTypes.add(CollectorType.TelephonyUsageCollector);

                managerTypes.add(ManagerType.AlarmManager);
                managerTypes.add(ManagerType.NotificationManager);
                break;

            // Astro has no location or telephony tracking and no AlarmManager, and adds
            // AngelFishManager instead.
            case EngineConfigTypeAstro:
                monitorTypes.add(MonitorType.InstalledPackageMonitor);
                monitorTypes.add(MonitorType.ScreenStateMonitor);
                monitorTypes.add(MonitorType.ForegroundAppMonitor);
                monitorTypes.add(MonitorType.NetworkContextMonitor);
                monitorTypes.add(MonitorType.SystemTimeMonitor);

                collectorTypes.add(CollectorType.DataUsageCollector);
                collectorTypes.add(CollectorType.AppScreenTimeCollector);
                collectorTypes.add(CollectorType.AppInstallationEventCollector);

                managerTypes.add(ManagerType.NotificationManager);
                managerTypes.add(ManagerType.AngelFishManager);
                break;
            // Any other configuration gets the LDA sets plus SharedPlanManager and
            // AngelFishManager. This is the widest profile and the only one with
            // SharedPlanManager.
            default:
                monitorTypes.add(MonitorType.LocationMonitor);
                monitorTypes.add(MonitorType.InstalledPackageMonitor);
                monitorTypes.add(MonitorType.ScreenStateMonitor);
                monitorTypes.add(MonitorType.ForegroundAppMonitor);
                monitorTypes.add(MonitorType.NetworkContextMonitor);
                monitorTypes.add(MonitorType.SystemTimeMonitor);

                collectorTypes.add(CollectorType.DataUsageCollector);
                collectorTypes.add(CollectorType.AppScreenTimeCollector);
                collectorTypes.add(CollectorType.AppInstallationEventCollector);
                collectorTypes.add(CollectorType.TelephonyUsageCollector);

                managerTypes.add(ManagerType.SharedPlanManager);
                managerTypes.add(ManagerType.AlarmManager);
                managerTypes.add(ManagerType.NotificationManager);
                managerTypes.add(ManagerType.AngelFishManager);
                break;
        }
    }
}
