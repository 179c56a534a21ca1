package com.velnovel.android.da.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A weekly time slot whose usage a plan doesn't count. Days are "sun" to "sat", start is "HH:mm"
 * and duration is in minutes.
 */
public class ZeroRatedTime {

    @SerializedName("days_of_week")
    private List<String> mDaysOfWeek;

    @SerializedName("start")
    private String mStart;

    @SerializedName("duration")
    private int mDuration;

    public List<String> getDaysOfWeek() {
        return mDaysOfWeek;
    }

    public String getStart() {
        return mStart;
    }

    public int getDuration() {
        return mDuration;
    }
}
