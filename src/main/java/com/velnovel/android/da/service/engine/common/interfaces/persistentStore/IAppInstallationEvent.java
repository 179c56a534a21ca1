package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;

import java.util.List;

/**
 * IAppInstallationEvent defines native accessor methods in the PersistentStore for the App Installation entity
 *
 */
public interface IAppInstallationEvent {
	
	
	/**
	 * Create an app installation event
	 *
	 */
	public boolean createAppInstallationEvent (AppInstallationEvent event);
	
	/**
	 * Deletion takes the whole event entity rather than an id.
	 */
	public boolean deleteAppInstallationEvent (AppInstallationEvent event);
	
	/**
	 * Fetch a list of App Installation Events that are ready for reporting
	 * 
	 * @param startTime start time
	 * 	@param endTime end time
	 */
	public List<AppInstallationEvent> fetchAppInstallationEventsForReporting (long startTime, long endTime);
	
	/**
	 * Fetch the App Installation Event that occurred on or before the model date
	 * provided for best matching appVersion
	 * 
	 * @param endTime model date provided for matching best appInstallationEvent
	 * @param appVersion appVersion provided for best appInstallationEvent
	 */
	public AppInstallationEvent fetchInstallationEventOnOrBefore (long endTime, AppVersion appVersion);
	
	/**
	 * The cutoff is a long, like the other times here, while IAppVersion passes Date objects for
	 * its reporting range.
	 */
	public List<AppInstallationEvent> fetchFirstAppInstallationEventsForAllAppsPriorToDate(long date);
}
