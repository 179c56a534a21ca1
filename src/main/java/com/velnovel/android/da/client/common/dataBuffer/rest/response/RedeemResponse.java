package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * RedeemResponse is a class which we get from the server when we want to confirm redeem.
 */
public final class RedeemResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
    /**
     * Optional text that is null when the key is absent; toString prints it as "null".
     */
    @SerializedName("message")
    public String mMessage;

    /**
     * Debug text only; Gson does not use it.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("RedeemResponse{");
        result.append("mStatus = ").append(mStatus);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        result.append("}");

        return result.toString();
    }
}
