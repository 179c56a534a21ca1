/*
 * One group member in a reply; devices is keyed by server device id, and BaseHandler stores the
 * user before each device linked to it.
 */
package com.velnovel.android.da.service.engine.manager.sharedPlan.json;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class UserResponse {
	
	@SerializedName("user_id")
	public String mUserId							= null;
	
	@SerializedName("user_display_name")
	public String mUserDisplayName					= null;
	
	@SerializedName("devices")
	public Map<String, DeviceResponse> mDevices	= null;
	
	@Override
	public final String toString() {
		return "UserResponse" + "{" +
				"mUserId='" + mUserId + '\'' +
				", mUserDisplayName='" + mUserDisplayName + '\'' +
				", mDevices=" + mDevices +
				'}';
	}
	
}
