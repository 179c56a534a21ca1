package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data part of a plan. A rollover cost of 0 means free rollover, a negative one none.
 */
public class Data extends Usage {

    @SerializedName("zero_rated_apps")
    private List<ZeroRatedApp> mZeroRatedApps;

    @SerializedName("roll_over_cost")
    private float mRollOverCost;

    public List<ZeroRatedApp> getZeroRatedApps() {
        return mZeroRatedApps;
    }

    public float getRollOverCost() {
        return mRollOverCost;
    }
}
