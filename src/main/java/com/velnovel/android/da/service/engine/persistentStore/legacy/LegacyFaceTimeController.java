/*
 * Migrates FaceTime call records from the legacy face_time table into usage items, in the same way
 * as the app_stats migration but with call duration in place of byte counts. Windows are chosen by
 * end_time, and each row is converted by buildUsageItem using the caller's upgrade map. Rows that
 * fail to convert are dropped.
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
 * An implementation of the {@link LegacyBaseController} base class to process datapoints from the face_time table in the legacy store
 *
 */
public final class LegacyFaceTimeController extends LegacyBaseController {
	// CONSTANTS \\
	private static final String logTag = StringUtil.left("LegacyFaceTimeController", 23);

	// PUBLIC STATIC METHODS \\
	/**
	 * Returns the earliest start_time from the face_time table
	 * @param db
	 * The legacy database
	 * @return
	 * The earliest start_time from the face_time table
	 */
	public static long getEarliestTime(SQLiteDatabase db) {
		// As with app_stats, an empty table gives Long.MAX_VALUE.
		Date timestamp = queryDate(db, "SELECT MIN(start_time) as earliest FROM face_time", "earliest");
		return (timestamp != null) ? timestamp.getTime() : Long.MAX_VALUE;
	}

	/**
	 * The window is half-open on end_time, so a call is picked up in the window where it finished,
	 * even if it started in an earlier one. Errors are logged and the items gathered so far are
	 * returned.
	 */
	public static List<LegacyUsageItem> fetchUsage3(SQLiteDatabase db, long startDate, long endDate, Map<String, Integer> upgradeMap) {
		Cursor cursor = null;
		List<LegacyUsageItem> usageItems = new ArrayList<LegacyUsageItem>();

		try {
			cursor = db.rawQuery(
				String.format(
					"SELECT * FROM face_time WHERE end_time >= '%s' AND end_time < '%s'", 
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

		Log.format("<--> fetchUsage(startDate [%d], endDate [%d], records [%d])", startDate, endDate, usageItems.size());
		return usageItems;
	}

	// PRIVATE STATIC METHODS \\
	private static LegacyUsageItem buildUsageItem(Cursor cursor, Map<String, Integer> columnIndexes, Map<String, Integer> upgradeMap) {
		LegacyUsageItem legacyUsageItem = new LegacyUsageItem();

		try {
			int legacyOperatorId = (!cursor.isNull(columnIndexes.get("operator_id"))) ?
				cursor.getInt(columnIndexes.get("operator_id")) : -1;

			// The location comes from start_loc_id, and only if that column exists and is not
			// null; otherwise -1 is looked up.
			int locationId = (columnIndexes.containsKey("start_loc_id") && (!cursor.isNull(columnIndexes.get("start_loc_id")))) ?
				cursor.getInt(columnIndexes.get("start_loc_id")) : -1;

			int legacyAppVersionId = (!cursor.isNull(columnIndexes.get("package_id"))) ?
				cursor.getInt(columnIndexes.get("package_id")) : -1;

			// Plan and network ids are resolved the same way as for app_stats; no wifi network or
			// radio technology is set for calls.
			Integer legacyPlanId = upgradeMap.get(English.format("%s|%d", "operator_id_legacy_plan_id", legacyOperatorId));
			Integer upgradedPlanId = (legacyPlanId == null) ? null : upgradeMap.get(English.format("%s|%d", "plan_id", legacyPlanId));
			Integer mobileNetworkId = upgradeMap.get(English.format("%s|%d", "operator_id_mobile_network_id", legacyOperatorId));
			Integer upgradedLocationId = upgradeMap.get(English.format("%s|%d", "location_id", locationId));
			Integer upgradedAppVersionId = upgradeMap.get(English.format("%s|%d", "package_id", legacyAppVersionId));

			Date startTime = parseTimestamp(cursor.getString(columnIndexes.get("start_time")));
			Date endTime = parseTimestamp(cursor.getString(columnIndexes.get("end_time")));

			legacyUsageItem.usageCategory = UsageCategoryEnum.FaceTime.ordinal();
			// The item's timestamp is the call start, even though the window was chosen by end
			// time.
			legacyUsageItem.timestamp = parseTimestamp(cursor.getString(columnIndexes.get("start_time"))).getTime();
			legacyUsageItem.timeZoneOffset = cursor.getInt(columnIndexes.get("gmt_offset"));
			// Usage is the call length in milliseconds; for example, a start of 10:00:00 and an
			// end of 10:02:30 give 150000, and egress is always zero. A null start or end throws
			// here and drops the row, while an unparseable one is taken as the current time.
			legacyUsageItem.ingressUsage = endTime.getTime() - startTime.getTime();
			legacyUsageItem.egressUsage = 0L;
			legacyUsageItem.planConfigId = upgradedPlanId;
			legacyUsageItem.appVersionId = upgradedAppVersionId;
			legacyUsageItem.locationId = upgradedLocationId;
			legacyUsageItem.mobileNetworkId = mobileNetworkId;
			
			return legacyUsageItem;
		} catch (Exception exp) {
			Log.e(logTag, Log.format("Error [%s]", exp.getMessage()));
			return null;
		}
	}
}
