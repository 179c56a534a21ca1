package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * UserStatusResponse is a class which contains response from the server.
 */
public final class UserStatusResponse {
    /*
        JSON fields:
            - mBalance: Points balance
            - mMaxBalance: Max points balance
            - mTotalBalance: Total points balance
            - mCheckInCountdown: To show countdown
            - mCheckInCount: Count of check-ins
            - mDailyStreak: Daily streak ID
            - mDailyStreakCountdown: To show countdown
            - mDailyStreakComplete: Daily streak completion flag
            - mReferrals: Referrals count
            - mPending: Pending points list
    */

    // JSON fields
    @SerializedName("balance")
    public int mBalance;
    /**
     * Balances are plain ints, and nothing here checks that balance stays within max_balance.
     */
    @SerializedName("max_balance")
    public int mMaxBalance;
    @SerializedName("total_points")
    public int mTotalBalance;
    /**
     * Countdowns are long and counts are int. Keep the Java types in step with the JSON values so
     * large countdowns are not truncated.
     */
    @SerializedName("checkin_countdown")
    public long mCheckInCountdown;
    @SerializedName("checkin_count")
    public int mCheckInCount;
    @SerializedName("daily_streak")
    public int mDailyStreak;
    @SerializedName("daily_streak_countdown")
    public long mDailyStreakCountdown;
    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("daily_streak_complete")
    public boolean mDailyStreakComplete;
    @SerializedName("referrals")
    public int mReferrals;
    /**
     * Null when the key is absent; toString guards for that and prints an empty list.
     */
    @SerializedName("pending")
    public List<PendingPointsEntity> mPending;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        String pendingResult = "";
        if (mPending != null){
            // Each pending entry goes on its own line, so two entries print as "[...\n...\n]".
            for (final PendingPointsEntity entity : mPending) {
                pendingResult += (entity.toString() + "\n");
            }
        }

        result.append("UserStatusResponse{");
        result.append("mBalance = ").append(mBalance);
        result.append("mMaxBalance = ").append(mMaxBalance);
        result.append("mTotalBalance = ").append(mTotalBalance);
        result.append("mCheckInCountdown = ").append(mCheckInCountdown);
        result.append("mCheckInCount = ").append(mCheckInCount);
        result.append("mDailyStreak = ").append(mDailyStreak);
        result.append("mDailyStreakCountdown = ").append(mDailyStreakCountdown);
        result.append("mDailyStreakComplete = ").append(mDailyStreakComplete ? "yes" : "no");
        result.append("mReferrals = ").append(mReferrals);
        result.append("mPending = [").append(pendingResult).append("]");
        result.append("}");

        return result.toString();
    }
}
