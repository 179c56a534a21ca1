/*
 * Answers whether a moment or an app is zero-rated under a plan config, memoizing each answer in
 * small static access-ordered LRU maps keyed by plan id plus time or app id. On a cache miss the
 * persistent store is queried: time slots are scanned until the first match, and an app counts as
 * zero-rated when a rule exists for it and the plan. The caches are shared by all callers, and
 * stale answers remain until clearCaches runs or the entry is evicted.
 */
package com.velnovel.android.da.service.engine.common.utils;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ZeroRatedHelper {

    private ZeroRatedHelper() {}

    private static final String TAG = "ZeroRatedHelper";

    // Static members
    private final static LinkedHashMap<String, Boolean> mTimeMapCache = createLruLinkedHashMap(10);
    /**
     * The app cache holds up to 200 plan/app pairs and the time cache only 10 plan/millisecond
     * pairs; beyond that the least recently accessed entry is evicted.
     */
    private final static LinkedHashMap<String, Boolean> mAppMapCache  = createLruLinkedHashMap(200);

    /**
     * The key uses the exact millisecond, so two dates inside the same slot still occupy separate
     * cache entries.
     */
    public static boolean getIsTimeZeroRated(final IPersistentStore iPersistentStore, final PlanConfig oPlanConfig, final Date oDate) {
        boolean bZeroRated       = false;
        final String sCacheKey   = getKey(oPlanConfig.getId(), oDate.getTime());
        final Boolean bZeroRated2 = mTimeMapCache.get(sCacheKey);

        if (mTimeMapCache.get(sCacheKey) == null) {
            // Iterate through the plan's time slots and break as soon as the first match is identified
            for (ZeroRatedTimeSlot iPersistedTimeSlot : iPersistentStore.fetchAllZeroRatedTimeSlotsForPlanConfig(oPlanConfig)) {
                // The weekday becomes a one-bit mask by shifting 1 by getDayOfWeek minus one, e.g.
                // day 3 gives 4, and the time of day is passed in seconds since midnight, e.g.
                // 13:30 gives 48600.
                if (iPersistedTimeSlot.getIsInTimeSlot(1 << (TimeUtils.getDayOfWeek(oDate) - 1), TimeUtils.getMillisSinceMidnight(oDate) / 1000L, true)) {
                    bZeroRated = true;

                    break;
                }
            }
            // False results are cached too, so a time with no matching slot is not queried again
            // until evicted or cleared.
            mTimeMapCache.put(sCacheKey, bZeroRated);
        } else {
            // Use the cached value
            bZeroRated = bZeroRated2.booleanValue();
        }

        return bZeroRated;
    }

    public static boolean getIsAppZeroRated(final IPersistentStore iPersistentStore, final PlanConfig planConfig, final App app)
    {
        boolean bZeroRated        = false;
        // Keys join plan config id and app id with a colon, e.g. plan 7 and app 42 give 7:42; the
        // two caches are separate maps, so time keys cannot collide with these.
        final String sCacheKey    = getKey(planConfig.getId(), app.getId());
        final Boolean bZeroRated2 = mAppMapCache.get(sCacheKey);

        if (mAppMapCache.get(sCacheKey) == null) {
            // An app is zero-rated if there is an app rule for the app and plan config
            bZeroRated = (iPersistentStore.fetchZeroRatedAppRuleForAppAndPlanConfig(app, planConfig) != null);
            mAppMapCache.put(sCacheKey, bZeroRated);
        } else {
            // Use the cached value
            bZeroRated = bZeroRated2.booleanValue();
        }
        return bZeroRated;
    }

    /**
     * After this, every answer is recomputed from the store on its next request.
     */
    public static void clearCaches() {
        mAppMapCache.clear();
        mTimeMapCache.clear();
    }

    private static String getKey(final int nPlanConfigId, final long lObjectKey) {
        return String.format(Locale.ENGLISH, "%d:%d", nPlanConfigId, lObjectKey);
    }

    /**
     * With access order enabled each get moves its entry to the tail, and removeEldestEntry drops
     * the head once size exceeds nCacheSize, giving least-recently-used eviction; the capacity and
     * load factor size the table to hold about nCacheSize entries.
     */
    public static <K, V> LinkedHashMap<K, V> createLruLinkedHashMap(final int nCacheSize) {
        return new LinkedHashMap<K, V>((nCacheSize * 5/4), 0.8f, /*isAccessOrder*/ true) {
            @Override protected final boolean removeEldestEntry(final Map.Entry<K, V> entry) {
                return size() > nCacheSize;
            }
        };
    }

}
