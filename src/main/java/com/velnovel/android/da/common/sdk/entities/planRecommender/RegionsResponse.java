package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the regions request.
 */
public class RegionsResponse {

    @SerializedName("available_regions")
    private List<Region> mAvailableRegions;

    @SerializedName("default_region")
    private String mDefaultRegion;

    public List<Region> getAvailableRegions() {
        return mAvailableRegions;
    }

    public String getDefaultRegion() {
        return mDefaultRegion;
    }
}
