package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Roaming price for a group of countries, given as MCCs.
 */
public class Roaming {

    @SerializedName("countries")
    private List<String> mCountries;

    @SerializedName("cost")
    private UsageBucket mCost;

    public List<String> getCountries() {
        return mCountries;
    }

    public UsageBucket getCost() {
        return mCost;
    }
}
