package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * StoreResponse is a class which contains store response from the server.
 */
public final class StoreResponse {
    /*
        JSON fields:
            - items: StoreItemEntity list
    */

    // JSON fields
    @SerializedName("items")
    public List<StoreItemEntity> items;

    @Override
    public final String toString() {
        String result = "";

        // Each item is followed by a newline, so a list of two items ends with "\n}".
        if (items != null) {
            for (final StoreItemEntity entity : items) {
                result += (entity.toString() + "\n");
            }
        }

        return "StoreResponse{" + result + "}";
    }
}
