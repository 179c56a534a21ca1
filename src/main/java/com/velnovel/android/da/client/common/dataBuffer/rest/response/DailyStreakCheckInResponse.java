package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * DailyStreakCheckInResponse is a class which contains Daily streak confirmation from the server.
 */
public final class DailyStreakCheckInResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
            - mDailyStreak: Daily streak ID
            - mPendingPoints: Pending points
            - mDailyStreakCountdown: To show countdown
            - mDailyStreakComplete: Daily streak completion flag
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
    /**
     * Private with no accessor; only toString exposes it.
     */
    @SerializedName("message")
    private String mMessage;
    @SerializedName("daily_streak")
    public int mDailyStreak;
    /**
     * This nested object is null when the server omits it, and toString handles that by printing
     * nothing.
     */
    @SerializedName("pending_points")
    public PendingPointsEntity mPendingPoints;
    @SerializedName("daily_streak_countdown")
    public long mDailyStreakCountdown;
    /**
     * Primitive flag, so a missing key reads as false rather than unknown.
     */
    @SerializedName("daily_streak_complete")
    public boolean mDailyStreakComplete;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("DailyStreakCheckInResponse{");
        result.append("mStatus = ").append(mStatus);
        // A null message prints as "null" here through StringBuilder without an explicit check;
        // the output matches the checked form.
        result.append("mMessage = ").append(mMessage);
        result.append("mDailyStreak = ").append(mDailyStreak);
        result.append("mPendingPoints = ").append(mPendingPoints != null ? mPendingPoints.toString() : "");
        result.append("mDailyStreakCountdown = ").append(mDailyStreakCountdown);
        result.append("mDailyStreakComplete = ").append(mDailyStreakComplete ? "yes" : "no");
        result.append("}");

        return result.toString();
    }
}
