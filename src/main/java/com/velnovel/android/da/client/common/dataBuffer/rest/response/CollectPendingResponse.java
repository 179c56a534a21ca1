package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CollectPendingResponse is a class which contains SignUp award confirmation from the server.
 */
public final class CollectPendingResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
            - mCollectedPoints: Collected points
            - mBalance: Balance
            - mTotalBalance: Total points
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
    /**
     * Private with no accessor, so outside this class the message is visible only through
     * toString.
     */
    @SerializedName("message")
    private String mMessage;
    @SerializedName("collected_points")
    public int mCollectedPoints;
    @SerializedName("balance")
    public int mBalance;
    /**
     * The JSON key is total_points while the field is named mTotalBalance, so keep the annotation
     * if the field is renamed.
     */
    @SerializedName("total_points")
    public int mTotalBalance;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CollectPendingResponse{");
        result.append("mStatus = ").append(mStatus);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        result.append("mCollectedPoints = ").append(mCollectedPoints);
        result.append("mBalance = ").append(mBalance);
        result.append("mTotalBalance = ").append(mTotalBalance);
        result.append("}");

        return result.toString();
    }
}
