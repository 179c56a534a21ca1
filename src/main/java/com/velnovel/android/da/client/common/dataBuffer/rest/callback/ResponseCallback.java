/*
 * Base Retrofit callback that writes the outcome of a data buffer call into a shared
 * DataBufferEvent. onResponse records success and the mapped HTTP status, then hands any body to
 * the subclass's handleBody; onFailure only marks the event failed. Its static helpers turn server
 * countdowns in seconds into absolute next-time values in the store.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferEvent;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract class for handling a response. Subclasses must override the handleBody method.
 */
public abstract class ResponseCallback<T> implements Callback<T> {
    /**
     * Subclasses keep their own typed field for the same event object passed to this constructor.
     */
    protected DataBufferEvent event;

    public ResponseCallback(DataBufferEvent event) {
        this.event = event;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        event.setSuccessful(response.isSuccessful());
        event.setResponseCode(ServerResponseCodeEnum.fromCode(response.code()));
        // Retrofit returns a body only for 2xx replies, and it can still be null then, so
        // handleBody runs only after success was set to true.
        if (response.body() != null) {
            handleBody(response.body());
        }
    }

    protected abstract void handleBody(T body);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The response code is not set here, so it keeps whatever value the event already had.
        event.setSuccessful(false);
    }

    /**
     * Saves the check-in count and the time of the next check-in.
     */
    public static void saveCheckInState(int points, long timestamp) {
        ApiProvider.getInstance().getDatabaseManager().setString("checkin_count", Integer.toString(points));
        long currentTimeMillis = System.currentTimeMillis();
        ApiProvider.getInstance().getDatabaseManager().setString("checkin_next_checkin_timestamp", Long.toString(timestamp * 1000 + currentTimeMillis));
    }

    protected static void saveDailyStreakState(int dailyStreak, long dailyStreakCountdown, boolean dailyStreakComplete) {
        // Caps the stored streak at 7; for example, a server value of 9 is saved as 7, while lower
        // values pass through unchanged.
        dailyStreak = dailyStreak > 7 ? 7 : dailyStreak;
        ApiProvider.getInstance().getDatabaseManager().setString("daily_streak", Integer.toString(dailyStreak));
        long currentTimeMillis = System.currentTimeMillis();
        ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_next_checkin_timestamp", Long.toString(dailyStreakCountdown * 1000 + currentTimeMillis));
        ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_complete", Boolean.toString(dailyStreakComplete));
    }
}
