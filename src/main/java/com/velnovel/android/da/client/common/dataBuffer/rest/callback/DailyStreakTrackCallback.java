/*
 * Stores the response's tracked days under "daily_streak_track" as the text form of the array, and
 * stamps "daily_streak_track_timestamp" with the current time in milliseconds. The stored text is
 * an empty string unless the array holds exactly seven entries. Both keys are written every time
 * handleBody runs, whatever the event's success flag.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakTrackEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakTrackResponse;

import java.util.Arrays;

public class DailyStreakTrackCallback extends ResponseCallback<DailyStreakTrackResponse>
{
    @Override
    protected final void handleBody(DailyStreakTrackResponse body)
    {
        DailyStreakTrackResponse data = (DailyStreakTrackResponse) body;

        // Only a full week of tracked days is stored
        String trackedDaysToWrite = "";
        if(data.days != null && data.days.length == 7)
            trackedDaysToWrite = Arrays.toString(data.days);

        ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_track", trackedDaysToWrite);
        ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_track_timestamp", String.valueOf(System.currentTimeMillis()));
    }

    protected DataBufferDailyStreakTrackEvent dailyStreakTrackEvent;

    public DailyStreakTrackCallback(DataBufferDailyStreakTrackEvent event)
    {
        super(event);
        dailyStreakTrackEvent = event;
    }
}
