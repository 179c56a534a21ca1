/*
 * Builds per-app usage totals for UsageCategoryEnum.FaceTime records over a time range and returns
 * them as one interval keyed by its start. fetchAppUsage calls
 * updateLocalizedOSServicesDisplayName, reads the raw records from the persistent store, picks the
 * interval start, and passes both to getAppUsage. getAppUsage folds all records that share a uid
 * into the first record seen for that uid.
 */
package com.velnovel.android.da.service.provider;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaceTimeController extends BaseController {

    /* Variables */

    private static final String TAG = "FaceTimeController";

    /* Methods */

    public static HashMap<Long, List<Usage>> fetchAppUsage(Context context, long startTime, long endTime, List<PlanConfig> planConfigs, IntervalTypeEnum intervalTypeEnum, int length, Date startBoundary) {

        updateLocalizedOSServicesDisplayName(context);

        PersistentStoreManager persistentStoreManager = PersistentStoreManager.getInstance();

        List<Usage> usages = persistentStoreManager.fetchAppUsage(startTime, endTime, planConfigs, false,
                UsageCategoryEnum.FaceTime, UsageFilterEnum.All);

        Date startBoundaryDate = startBoundary;

        // With no caller-supplied boundary, the start is derived from startTime through
        // TimeUtils.clampDateToIntervalBoundary, using the given interval type and length with
        // StartBoundary.
        if (startBoundaryDate == null) {

            startBoundaryDate = TimeUtils.clampDateToIntervalBoundary(new Date(startTime),
                    intervalTypeEnum, length, null, BoundaryTypeEnum.StartBoundary);
        }

        return getAppUsage(usages, startBoundaryDate);
    }

    private static HashMap<Long, List<Usage>> getAppUsage(List<Usage> records, Date startTime) {

        HashMap<Long, List<Usage>> usageByInterval = new HashMap<Long, List<Usage>>();
        // The LinkedHashMap keeps uids in the order they first appear, so the output list follows
        // the input order of each app's first record.
        Map<Integer, Usage> perAppUsage = new LinkedHashMap<Integer, Usage>();
        List<Usage> appUsageOutput = new ArrayList<Usage>();

        for (Usage usage : records) {

            int uid = getUidForRecord(usage);
            Usage appUsage = perAppUsage.get(uid);

            if (appUsage == null) {

                // For a repeated uid, only the later record's ingress usage is passed to
                // addIngressUsage on the first record, and no other field of later records is
                // used.
                perAppUsage.put(uid, usage);
            }
            else {

                // convenient aliasing
                appUsage.addIngressUsage(usage.getIngressUsage());
            }
        }

        for (Map.Entry<Integer, Usage> entrySet : perAppUsage.entrySet()) {

            appUsageOutput.add(entrySet.getValue());
        }

        // The whole range goes under one key, the interval start in milliseconds. Empty input
        // still yields that key, mapped to an empty list.
        usageByInterval.put(startTime.getTime(), appUsageOutput);
        return usageByInterval;
    }
};
