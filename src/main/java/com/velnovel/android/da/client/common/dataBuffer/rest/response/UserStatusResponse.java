package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UserStatusResponse is a class which contains response from the server.
 */
public final class UserStatusResponse {
    /*
        JSON fields:
            - balance: Points balance
            - maxBalance: Max points balance
            - totalPoints: Total points balance
            - checkinCountdown: To show countdown
            - checkinCount: Count of check-ins
            - dailyStreak: Daily streak ID
            - dailyStreakCountdown: To show countdown
            - dailyStreakComplete: Daily streak completion flag
            - referrals: Referrals count
            - pending: Pending points list
    */

    // JSON fields
    @SerializedName("balance")
    public int balance;
    /**
     * Balances are plain ints, and nothing here checks that balance stays within max_balance.
     */
    @SerializedName("max_balance")
    public int maxBalance;
    @SerializedName("total_points")
    public int totalPoints;
    /**
     * Countdowns are long and counts are int. Keep the Java types in step with the JSON values so
     * large countdowns are not truncated.
     */
    @SerializedName("checkin_countdown")
    public long checkinCountdown;
    @SerializedName("checkin_count")
    public int checkinCount;
    @SerializedName("daily_streak")
    public int dailyStreak;
    @SerializedName("daily_streak_countdown")
    public long dailyStreakCountdown;
    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("daily_streak_complete")
    public boolean dailyStreakComplete;
    @SerializedName("referrals")
    public int referrals;
    /**
     * Null when the key is absent; toString guards for that and prints an empty list.
     */
    @SerializedName("pending")
    public List<PendingPointsEntity> pending;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        String pendingResult = "";
        if (pending != null){
            // Each pending entry goes on its own line, so two entries print as "[...\n...\n]".
            for (final PendingPointsEntity entity : pending) {
                pendingResult += (entity.toString() + "\n");
            }
        }

        result.append("UserStatusResponse{");
        result.append("mBalance = ").append(balance);
        result.append("mMaxBalance = ").append(maxBalance);
        result.append("mTotalBalance = ").append(totalPoints);
        result.append("mCheckInCountdown = ").append(checkinCountdown);
        result.append("mCheckInCount = ").append(checkinCount);
        result.append("mDailyStreak = ").append(dailyStreak);
        result.append("mDailyStreakCountdown = ").append(dailyStreakCountdown);
        result.append("mDailyStreakComplete = ").append(dailyStreakComplete ? "yes" : "no");
        result.append("mReferrals = ").append(referrals);
        result.append("mPending = [").append(pendingResult).append("]");
        result.append("}");

        return result.toString();
    }
}
