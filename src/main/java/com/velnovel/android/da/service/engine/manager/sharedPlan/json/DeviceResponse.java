/*
 * Gson form of one device in a user's devices map; the server device id is the map key, and
 * last_update is text read with the yyyyMMddHHmmss mask.
 */
package com.velnovel.android.da.service.engine.manager.sharedPlan.json;

import com.google.gson.annotations.SerializedName;

public final class DeviceResponse {

	@SerializedName("device_display_name")
	public String mDeviceDisplayName	= null;
	
	@SerializedName("device_quota")
	public long mDeviceQuota			= 0;
	
	@SerializedName("last_update")
	public String mLastUpdate			= null;
	
	@Override
	public final String toString() {
		return "DeviceResponse" + "{" +
				"mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
				", mDeviceQuota=" + mDeviceQuota +
				", mLastUpdate='" + mLastUpdate + '\'' +
				'}';
	}
	
	
}
