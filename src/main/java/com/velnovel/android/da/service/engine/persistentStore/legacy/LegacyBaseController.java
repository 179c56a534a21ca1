/*
 * Holds the cursor and value helpers that the legacy controllers share. Column names are resolved
 * to indexes once per cursor, legacy text timestamps are read as UTC, legacy ids become the
 * "type|legacyId" keys the controllers later look up, and single dates are read from one-row
 * queries.
 */
package com.velnovel.android.da.service.engine.persistentStore.legacy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Base class of the legacy store controllers. Contains common methods for parsing and traversing data
 *
 */
public abstract class LegacyBaseController {
	// CONSTANTS \\
	private static final String logTag = StringUtil.left("LegacyBaseController", 23);

	// PROTECTED STATIC METHODS \\
	protected static Map<String, Integer> mapColumnIndexes(Cursor cursor) {
		// Built once per cursor, so each row reads its columns through this name-to-index map
		// instead of calling getColumnIndex again.
		Map<String, Integer> columnIndexes = new HashMap<String, Integer>();

		for (String columnName : cursor.getColumnNames()) {
			columnIndexes.put(columnName, cursor.getColumnIndex(columnName));
		}

		return columnIndexes;
	}

	/**
	 * Returns null for null input and the current time when the text does not parse. The text is
	 * read as UTC whatever the device time zone.
	 */
	protected static Date parseTimestamp(String timestamp) {
		Date date = null;
		if (timestamp != null) {
			try {
				final TimeZone UTC = TimeZone.getTimeZone("UTC");
				final DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				fmt.setTimeZone(UTC);
				date = fmt.parse(timestamp);
			} catch (ParseException e) {
				date = new Date();
			}
		}

		return date;
	}

	protected static UpgradeMapping buildUpgradeMapping(Cursor cursor, Map<String, Integer> columnIndexes, String idType,
			String legacyIdColumn, String upgradedIdColumn) {
		UpgradeMapping upgradeMapping = new UpgradeMapping();
		// The key joins the id type and the legacy id with a bar; for example, type "wifi_id" and
		// legacy id 7 give "wifi_id|7", matching the keys the controllers build.
		upgradeMapping.legacyKey = English.format("%s|%d", idType, cursor.getInt(columnIndexes.get(legacyIdColumn)));

		// With no upgraded column, the mapping carries only its key.
		if (upgradedIdColumn != null) {
			upgradeMapping.mappedId = cursor.getInt(columnIndexes.get(upgradedIdColumn));
		}

		return upgradeMapping;
	}

	protected static MobileNetwork readMobileNetwork(Cursor cursor, Map<String, Integer> columnIndexes, String mccColumnName, String mncColumnName) {
		MobileNetwork mobileNetwork = null;
		final int MCC_COLUMN_INDEX = columnIndexes.get(mccColumnName);
		final int MNC_COLUMN_INDEX = columnIndexes.get(mncColumnName);
		final int MCC = (!cursor.isNull(MCC_COLUMN_INDEX)) ? cursor.getInt(MCC_COLUMN_INDEX) : -1, 
				  MNC = (!cursor.isNull(MNC_COLUMN_INDEX)) ? cursor.getInt(MNC_COLUMN_INDEX) : -1;
		// No network is returned when MCC is null or not positive. Codes are zero-padded to three
		// digits, so MCC 42 and MNC 5 give "042" and "005"; a null or negative MNC is stored as
		// "-01".
		if (MCC > 0) {
			mobileNetwork = new MobileNetwork();
			mobileNetwork.setMcc(English.format("%03d", MCC));
			if (MNC >= 0) {
				mobileNetwork.setMnc(English.format("%03d", MNC));
			} else {
				mobileNetwork.setMnc("-01");
			}
		}

		return mobileNetwork;
	}

	/**
	 * Reads only the first row. Null comes back when there are no rows, when the value is null, or
	 * when the query fails, in which case the failure is logged.
	 */
	protected static Date queryDate(SQLiteDatabase db, String sql, String columnName) {
		Cursor cursor = null;
		Date timestamp = null;
		try {
			cursor = db.rawQuery(sql, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				Map<String, Integer> columnIndexes = mapColumnIndexes(cursor);
				timestamp = parseTimestamp(cursor.getString(columnIndexes.get(columnName)));
			}
		} catch (Exception exp) {
			Log.e(logTag, exp.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return timestamp;
	}
}
