package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the plan details request.
 */
public class PlanDetailsRequest {

    /**
     * Comma separated plan ids, e.g. "a,b".
     */
    @SerializedName("plan_ids")
    private String mPlanIds;

    public void setPlanIds(String planIds) {
        mPlanIds = planIds;
    }
}
