package com.velnovel.android.da.service.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.utilities.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers that controllers use to turn cursor rows into entities and to convert timestamps.
 * Stored timestamps are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public abstract class BaseController {
	
	private static final String TAG = "BaseController";
	
	private static final String APP_NAME = "app_name";
	private static final String APP_BUNDLE_ID = "uid";
	private static final String APP_PACKAGE = "app_package";
	private static final String APP_VERSION = "app_version";
	
	private static final String UTC = "UTC";

	/**
	 * Populates an array of strings that comprise the selection arguments.
	 * 
	 * @param selectionArgs parameters that comprise the selection arguments
	 * @return array of strings (same content as input)
	 */
	protected static String[] populateSelectionArguments(final String... selectionArgs) {
        
		// Copies into a new array, so changing the result does not touch the caller's arguments.
		// No arguments give an empty array.
		final List<String> selectionArgsList = new ArrayList<String>();
        for(String iSelectionArg : selectionArgs) {
            selectionArgsList.add(iSelectionArg);
        }
        
        String[] retValue = new String[selectionArgsList.size()];
        retValue = selectionArgsList.toArray(retValue);
        return retValue;
    }
	
	/**
	 * Reads column IDs from a cursor and stores the column name-column index
     * information in a map. This eliminates the retrieval of column indexes
     * from a cursor using the <code>getColumnIndex</code> method.
     * 
     * @param columnIndexCursor    The populated cursor
	 * @return a map object with column name-index info.
	 */
	protected static Map<String, Integer> getColumnIndexes(final Cursor columnIndexCursor) {
		
		final Map<String, Integer> cursorColumnIndexMap = new HashMap<String, Integer>();
		
		// iterate through column indexes 
		for(String columnName : columnIndexCursor.getColumnNames()) {
		
			final int columnIndex = columnIndexCursor.getColumnIndex(columnName);
			cursorColumnIndexMap.put(columnName, columnIndex);
		}
		
		return cursorColumnIndexMap;
	}
	
	/**
	 * This method converts a field from a database row into a <code>Date</code> object.
	 * 
	 * @param sqliteDateText  The SQLite representation of the date. Conforming pattern is "yyyy-MM-dd HH:mm:ss".
	 * @return                The representation of the date object. If parsing fails, return new <code>Date</code>
	 *                        object.
	 */
	protected static Date getDate(final String sqliteDateText) {
		
		// A null input returns null. Unparsable text returns the current time, so a malformed
		// value reads as the moment of parsing.
		Date retValue = null;
		if(sqliteDateText != null) {
			
			try {

				// A formatter is created per call because SimpleDateFormat is not thread-safe. UTC
				// matches getSqlTimestamp, so "1970-01-01 00:00:00" parses back to 0 ms.
				final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				dateFormatter.setTimeZone(TimeZone.getTimeZone(UTC));
				retValue = dateFormatter.parse(sqliteDateText);
			}
			catch (ParseException e) {
				retValue = new Date();
			}
		}
		return retValue;
	}
	
	/**
	 * Returns the <code>Boolean</code> representation of a <code>String</code> object.
	 * 
	 * @param booleanString    The string to parse into a boolean.
	 * @return                 The interpreted boolean value.
	 */
	protected static boolean getBoolean(final String booleanString) {
		// Only "true", in any letter case, gives true; null, "1" and "yes" give false.
		return (Boolean.parseBoolean(booleanString));
	}

	/**
	 * This method converts the time in milliseconds into a string using the pattern "yyyy-MM-dd HH:mm:ss". 
	 * 
	 * @param timeInMillis  the time expressed in milliseconds.
	 * @return              The string representation of the time in the desired pattern.
	 */
	protected static String getSqlTimestamp(final long timeInMillis) {
		
		String sqlTimestamp;
		
		final Date timestamp = new Date(timeInMillis);
		// Example: 0 ms formats as "1970-01-01 00:00:00" whatever the device time zone is.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone(UTC));
		
		sqlTimestamp = dateFormat.format(timestamp);
		
		return sqlTimestamp;
	}
	
	/**
	 * This predicate determines whether a start and end date represent a standard bucket.
	 * 
	 * @param atStartAndEndInclusiveMs  The start time.
	 * @param atStartAndEndExclusiveMs  The end time.
	 * @param intervalType  			Unit of measurement for interval period.
	 * @param intervalCount 			Number of interval period units.
	 * @return 							<code>true</code> if they represent a standard bucket in light of the
	 *                     				specified interval type and count, <code>false</code> otherwise.
	 */
    protected static boolean getIsSimpleBucket(long atStartAndEndInclusiveMs, long atStartAndEndExclusiveMs, IntervalTypeEnum intervalType, int intervalCount) {

    	// The match must be exact. Daily with count 2 needs exactly 172,800,000 ms, so a local day
    	// shortened or lengthened by a clock change does not match.
    	boolean retValue = false;
    	
    	// duration of the bucket
    	long bucketDuration = atStartAndEndExclusiveMs - atStartAndEndInclusiveMs;
    
    	// duration for the standard bucket
    	long standardBucketDuration = 0;
	
    	// Interval types not listed keep a standard duration of 0, so only a zero-length bucket
    	// matches.
    	switch (intervalType) {
	
    		case Hourly:
    			standardBucketDuration = (intervalCount * DateUtils.HOUR_IN_MILLIS);
    			break;
	
    		case Daily:
    			standardBucketDuration = (intervalCount * DateUtils.DAY_IN_MILLIS);
    			break;
	
    		case Weekly:
    			standardBucketDuration = (intervalCount * DateUtils.WEEK_IN_MILLIS);
    			break;
	
    		// Monthly adds the length of each month from the start month on, count months, using the
    		// default time zone. A 28-day start month with count 2 followed by a 31-day month gives 59 days.
    		case Monthly:
    		
    			// calendar to extract number of days in the month
    			Calendar calendar = Calendar.getInstance();
    			calendar.setTimeInMillis(atStartAndEndInclusiveMs); 
    			
    			// add maximum for each month
    			for(int i = 0; i < intervalCount; i++) {
    				standardBucketDuration += (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) * DateUtils.DAY_IN_MILLIS);
    				calendar.add(Calendar.MONTH, 1);
    			}
    			
    			break;
    	}
    
    	// determine whether start and end date represent a standard bucket
    	if(bucketDuration == standardBucketDuration) {
    		retValue = true;
    	}
    	
    	return retValue;
    }
    
    /**
     * This method returns the duration of the standard bucket size (excluding monthly grouping). 
     * 
     * @param intervalType  Unit of measurement for interval period.
     * @param intervalCount Number of units for interval period.
     * @return              The duration of the standard bucket in milliseconds.
     */
    protected static long getGroupingDuration(IntervalTypeEnum intervalType, int intervalCount) {

    	// Monthly and other unlisted types return 0. Weekly with count 1 gives 604,800,000 ms.
    	long groupingDuration = 0;
    	
    	switch (intervalType) {
	
    		case Hourly:
    			groupingDuration = (intervalCount * DateUtils.HOUR_IN_MILLIS);
    			break;
	
    		case Daily:
    			groupingDuration = (intervalCount * DateUtils.DAY_IN_MILLIS);
    			break;
	
    		case Weekly:
    			groupingDuration = (intervalCount * DateUtils.WEEK_IN_MILLIS);
    			break;
		
    		default:
    			break;
    	}
    	
    	return groupingDuration;
    }
    
	/**
     * This method returns the UID of the app of a usage record. Apps that are
     * displayed as OS services report the OS services UID.
     * 
     * @param usageRecord     The usage record whose identifier requires potential override.
     * @return                The UID application identifier.
     */
    protected static int getUidForRecord(Usage usageRecord) {
    
    	// declare working variable for UID of record; presume application Android identifier
    	int uid;
    	
    	// extract application UID
    	uid = usageRecord.getAppVersion().getApp().getUid();
    
    	// conditionally override UID identifier
    	if(KnownApps.shouldAppBeDisplayedAsOSServices(uid)) {
    		// This must be the same UID fromAppRow assigns, so usage and app rows for OS services
    		// group under one entry.
    		uid = 21004;
    	}
    	
    	return uid;
    }
    
	/**
	 * The locale ID of the last known localized display string.
	 */
	private static String sLastKnownLocaleName = null;
	
	/**
	 * The last known localized display string for OS services.
	 */
	private static String sLocalizedOSServicesDisplayName = null;

	/**
	 * Retrieves and caches the localized displayed name for the OS services if the default locale has changed.
	 * 
	 * @param localizationContext  The context for retrieving the localized string. Typically the service context.
	 */
	protected static synchronized void updateLocalizedOSServicesDisplayName(final Context localizationContext) {
		
        // The name is reloaded only when the default locale changes or nothing is cached yet. Both
        // synchronized methods share the class lock.
        String currentLocaleName = Locale.getDefault().toString();
        if((sLocalizedOSServicesDisplayName == null) || (!currentLocaleName.equals(sLastKnownLocaleName)) ) {

        	// try the "AppName_OSServices" resource first
        	sLocalizedOSServicesDisplayName = ResourceUtil.getStringResourceByName(localizationContext, "AppName_OSServices");

        	// if resource load fails, try the "os_services" resource
        	if(sLocalizedOSServicesDisplayName == null) {
        		sLocalizedOSServicesDisplayName = ResourceUtil.getStringResourceByName(localizationContext, "os_services");
        	}
        	
        	// if both load attempts fail then use the default string
        	if(sLocalizedOSServicesDisplayName == null) {
        		// This is the same literal the getter returns before any name is cached.
        		sLocalizedOSServicesDisplayName = "OS Services";
        	}
        	
        	sLastKnownLocaleName = currentLocaleName;
        }
	}
	
	/**
	 * Returns the localized OS services name, or the default one if none is cached.
	 * 
	 * @return OS services name.
	 */
	private static synchronized String getLocalizedOSServicesDisplayName() {

		String localizedOSServicesName;
		
		// Before the first update call, the unlocalized default is returned.
		if(sLocalizedOSServicesDisplayName == null) {
			localizedOSServicesName = "OS Services";
		}
		else {
			localizedOSServicesName = sLocalizedOSServicesDisplayName;
		}
		
		return localizedOSServicesName;
	}
	
	/**
	 * This method builds an app object from a row of the app table.
	 * <p>
	 * Apps that should be displayed as OS services are reported with the
	 * OS services UID, package name and localized display name.
	 * </p>
	 * 
	 * @param appCursor         A cursor pointing to a row in the app table. 
	 * @param columnIndexesMap	Mapping of column names to column IDs in the cursor.
	 * @return					An app with populated information.
	 */
	private static App fromAppRow(final Cursor appCursor, final Map<String, Integer> columnIndexesMap) {
		
		// build new app object 
		final App appToReturn = new App();

		// process the columns
		final int appId = appCursor.getInt(columnIndexesMap.get(APP_BUNDLE_ID));
		// OS service apps share one UID and a fixed package name so they merge into one entry.
		// Their app_name and app_package columns are not read.
		if(KnownApps.shouldAppBeDisplayedAsOSServices(appId)) { 
			appToReturn.setUid(21004);
			appToReturn.setPackageName("OS Services"); 
			appToReturn.setDisplayName(getLocalizedOSServicesDisplayName()); 
		}
		else {
			appToReturn.setUid(appId);
			// The map must contain the uid, app_package, app_name and app_version columns. A
			// missing key unboxes null and throws NullPointerException.
			appToReturn.setPackageName(appCursor.getString(columnIndexesMap.get(APP_PACKAGE)));
			appToReturn.setDisplayName(appCursor.getString(columnIndexesMap.get(APP_NAME)));
		}
		
		return appToReturn;
	}

	/**
	 * This method builds an app version object from a row of the app table.
	 * 
	 * @param appVersionCursor  A cursor pointing to a row in the app table. 
	 * @param columnIndexesMap	Mapping of column names to column IDs in the cursor.
	 * @return					An app version with populated information.
	 */
	protected static AppVersion fromAppVersionRow(final Cursor appVersionCursor, final Map<String, Integer> columnIndexesMap) {

		// build new app version object 
		final AppVersion appVersionToReturn = new AppVersion();
		
		// populate app
	    App App = fromAppRow(appVersionCursor, columnIndexesMap);
		appVersionToReturn.setApp(App);
		
		// populate app version
		final String appVersionString = appVersionCursor.getString(columnIndexesMap.get(APP_VERSION));
		appVersionToReturn.setVersionString(appVersionString);
		
		return appVersionToReturn;
	}
}
