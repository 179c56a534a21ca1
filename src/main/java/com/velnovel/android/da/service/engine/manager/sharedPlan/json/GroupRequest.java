/*
 * Single request body shared by every group operation: each build method in GroupHandler fills
 * only the fields its operation needs, and Gson by default omits the null ones.
 * use_relative_quotas is a primitive, so it is always written, false unless set. plan_config holds
 * a PlanConfig2 already serialized to a JSON string, and device_quotas maps server device ids to
 * quotas.
 */
package com.velnovel.android.da.service.engine.manager.sharedPlan.json;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@SuppressWarnings("unused")
public final class GroupRequest {
	
	@SerializedName("group_id")
	public String mGroupId								= null;
	
	@SerializedName("admin_password")
	public String mAdminPassword						= null;
		
	@SerializedName("user_display_name")
	public String mUserDisplayName						= null;
	
	@SerializedName("device_id")
	public String mDeviceId							= null;
	
	@SerializedName("sim_id")
	public String mSimId								= null;
	
	@SerializedName("device_display_name")
	public String mDeviceDisplayName					= null;
	
	@SerializedName("plan_config")
	public String mPlanConfig							= null;
	
	@SerializedName("new_admin_password")
	public String mNewAdminPassword					= null;
	
	@SerializedName("group_pin")
	public String mGroupPin							= null;
	
	@SerializedName("pin_operation")
	public String mPinOperation						= null;
	
	@SerializedName("last_modified")
	public String mLastModified						= null;
	
	@SerializedName("use_relative_quotas")
	public boolean mUseRelativeQuotas					= false;
	
	@SerializedName("device_quotas")
	public Map<String, Long> mDeviceQuotas				= null;
	
	/**
	 * The text leaves out the pin operation, last-modified value, quota flag and device quotas.
	 */
	@Override
    public final String toString() {
    	return "GroupRequest" + "{" +
    			"mGroupId='" + mGroupId + '\'' +
    			", mAdminPassword='" + mAdminPassword + '\'' +
    			", mUserDisplayName='" + mUserDisplayName + '\'' +
    			", mDeviceId='" + mDeviceId + '\'' +
    			", mSimId='" + mSimId + '\'' +
    			", mDeviceDisplayName='" + mDeviceDisplayName + '\'' +
    			", mPlanConfig='" + mPlanConfig + '\'' +
    			", mNewAdminPassword='" + mNewAdminPassword + '\'' +
    			", mGroupPin='" + mGroupPin + '\'' +
    		'}';
    }
	
}
