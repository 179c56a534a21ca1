package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * RedeemRequest is a class which we send to the server when we want to redeem POINTS.
 */
public final class RedeemRequest {
    /*
        JSON fields:
            - mStoreItemId: StoreItem id
    */

    // JSON fields
    @SerializedName("store_item_id")
    private int mStoreItemId;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public RedeemRequest() {}

    /**
     * Valued constructor
     *
     * @param aStoreItemId StoreItem id
     */
    public RedeemRequest(final int aStoreItemId) {
        // The id is stored unchanged with no range check. Because an int cannot be null, zero is
        // still sent as a real id.
        mStoreItemId = aStoreItemId;
    }

    /**
     * Debug text only; it is not used to build the body.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("RedeemRequest{");
        result.append("mStoreItemId = ").append(mStoreItemId);
        result.append("}");

        return result.toString();
    }
}
