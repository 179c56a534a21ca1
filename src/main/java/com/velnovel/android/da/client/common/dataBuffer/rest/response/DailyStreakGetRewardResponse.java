package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * DailyStreakGetRewardResponse is a class which contains daily streak reward response from the server.
 */
public final class DailyStreakGetRewardResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - mMessage: message returned from the server
            - pendingPoints: Pending points
            - dailyStreakCountdown: Daily streak counter
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    /**
     * Private with no accessor; only toString reveals it.
     */
    @SerializedName("message")
    private String mMessage;
    /**
     * Null when the key is absent, in which case toString prints an empty value after the equals
     * sign.
     */
    @SerializedName("pending_points")
    public PendingPointsEntity pendingPoints;
    /**
     * Primitive long, so a missing key reads as 0.
     */
    @SerializedName("daily_streak_countdown")
    public long dailyStreakCountdown;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("DailyStreakGetRewardResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append(mMessage);
        result.append("mPendingPoints = ").append(pendingPoints != null ? pendingPoints.toString() : "");
        result.append("mDailyStreakCountdown = ").append(dailyStreakCountdown);
        result.append("}");

        return result.toString();
    }
}
