package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the regions request. Fields left null are left out of the JSON.
 */
public class RegionsRequest {

    @SerializedName("country_iso")
    private String mCountryIso;

    @SerializedName("area_code")
    private String mAreaCode;

    @SerializedName("geo_lat")
    private Float mGeoLat;

    @SerializedName("geo_lon")
    private Float mGeoLon;

    public void setCountryIso(String countryIso) {
        mCountryIso = countryIso;
    }

    public void setAreaCode(String areaCode) {
        mAreaCode = areaCode;
    }

    public void setGeoLat(Float geoLat) {
        mGeoLat = geoLat;
    }

    public void setGeoLon(Float geoLon) {
        mGeoLon = geoLon;
    }
}
