/*
 * Handles the reply to submitting locally stored pending points. On an accepted reply it deletes
 * those points from the store and fills the DataBufferCollectPendingEvent. Every handled reply
 * also saves the server's balance and total points as strings.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectPendingEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectPendingResponse;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

import java.util.List;

public class CollectPendingCallback extends ResponseCallback<CollectPendingResponse> {
    protected DataBufferCollectPendingEvent event;
    /**
     * Holds the same entries that were sent. They are removed from the store only on status 200 or
     * 1001; on any other status they remain stored.
     */
    protected List<PendingPoints> pendingPoints;

    public CollectPendingCallback(DataBufferCollectPendingEvent event, List<PendingPoints> pendingPoints) {
        super(event);
        this.event = event;
        this.pendingPoints = pendingPoints;
    }

    @Override
    protected final void handleBody(CollectPendingResponse body) {
        CollectPendingResponse collectPendingResponse = (CollectPendingResponse) body;
        if (event.isSuccessful()) {
            // Status 200 yields pendingType 1 with the collected points. 1001 yields type 2
            // without points but still deletes the entries. Other statuses fail the event.
            switch (collectPendingResponse.status) {
                case 200:
                    event.pendingType = 1;
                    event.pendingPoints = collectPendingResponse.collectedPoints;
                    savePendingPoints(pendingPoints);
                    break;
                case 1001:
                    event.pendingType = 2;
                    savePendingPoints(pendingPoints);
                    break;
                default:
                    event.setSuccessful(false);
                    break;
            }
        }
        // Written outside the success check and the switch, so the balance from any parsed body
        // replaces the stored one.
        ApiProvider.getInstance().getDatabaseManager().setString("data_buffer_balance", String.valueOf(collectPendingResponse.balance));
        ApiProvider.getInstance().getDatabaseManager().setString("data_buffer_total_balance", String.valueOf(collectPendingResponse.totalPoints));
    }

    /**
     * Removes the given pending points from the store.
     */
    private static void savePendingPoints(List<PendingPoints> pendingPoints) {
        CombinedStore databaseManager = ApiProvider.getInstance().getDatabaseManager();
        for (PendingPoints points : pendingPoints) {
            databaseManager.deletePendingPoints(points);
        }
    }
}
