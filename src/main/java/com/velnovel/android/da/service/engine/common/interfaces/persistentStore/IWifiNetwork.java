/*
 * Declares storage operations for Wi-Fi network records: creating and updating a network, looking
 * one up by BSSID, by SSID or by both together, and listing either all networks or those in a
 * reporting date range.
 */
package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.WifiNetwork;
import com.velnovel.android.da.service.engine.persistentStore.entities.UpgradeMapping;
import com.velnovel.android.da.service.engine.persistentStore.legacy.UpgradeMappingHolder;

import java.util.Date;
import java.util.List;

public interface IWifiNetwork {	
	public boolean createWifiNetwork(WifiNetwork oWifiNetwork);
	public boolean updateWifiNetwork(WifiNetwork oWifiNetwork);
	public WifiNetwork fetchWifiNetworkByBssid(String sBssid);
	public WifiNetwork fetchWifiNetworkBySsid(String sSsid);
	/* This method leverages both the SSID and BSSID together. */
	public WifiNetwork fetchWifiNetworkByBssidAndSsid(String sBssid, String sSsid);
	public List<WifiNetwork> fetchAllWifiNetworks();
	public List<WifiNetwork> fetchAllWifiNetworksForReporting(Date oStartDate, Date oEndDate);
	/**
	 * Unlike the other mutators, this returns a list of UpgradeMapping built from the legacy
	 * holders rather than a success flag.
	 */
	List<UpgradeMapping> importLegacyWifiData(final List<UpgradeMappingHolder> legacyWifi);
}
