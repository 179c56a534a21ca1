package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The part of a plan shared by data, voice and text. A limit of -1 means unlimited.
 */
public class Usage {

    @SerializedName("limit")
    private long mLimit;

    @SerializedName("overage_cost")
    private UsageBucket mOverageCost;

    @SerializedName("roaming")
    private List<Roaming> mRoaming;

    @SerializedName("roaming_default_cost")
    private UsageBucket mRoamingDefaultCost;

    @SerializedName("zero_rated_time_slots")
    private List<ZeroRatedTime> mZeroRatedTimeSlots;

    /**
     * MCCs where usage counts as domestic.
     */
    @SerializedName("plan_covered_roaming")
    private List<String> mPlanCoveredRoaming;

    public long getLimit() {
        return mLimit;
    }

    public UsageBucket getOverageCost() {
        return mOverageCost;
    }

    public List<Roaming> getRoaming() {
        return mRoaming;
    }

    public UsageBucket getRoamingDefaultCost() {
        return mRoamingDefaultCost;
    }

    public List<ZeroRatedTime> getZeroRatedTimeSlots() {
        return mZeroRatedTimeSlots;
    }

    public List<String> getPlanCoveredRoaming() {
        return mPlanCoveredRoaming;
    }
}
