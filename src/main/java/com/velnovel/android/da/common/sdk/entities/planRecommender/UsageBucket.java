package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

/**
 * A price charged per block of usage: every started block of size units costs price. A size or
 * price of 0 means free; a price of 0 with a size of -1 is free overage beyond the limit.
 */
public class UsageBucket {

    @SerializedName("size")
    private long mSize;

    @SerializedName("price")
    private float mPrice;

    public long getSize() {
        return mSize;
    }

    public float getPrice() {
        return mPrice;
    }
}
