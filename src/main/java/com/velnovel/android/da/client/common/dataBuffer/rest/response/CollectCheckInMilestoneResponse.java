package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CollectCheckInMilestoneResponse is a class which contains SignUp milestone confirmation from the server.
 */
public final class CollectCheckInMilestoneResponse {
    // JSON fields
    @SerializedName("status")
    public int mStatus;
    @SerializedName("message")
    public String mMessage;
    /**
     * Gson leaves this at 0 when the key is missing, so a missing value and a real zero look the
     * same.
     */
    @SerializedName("points")
    public int mPoints;

    /**
     * Debug text only.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CollectCheckInMilestoneResponse{");
        result.append("mStatus = ").append(mStatus);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        result.append("mPoints = ").append(mPoints);
        result.append("}");

        return result.toString();
    }
}
