package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Long distance price for a zone of countries, given as ISO country codes.
 */
public class LongDistance {

    @SerializedName("zone_display_name")
    private String mZoneDisplayName;

    @SerializedName("country_isos")
    private List<String> mCountryISOs;

    @SerializedName("cost")
    private UsageBucket mCost;

    public String getZoneDisplayName() {
        return mZoneDisplayName;
    }

    public List<String> getCountryISOs() {
        return mCountryISOs;
    }

    public UsageBucket getCost() {
        return mCost;
    }

    /**
     * The zone's cost is what usage in the zone is charged at, so this returns the same bucket as
     * getCost.
     */
    public UsageBucket getOverageCost() {
        return mCost;
    }
}
