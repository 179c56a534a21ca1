package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * DailyStreakTrackResponse is a class which contains SignUp streak track response from the server.
 */
public final class DailyStreakTrackResponse {
    /*
        JSON fields:
            - days: track of days
    */

    // JSON fields
    @SerializedName("days")
    public int[] days;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("DailyStreakTrackResponse{");
        // Arrays.toString prints "null" for a missing array and, for example, "[1, 0, 1]"
        // otherwise, so no null guard is needed.
        result.append(Arrays.toString(days));
        result.append("}");

        return result.toString();
    }
}
