/*
 * Carries the server's status, message and optional pending-points object; Gson fills them by
 * their JSON keys and toString writes them on one line for logging.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * GetCheckInMilestoneResponse is a class which contains response from the server.
 */
public final class GetCheckInMilestoneResponse {
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("pending_points")
    public PendingPointsEntity pendingPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("GetCheckInMilestoneResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((message == null) ? "null" : message);
        // A reply without pending_points leaves this null, so it prints as an empty string instead
        // of calling toString on null.
        result.append("mPendingPoints = ").append(pendingPoints != null ? pendingPoints.toString() : "");
        result.append("}");

        return result.toString();
    }
}
