package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * DailyStreakGetRewardResponse is a class which contains daily streak reward response from the server.
 */
public final class DailyStreakGetRewardResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
            - mPendingPoints: Pending points
            - mDailyStreakCountdown: Daily streak counter
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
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
    public PendingPointsEntity mPendingPoints;
    /**
     * Primitive long, so a missing key reads as 0.
     */
    @SerializedName("daily_streak_countdown")
    public long mDailyStreakCountdown;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("DailyStreakGetRewardResponse{");
        result.append("mStatus = ").append(mStatus);
        result.append("mMessage = ").append(mMessage);
        result.append("mPendingPoints = ").append(mPendingPoints != null ? mPendingPoints.toString() : "");
        result.append("mDailyStreakCountdown = ").append(mDailyStreakCountdown);
        result.append("}");

        return result.toString();
    }
}
