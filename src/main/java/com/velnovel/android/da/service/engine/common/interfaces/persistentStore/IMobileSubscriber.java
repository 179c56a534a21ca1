package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;

import java.util.List;

/**
 * IMobileSubscriber defines native accessor methods in the PersistentStore for the Mobile Subscriber entity
 *
 */
public interface IMobileSubscriber {
	
	/* Mobile Subscribers */
	public boolean createMobileSubscriber (MobileSubscriber mobileSubscriber, boolean isCurrentMobileSubscriber);
	/**
	 * Only create takes the flag that marks a subscriber as current, so update cannot change that
	 * status.
	 */
	public boolean updateMobileSubscriber (MobileSubscriber mobileSubscriber);
	/**
	 * Subscribers are keyed by a subscriber id string.
	 */
	public MobileSubscriber fetchMobileSubscriber(String subscriberId);
	public List<MobileSubscriber> fetchAllMobileSubscribers();
	
}
