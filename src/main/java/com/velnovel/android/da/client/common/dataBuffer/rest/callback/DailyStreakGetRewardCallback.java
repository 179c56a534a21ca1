/*
 * Applies the reply to claiming the daily streak reward. The next check-in time is saved for every
 * status. On 200, the granted pending points are stored and put on the event, and the stored
 * streak is reset to 0 and marked incomplete. On 1001 only the completion flag is cleared, and any
 * other status marks the event failed.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakGetRewardEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakGetRewardResponse;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.PendingPointsEntity;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class DailyStreakGetRewardCallback extends ResponseCallback<DailyStreakGetRewardResponse> {
    protected DataBufferDailyStreakGetRewardEvent event;

    public DailyStreakGetRewardCallback(DataBufferDailyStreakGetRewardEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    protected final void handleBody(DailyStreakGetRewardResponse body) {
        DailyStreakGetRewardResponse dailyStreakGetRewardResponse = (DailyStreakGetRewardResponse) body;
        long currentTimeMillis = System.currentTimeMillis();
        // The countdown is in seconds and becomes an absolute time in milliseconds. The 1000L
        // factor makes the product a long; for example, 86400 s gives now plus 86400000 ms.
        ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_next_checkin_timestamp", Long.toString(currentTimeMillis + dailyStreakGetRewardResponse.dailyStreakCountdown * 1000L));
        switch (dailyStreakGetRewardResponse.status) {
            case 200: {
                event.rewardDay = 1;
                PendingPointsEntity pendingPointsEntity = dailyStreakGetRewardResponse.pendingPoints;
                PendingPoints points;
                if (pendingPointsEntity == null) {
                    points = null;
                } else {
                    points = new PendingPoints(pendingPointsEntity.id, pendingPointsEntity.type, pendingPointsEntity.points);
                    ApiProvider.getInstance().getDatabaseManager().savePendingPoints(points);
                }
                event.reward = points;
                // These writes use the same keys as ResponseCallback.saveDailyStreakState, so they
                // overwrite what an earlier streak check-in stored.
                ApiProvider.getInstance().getDatabaseManager().setString("daily_streak", "0");
                ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_complete", Boolean.toString(false));
                break;
            }
            case 1001:
                event.rewardDay = 2;
                ApiProvider.getInstance().getDatabaseManager().setString("daily_streak_complete", Boolean.toString(false));
                break;
            default:
                event.rewardDay = 3;
                event.setSuccessful(false);
                break;
        }
    }
}
