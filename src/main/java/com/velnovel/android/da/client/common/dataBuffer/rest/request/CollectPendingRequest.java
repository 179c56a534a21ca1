package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

import java.util.List;

/**
 * CollectPendingRequest is a class which we send to the server when we want to confirm that we got point feed.
 */
public final class CollectPendingRequest {
    /*
        JSON fields:
            - mPendingPointIds: Pending points ids
    */

    // JSON fields
    @SerializedName("pending_points_ids")
    private int[] mPendingPointIds;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public CollectPendingRequest() {}

    /**
     * Valued constructor
     *
     * @param aPendingPointIds List of pending points whose ids are sent
     */
    public CollectPendingRequest(final List<PendingPoints> aPendingPointIds) {
        // The array is sized and filled from the list in its order, one id per entry. An empty
        // list sends an empty array, and a null list throws before anything is stored.
        mPendingPointIds = new int[aPendingPointIds.size()];

        for (int i = 0; i < aPendingPointIds.size(); i++) {
            mPendingPointIds[i] = aPendingPointIds.get(i).pendingPointsId;
        }
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();
        StringBuilder idsResult = new StringBuilder();

        // Each id is followed by a comma, so ids 3 and 7 print as "[3,7,]".
        for (final int pendingPointId : mPendingPointIds) {
            idsResult.append(pendingPointId).append(",");
        }

        result.append("CollectPendingRequest{");
        result.append("mPendingPointIds = [").append(idsResult).append("]");
        result.append("}");

        return result.toString();
    }
}
