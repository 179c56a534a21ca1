package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AppVersion;

import java.util.Date;
import java.util.List;

/**
 * IAppVersion defines native accessor methods in the PersistentStore for the App Version entity
 *
 */
public interface IAppVersion {
	
	
	/**
	 * Create an app version
	 *
	 */
	public boolean createAppVersion (AppVersion appVersion);
	
	/**
	 * Fetch AppVersion object for the respective packageName
	 * 
	 * @returns AppVersion
	 * 	appVersion for package name specified
	 */
	public AppVersion fetchAppVersionForPackageName(String packageName);
	
	/**
	 * Fetch all AppVersion objects currently found in persistent store
	 * 
	 * @returns List<AppVersion>
	 * 	List of app versions from the persistent store
	 */
	public List<AppVersion> fetchAllAppVersions();
	
	/**
	 * Fetch a list of AppVersion objects that
	 * are ready for reporting
	 */
	public List<AppVersion> fetchAllAppVersionsForReporting (Date startDate, Date endDate);
	
	/**
	 * Fetch all distinct AppVersion objects
	 */
	public List<AppVersion> fetchAllDistinctAppVersions();
	
	/**
	 * Fetch the latest versions of all apps
	 */
	public List<AppVersion> fetchLatestVersionsForAllApps();
	
}
