package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.ScreenSession;

import java.util.List;

/**
 * IScreenSession defines native accessor methods in the PersistentStore for the Screen Session entity
 *
 */
public interface IScreenSession {

	public boolean createScreenSession (ScreenSession screenSession);
	public boolean updateScreenSession (ScreenSession screenSession);
	/**
	 * Takes a single lower bound with no upper bound on the time.
	 */
	public List<ScreenSession> fetchScreenSessionsOnOrAfter (long timestamp);
	
}
