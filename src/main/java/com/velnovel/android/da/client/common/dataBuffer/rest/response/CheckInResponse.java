package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CheckInResponse is a class which contains check-in response from the server.
 */
public final class CheckInResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - message: message returned from the server
            - checkinCountdown: To show countdown
            - checkinCount: Count of check-ins
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    /**
     * Optional text that stays null when the key is absent.
     */
    @SerializedName("message")
    public String message;
    /**
     * Held as a long; reading it into an int would truncate values above 2147483647.
     */
    @SerializedName("checkin_countdown")
    public long checkinCountdown;
    @SerializedName("checkin_count")
    public int checkinCount;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CheckInResponse{");
        result.append("mStatus = ").append(status);
        // The explicit null check gives the same output as appending null directly.
        result.append("mMessage = ").append((message == null) ? "null" : message);
        result.append("mCheckInCountdown = ").append(checkinCountdown);
        result.append("mCheckInCount = ").append(checkinCount);
        result.append("}");

        return result.toString();
    }
}
