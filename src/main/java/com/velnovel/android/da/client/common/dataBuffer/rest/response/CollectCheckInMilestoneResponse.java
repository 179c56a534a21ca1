/*
 * Holds the server's reply when a check-in milestone is collected; Gson fills status, message and
 * points by their JSON keys, and toString writes them one after another for logging.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CollectCheckInMilestoneResponse is a class which contains SignUp milestone confirmation from the server.
 */
public final class CollectCheckInMilestoneResponse {
    // JSON fields
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    /**
     * Stays 0 if the reply has no points key, since Gson leaves an absent primitive field at its
     * default.
     */
    @SerializedName("points")
    public int points;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CollectCheckInMilestoneResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((message == null) ? "null" : message);
        result.append("mPoints = ").append(points);
        result.append("}");

        return result.toString();
    }
}
