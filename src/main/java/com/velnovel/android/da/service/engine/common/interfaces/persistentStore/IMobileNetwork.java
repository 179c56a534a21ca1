package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.MobileNetwork;

import java.util.List;

/**
 * IMobileNetwork defines native accessor methods in the PersistentStore for the Mobile Network entity
 *
 */
public interface IMobileNetwork {
	
	/* Mobile Networks */
	
	/**
	 * Persists a mobile network 
	 * 
	 * @param mobileNetwork
	 * @return : true if creation succeeded, false otherwise
	 */
	public boolean createMobileNetwork (MobileNetwork mobileNetwork);
	

	/**
	 * Updates a mobile network 
	 * 
	 * @param mobileNetwork
	 * @return : true if update succeeded, false otherwise
	 */
	public boolean updateMobileNetwork (MobileNetwork mobileNetwork);
	
	
	/**
	 * Fetches a mobile network for a MCC + MNC combination 
	 * 
	 * @param mcc
	 * @param mnc
	 * @return MobileNetwork object
	 */
	public MobileNetwork fetchMobileNetworkByMccMnc (String mcc, String mnc);
	

	/**
	 * Fetches all mobile networks 
	 * 
	 * @return List<MobileNetwork> object
	 */
	public List<MobileNetwork> fetchAllMobileNetworks ();
	
}
