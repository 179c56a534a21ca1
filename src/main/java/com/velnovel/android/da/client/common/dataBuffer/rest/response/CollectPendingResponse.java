package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CollectPendingResponse is a class which contains SignUp award confirmation from the server.
 */
public final class CollectPendingResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - mMessage: message returned from the server
            - collectedPoints: Collected points
            - balance: Balance
            - totalPoints: Total points
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    /**
     * Private with no accessor, so outside this class the message is visible only through
     * toString.
     */
    @SerializedName("message")
    private String mMessage;
    @SerializedName("collected_points")
    public int collectedPoints;
    @SerializedName("balance")
    public int balance;
    /**
     * The JSON key is total_points while the field is named totalPoints, so keep the annotation
     * if the field is renamed.
     */
    @SerializedName("total_points")
    public int totalPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CollectPendingResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        result.append("mCollectedPoints = ").append(collectedPoints);
        result.append("mBalance = ").append(balance);
        result.append("mTotalBalance = ").append(totalPoints);
        result.append("}");

        return result.toString();
    }
}
