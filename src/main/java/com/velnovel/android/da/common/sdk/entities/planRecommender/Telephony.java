package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The part of a plan shared by voice and text.
 */
public class Telephony extends Usage {

    @SerializedName("free_numbers")
    private int mFreeNumbers;

    /**
     * ISO country codes charged as local.
     */
    @SerializedName("plan_covered_long_distance")
    private List<String> mPlanCoveredLongDistance;

    @SerializedName("long_distance")
    private List<LongDistance> mLongDistance;

    @SerializedName("long_distance_default_cost")
    private UsageBucket mLongDistanceDefaultCost;

    public int getFreeNumbers() {
        return mFreeNumbers;
    }

    public List<String> getPlanCoveredlongDistance() {
        return mPlanCoveredLongDistance;
    }

    public List<LongDistance> getLongDistance() {
        return mLongDistance;
    }

    public UsageBucket getLongDistanceDefaultCost() {
        return mLongDistanceDefaultCost;
    }
}
