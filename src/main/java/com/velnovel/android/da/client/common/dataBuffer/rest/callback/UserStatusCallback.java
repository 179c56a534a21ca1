/*
 * Stores a user status response locally and copies it onto the shared DataBufferUserStatusEvent.
 * The four balance and referral counters are written as strings whatever the event's state. Only
 * while the event is successful are the pending points replaced, the sync time recorded and seven
 * event fields filled. The check-in and daily streak values are then passed to saveCheckInState
 * and saveDailyStreakState in every case.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserStatusEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.PendingPointsEntity;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserStatusResponse;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

import java.util.List;

/**
 * Listens for the user status response, parses the data,
 * and saves it locally.
 */
public class UserStatusCallback extends ResponseCallback<UserStatusResponse> {

    protected DataBufferUserStatusEvent userStatusEvent;

    @Override
    protected final void handleBody(UserStatusResponse body) {
        UserStatusResponse data = (UserStatusResponse) body;

        // String.valueOf stores each value as text, so a balance of 250 becomes "250".
        ApiProvider.getInstance().getDatabaseManager().setString("data_buffer_balance", String.valueOf(data.balance));
        ApiProvider.getInstance().getDatabaseManager().setString("data_buffer_max_balance", String.valueOf(data.maxBalance));
        ApiProvider.getInstance().getDatabaseManager().setString("data_buffer_total_balance", String.valueOf(data.totalPoints));
        ApiProvider.getInstance().getDatabaseManager().setString("referrals", String.valueOf(data.referrals));

        if(userStatusEvent.isSuccessful())
        {
            List<PendingPointsEntity> pending = data.pending;

            // Replace all stored pending points with the returned ones
            CombinedStore store = ApiProvider.getInstance().getDatabaseManager();
            // Clearing before saving drops points the server no longer returns, and a null pending
            // list leaves the table empty.
            store.clearPendingPoints();

            if(pending != null) {
                for(PendingPointsEntity entity : pending) {
                    store.savePendingPoints(new PendingPoints(entity.id, entity.type, entity.points));
                }
            }

            // Save last successful sync time
            ApiProvider.getInstance().getDatabaseManager().setString("user_status_sync_timestamp", String.valueOf(System.currentTimeMillis()));

            // Response fields land in differently named event fields: balance in statusCode,
            // maxBalance in planType, totalPoints in accountState, checkinCount in tier,
            // checkinCountdown in timestamp, dailyStreak in level and dailyStreakComplete in
            // active.
            userStatusEvent.statusCode = data.balance;
            userStatusEvent.planType = data.maxBalance;
            userStatusEvent.accountState = data.totalPoints;
            userStatusEvent.tier = data.checkinCount;
            userStatusEvent.timestamp = data.checkinCountdown;
            userStatusEvent.level = data.dailyStreak;
            userStatusEvent.active = data.dailyStreakComplete;
        }

        // dailyStreakCountdown reaches only saveDailyStreakState, never the event.
        saveCheckInState(data.checkinCount, data.checkinCountdown);
        saveDailyStreakState(data.dailyStreak, data.dailyStreakCountdown, data.dailyStreakComplete);
    }


    public UserStatusCallback(DataBufferUserStatusEvent event)
    {
        super(event);
        userStatusEvent = event;
    }
}
