/*
 * Declares persistence operations for usage-stat records: creating and updating single entries,
 * finding the earliest stat date for a set of plan configs, and listing stats between two moments
 * for reporting.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageStat;

import java.util.Date;
import java.util.List;

public interface IUsageStat {
    boolean createUsageStat(UsageStat usage);

    boolean updateUsageStat(UsageStat usage);

    Date fetchEarliestUsageStatDate(List<PlanConfig> planConfigs, boolean exactAlarmSupported);

    List<UsageStat> fetchUsageStatForReporting(long lStartMoment, long lEndMoment);
}
