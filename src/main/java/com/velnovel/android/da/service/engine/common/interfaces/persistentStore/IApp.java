package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.App;

import java.util.List;

/**
 * IApp defines native accessor methods in the PersistentStore for the App entity
 *
 */
public interface IApp {
	
	
	/**
	 * Create an app
	 *
	 */
	public boolean createApp (App app);
	
	/**
	 * Update an app
	 */
	public boolean updateApp (App app);
	
	/**
	 * Fetch an App using the specified packageName
	 * 
	 * @param packageName
	 * 	The packageName for the respective app
	 */
	public App fetchAppByPackageName(String packageName);
	
	/**
	 * Fetch all apps
	 */
	public List<App> fetchAllApps();	
	
	/**
	 * Fetch all reportable apps
	 * 
	 * @returns List<App>
	 * 	List containing reportable apps ordered 
	 *  by package name
	 */
	public List<App> fetchAllReportableAppsSortedByPackageName();

}
