package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * ReferralResponse is a class which contains response from the server.
 */
public final class ReferralResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - message: message returned from the server
            - pendingPoints: Pending points
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    /**
     * Null when the server sends no pending_points object, in which case toString prints nothing
     * for it.
     */
    @SerializedName("pending_points")
    public PendingPointsEntity pendingPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("ReferralResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((message == null) ? "null" : message);
        result.append("mPendingPoints = ").append((pendingPoints != null ? pendingPoints.toString() : ""));
        // Appending a char gives the same closing brace as the string form used elsewhere.
        result.append('}');

        return result.toString();
    }
}
