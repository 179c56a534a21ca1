package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * DailyStreakCheckInResponse is a class which contains Daily streak confirmation from the server.
 */
public final class DailyStreakCheckInResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - mMessage: message returned from the server
            - dailyStreak: Daily streak ID
            - pendingPoints: Pending points
            - dailyStreakCountdown: To show countdown
            - dailyStreakComplete: Daily streak completion flag
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    /**
     * Private with no accessor; only toString exposes it.
     */
    @SerializedName("message")
    private String mMessage;
    @SerializedName("daily_streak")
    public int dailyStreak;
    /**
     * This nested object is null when the server omits it, and toString handles that by printing
     * nothing.
     */
    @SerializedName("pending_points")
    public PendingPointsEntity pendingPoints;
    @SerializedName("daily_streak_countdown")
    public long dailyStreakCountdown;
    /**
     * Primitive flag, so a missing key reads as false rather than unknown.
     */
    @SerializedName("daily_streak_complete")
    public boolean dailyStreakComplete;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("DailyStreakCheckInResponse{");
        result.append("mStatus = ").append(status);
        // A null message prints as "null" here through StringBuilder without an explicit check;
        // the output matches the checked form.
        result.append("mMessage = ").append(mMessage);
        result.append("mDailyStreak = ").append(dailyStreak);
        result.append("mPendingPoints = ").append(pendingPoints != null ? pendingPoints.toString() : "");
        result.append("mDailyStreakCountdown = ").append(dailyStreakCountdown);
        result.append("mDailyStreakComplete = ").append(dailyStreakComplete ? "yes" : "no");
        result.append("}");

        return result.toString();
    }
}
