package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the other entities, this class and its toString are not final, so subclasses may override
 * the debug text.
 */
public class StoreItemEntity {
    /*
        JSON fields:
            - mId: StoreItem id
            - mTitle: Store item title
            - mPrice: Store item price
            - mLimit: Store item limit
            - mType: Store item type
    */
    @SerializedName("id")
    public int mId;
    @SerializedName("title")
    public String mTitle;
    @SerializedName("price")
    public int mPrice;
    /**
     * Primitive, so a missing limit reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("limit")
    public int mLimit;
    @SerializedName("type")
    public String mType;

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("StoreItemEntity{");
        result.append("mId=").append(mId);
        result.append(", mTitle=").append("'").append(mTitle).append("'");
        result.append(", mPrice=").append("'").append(mPrice).append("'");
        result.append(", mLimit=").append(mLimit);
        result.append(", mType=").append(mType);
        result.append("}");

        return result.toString();
    }
}
