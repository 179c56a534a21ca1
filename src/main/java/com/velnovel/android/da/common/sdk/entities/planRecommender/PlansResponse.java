package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the plans request.
 */
public class PlansResponse {

    @SerializedName("plan_ids")
    private List<String> mPlanIds;

    public List<String> getPlanIds() {
        return mPlanIds;
    }
}
