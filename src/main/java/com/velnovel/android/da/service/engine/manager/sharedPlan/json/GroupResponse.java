/*
 * Group details reply as Gson maps it. plan_config arrives as a string that GroupDetailsParser
 * decodes again, either as a list of PlanConfig2 or as a single one, and users lists each member
 * with their devices. is_password_valid becomes the local group-owner flag, and
 * use_relative_quotas chooses the relative or absolute quota type.
 */
package com.velnovel.android.da.service.engine.manager.sharedPlan.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class GroupResponse {

	@SerializedName("group_id")
	public String mGroupId									= null;
	
	@SerializedName("group_pin")
	public String mGroupPin								= null;
	
	/**
	 * Text timestamp read with the yyyyMMddHHmmss mask.
	 */
	@SerializedName("pin_expiration_timestamp")
	public String mPinExpirationTimestamp					= null;
	
	@SerializedName("admin_password")
	public String mAdminPassword							= null;
	
	@SerializedName("plan_config")
	public String mPlanConfig								= null;
	
	@SerializedName("use_relative_quotas")
	public boolean mUseRelativeQuotas						= false;
	
	@SerializedName("is_password_valid")
	public boolean mIsPasswordValid						= false;
	
	@SerializedName("users")
	public List<UserResponse> mUsers						= null;
	
	@SerializedName("last_modified")
	public String mLastModified							= null;
	
	@Override
    public String toString() {
    	return "GroupResponse" + "{" +
    			"mGroupId='" + mGroupId + '\'' +
    			", mGroupPin='" + mGroupPin + '\'' +
    			", mPinExpirationTimestamp='" + mPinExpirationTimestamp + '\'' +
    			", mAdminPassword='" + mAdminPassword + '\'' +
    			", mIsPasswordValid=" + mIsPasswordValid +
    			", mPlanConfig='" + mPlanConfig + '\'' +
    			", mUseRelativeQuotas='" + mUseRelativeQuotas + '\'' +
    			", mUsers=" + mUsers +
    			", mLastModified='" + mLastModified + '\'' +
    		'}';
    }
	
}
