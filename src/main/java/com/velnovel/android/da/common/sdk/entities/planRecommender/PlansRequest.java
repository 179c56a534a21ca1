package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the plans request. A null region is left out of the JSON.
 */
public class PlansRequest {

    @SerializedName("country_iso")
    private String mCountryIso;

    @SerializedName("region")
    private String mRegion;

    public void setCountryIso(String countryIso) {
        mCountryIso = countryIso;
    }

    public void setRegion(String region) {
        mRegion = region;
    }
}
