package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the other entities, this class and its toString are not final, so subclasses may override
 * the debug text.
 */
public class StoreItemEntity {
    /*
        JSON fields:
            - id: StoreItem id
            - title: Store item title
            - price: Store item price
            - limit: Store item limit
            - type: Store item type
    */
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("price")
    public int price;
    /**
     * Primitive, so a missing limit reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("limit")
    public int limit;
    @SerializedName("type")
    public String type;

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("StoreItemEntity{");
        result.append("mId=").append(id);
        result.append(", mTitle=").append("'").append(title).append("'");
        result.append(", mPrice=").append("'").append(price).append("'");
        result.append(", mLimit=").append(limit);
        result.append(", mType=").append(type);
        result.append("}");

        return result.toString();
    }
}
