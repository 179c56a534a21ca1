package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.Carrier;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;

import java.util.List;

/**
 * ICarrier defines native accessor methods in the PersistentStore for the Carrier entity
 *
 */
public interface ICarrier {
	
	/* Carriers */
	public boolean createCarrier (Carrier carrier);
	public boolean updateCarrier (Carrier carrier);
	/**
	 * Carriers are fetched per mobile subscriber, and this interface offers no delete.
	 */
	public List<Carrier> fetchCarriersForMobileSubscriber (MobileSubscriber mobileSubscriber);
	
}
