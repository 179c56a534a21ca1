/*
 * Applies a daily streak check-in reply. It always saves the streak count, next check-in time and
 * completion flag, and copies the count and completion flag to the event. It then uses the status
 * to set streakDay and, on 200, stores any pending points granted.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakCheckInResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.PendingPointsEntity;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class DailyStreakCheckInCallback extends ResponseCallback<DailyStreakCheckInResponse> {
    protected DataBufferDailyStreakCheckInEvent event;

    public DailyStreakCheckInCallback(DataBufferDailyStreakCheckInEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    protected final void handleBody(DailyStreakCheckInResponse body) {
        DailyStreakCheckInResponse response = (DailyStreakCheckInResponse) body;
        // Runs before the status is examined, so even a failed status updates the stored streak,
        // which is capped at 7.
        saveDailyStreakState(response.dailyStreak, response.dailyStreakCountdown, response.dailyStreakComplete);
        event.streakCount = response.dailyStreak;
        event.rewarded = response.dailyStreakComplete;

        switch (response.status) {
            case 200: {
                PendingPointsEntity pendingPointsEntity = response.pendingPoints;
                PendingPoints points;
                // A 200 reply may carry no pending points; the event then gets null and nothing is
                // stored.
                if (pendingPointsEntity == null) {
                    points = null;
                } else {
                    points = new PendingPoints(pendingPointsEntity.id, pendingPointsEntity.type, pendingPointsEntity.points);
                    ApiProvider.getInstance().getDatabaseManager().savePendingPoints(points);
                }
                event.pendingPoints = points;
                event.streakDay = 1;
                break;
            }
            case 1001:
                event.streakDay = 2;
                break;
            case 1002:
                event.streakDay = 3;
                break;
            // Unknown statuses set streakDay 2, the same value as 1001, and also mark the event
            // failed, so callers must check success as well.
            default:
                event.streakDay = 2;
                event.setSuccessful(false);
                break;
        }
    }
}
