package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * ReferralResponse is a class which contains response from the server.
 */
public final class ReferralResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
            - mPendingPoints: Pending points
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
    @SerializedName("message")
    public String mMessage;
    /**
     * Null when the server sends no pending_points object, in which case toString prints nothing
     * for it.
     */
    @SerializedName("pending_points")
    public PendingPointsEntity mPendingPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("ReferralResponse{");
        result.append("mStatus = ").append(mStatus);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        result.append("mPendingPoints = ").append((mPendingPoints != null ? mPendingPoints.toString() : ""));
        // Appending a char gives the same closing brace as the string form used elsewhere.
        result.append('}');

        return result.toString();
    }
}
