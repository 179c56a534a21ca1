package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * RedeemResponse is a class which we get from the server when we want to confirm redeem.
 */
public final class RedeemResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - message: message returned from the server
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    /**
     * Optional text that is null when the key is absent; toString prints it as "null".
     */
    @SerializedName("message")
    public String message;

    /**
     * Debug text only; Gson does not use it.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("RedeemResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((message == null) ? "null" : message);
        result.append("}");

        return result.toString();
    }
}
