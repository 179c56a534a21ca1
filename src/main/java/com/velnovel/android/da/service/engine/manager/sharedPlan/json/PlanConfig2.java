/*
 * One plan configuration in wire form, built from SharedPlanPlanConfig for requests and read back
 * from replies. interface_type and interval_type hold enum constant names that BaseHandler
 * converts, falling back to Mobile and Monthly for unknown names, and both dates are network
 * timestamp strings from TimeUtils.
 */
package com.velnovel.android.da.service.engine.manager.sharedPlan.json;

import com.google.gson.annotations.SerializedName;

public class PlanConfig2 {
	
	@SerializedName("interface_type")
	public String mInterfaceType				= null;
	
	@SerializedName("usage_limit")
	public long mUsageLimit					= 0;
	
	@SerializedName("usage_limit_adjustment")
	public long mUsageLimitAdjustment			= 0;
	
	@SerializedName("usage_limit_adjustment_date")
	public String mUsageLimitAdjustmentDate	= null;
	
	@SerializedName("interval_type")
	public String mIntervalType				= null;
	
	@SerializedName("interval_count")
	public int mIntervalCount					= 0;
	
	@SerializedName("is_recurring")
	public boolean mIsRecurring				= false;
	
	@SerializedName("start_date")
	public String mStartDate					= null;
	
	@Override
    public String toString() {
		return "PlanConfig" + "{" +
            "mInterfaceType='" + mInterfaceType + '\'' +
            ", mUsageLimit=" + mUsageLimit +
            ", mUsageLimitAdjustment=" + mUsageLimitAdjustment +
            ", mUsageLimitAdjustmentDate='" + mUsageLimitAdjustmentDate + '\'' +
            ", mIntervalType='" + mIntervalType + '\'' +
            ", mIntervalCount=" + mIntervalCount +
            ", mIsRecurring=" + mIsRecurring +
            ", mStartDate='" + mStartDate + '\'' +
            '}';
    }	
	
}
