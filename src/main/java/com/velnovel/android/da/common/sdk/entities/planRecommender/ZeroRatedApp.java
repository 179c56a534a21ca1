package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * An app whose data a plan doesn't count.
 */
public class ZeroRatedApp {

    @SerializedName("name")
    private String mName;

    @SerializedName("android_package")
    private String mAndroidPackage;

    public String getName() {
        return mName;
    }

    public String getAndroidPackage() {
        return mAndroidPackage;
    }
}
