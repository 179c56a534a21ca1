package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CheckInResponse is a class which contains check-in response from the server.
 */
public final class CheckInResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
            - mCheckInCountdown: To show countdown
            - mCheckInCount: Count of check-ins
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
    /**
     * Optional text that stays null when the key is absent.
     */
    @SerializedName("message")
    public String mMessage;
    /**
     * Held as a long; reading it into an int would truncate values above 2147483647.
     */
    @SerializedName("checkin_countdown")
    public long mCheckInCountdown;
    @SerializedName("checkin_count")
    public int mCheckInCount;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CheckInResponse{");
        result.append("mStatus = ").append(mStatus);
        // The explicit null check gives the same output as appending null directly.
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        result.append("mCheckInCountdown = ").append(mCheckInCountdown);
        result.append("mCheckInCount = ").append(mCheckInCount);
        result.append("}");

        return result.toString();
    }
}
