/*
 * Migrates data usage datapoints from the legacy app_stats table. getEarliestTime finds where the
 * legacy data begins, and fetchUsage2 reads one time window at a time, converting each row with
 * buildUsageItem. Legacy operator, location, package and wifi ids are translated to new ids
 * through a caller-supplied upgrade map whose keys have the form "type|legacyId". A row whose
 * conversion fails is dropped rather than aborting the batch.
 */
package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.persistentStore.entities.LegacyUsageItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the {@link LegacyBaseController} base class to process datapoints from the app_stats table in the legacy store
 *
 */
public final class LegacyAppStatsController extends LegacyBaseController {
	// CONSTANTS \\
	private static final String logTag = StringUtil.left("LegacyAppStatsController", 23);

	// PUBLIC STATIC METHODS \\
	/**
	 * Returns the earliest start_time from the app_stats table
	 * @param db
	 * The legacy database
	 * @return
	 * The earliest start_time from the app_stats table
	 */
	public static long getEarliestTime(SQLiteDatabase db) {
		// MIN over an empty table still returns one row holding NULL, which queryDate turns into
		// null. So an empty or unreadable table reports Long.MAX_VALUE, which is later than any
		// real start.
		Date timestamp = queryDate(db, "SELECT MIN(start_time) as earliest FROM app_stats", "earliest");
		return (timestamp != null) ? timestamp.getTime() : Long.MAX_VALUE;
	}

	/**
	 * The window is half-open on start_time: a row at exactly startDate is included, and one at
	 * endDate is left for the next call, so back-to-back windows do not count a row twice. Errors
	 * are logged and the rows gathered so far are returned.
	 */
	public static List<LegacyUsageItem> fetchUsage2(SQLiteDatabase db, long startDate, long endDate, Map<String, Integer> upgradeMap) {
		Cursor cursor = null;
		List<LegacyUsageItem> usageItems = new ArrayList<LegacyUsageItem>();

		try {
			cursor = db.rawQuery(
				String.format(
					"SELECT * FROM app_stats WHERE start_time >= '%s' AND start_time < '%s'", 
					TimeUtils.getSqlTimestamp(new Date(startDate)),
					TimeUtils.getSqlTimestamp(new Date(endDate))), 
				null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				Map<String, Integer> columnIndexes = mapColumnIndexes(cursor);

				do {
					LegacyUsageItem legacyUsageItem = buildUsageItem(cursor, columnIndexes, upgradeMap);
					if (legacyUsageItem != null) {
						usageItems.add(legacyUsageItem);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception exp) {
			Log.e(logTag, exp.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.d(logTag, Log.format("<--> fetchUsage(startDate [%d], endDate [%d], records [%d])", startDate, endDate, usageItems.size()));
		return usageItems;
	}

	// PRIVATE STATIC METHODS \\
	private static LegacyUsageItem buildUsageItem(Cursor cursor, Map<String, Integer> columnIndexes, Map<String, Integer> upgradeMap) {
		LegacyUsageItem legacyUsageItem = new LegacyUsageItem();

		try {
			// Null legacy ids become -1, so the lookups below ask for keys such as "wifi_id|-1";
			// when the map has no such key, the upgraded id stays null.
			int legacyOperatorId = (!cursor.isNull(columnIndexes.get("operator_id"))) ?
				cursor.getInt(columnIndexes.get("operator_id")) : -1;

			// location_id is also checked for presence, so a table without that column still
			// converts, with no location.
			int locationId = (columnIndexes.containsKey("location_id") && (!cursor.isNull(columnIndexes.get("location_id")))) ?
				cursor.getInt(columnIndexes.get("location_id")) : -1;

			int radioAccessTechnologyId = cursor.getInt(columnIndexes.get("net_type_id"));

			int legacyAppVersionId = (!cursor.isNull(columnIndexes.get("package_id"))) ?
				cursor.getInt(columnIndexes.get("package_id")) : -1;

			int legacyWifiId = (!cursor.isNull(columnIndexes.get("wifi_id"))) ?
				cursor.getInt(columnIndexes.get("wifi_id")) : -1;

			// The plan id takes two hops: operator id to legacy plan id, then legacy plan id to
			// the new plan id. If the first hop misses, the second is skipped and the plan stays
			// null.
			Integer legacyPlanId = upgradeMap.get(English.format("%s|%d", "operator_id_legacy_plan_id", legacyOperatorId));
			Integer planId = (legacyPlanId == null) ? null : upgradeMap.get(English.format("%s|%d", "plan_id", legacyPlanId));
			Integer mobileNetworkId = upgradeMap.get(English.format("%s|%d", "operator_id_mobile_network_id", legacyOperatorId));
			Integer wifiNetworkId = upgradeMap.get(English.format("%s|%d", "wifi_id", legacyWifiId));
			Integer appVersionId = upgradeMap.get(English.format("%s|%d", "package_id", legacyAppVersionId));
			Integer upgradedLocationId = upgradeMap.get(English.format("%s|%d", "location_id", locationId));

			legacyUsageItem.usageCategory = UsageCategoryEnum.Data.ordinal();
			// A null start_time makes parseTimestamp return null, so getTime throws here; the
			// catch below turns that into a null item, which fetchUsage2 skips.
			legacyUsageItem.timestamp = parseTimestamp(cursor.getString(columnIndexes.get("start_time"))).getTime();
			legacyUsageItem.timeZoneOffset = cursor.getInt(columnIndexes.get("gmt_offset"));
			legacyUsageItem.ingressUsage = cursor.getLong(columnIndexes.get("bytes_dl"));
			legacyUsageItem.egressUsage = cursor.getLong(columnIndexes.get("bytes_ul"));
			legacyUsageItem.radioAccessTechnology = radioAccessTechnologyId;
			legacyUsageItem.planConfigId = planId;
			legacyUsageItem.appVersionId = appVersionId;
			legacyUsageItem.locationId = upgradedLocationId;
			legacyUsageItem.mobileNetworkId = mobileNetworkId;
			legacyUsageItem.wifiNetworkId = wifiNetworkId;
			
			return legacyUsageItem;
		} catch (Exception exp) {
			Log.e(logTag, Log.format("Error [%s]", exp.getMessage()));
			return null;
		}
	}
}
