/*
 * Turns a check-in milestone response into fields on the shared DataBufferGetMilestoneEvent passed
 * to the constructor. The response message becomes milestoneId and the response status picks
 * milestoneType. On status 200, any returned pending points are also saved to the database and
 * attached to the event. handleBody leaves the event untouched if the event is already marked
 * unsuccessful, and marks it unsuccessful on any status it does not know.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import android.util.Log;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferGetMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.GetCheckInMilestoneResponse;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class GetMilestoneCallback extends ResponseCallback<GetCheckInMilestoneResponse>
{
    @Override
    protected final void handleBody(GetCheckInMilestoneResponse body)
    {
        GetCheckInMilestoneResponse data = (GetCheckInMilestoneResponse) body;

        if(!milestoneEvent.isSuccessful())
            return;

        milestoneEvent.milestoneId = data.message;

        // Status to type: 200 gives 1, 1001 gives 2 and 1002 gives 3. For example, status 1002
        // sets milestoneType 3 and leaves milestonePoints as it was.
        switch (data.status) {
            case 200:
                milestoneEvent.milestoneType = 1;
                // Save new pending points IF any were returned
                PendingPoints points;
                if(data.pendingPoints == null) {
                    points = null;
                } else {
                    points = new PendingPoints(
                            data.pendingPoints.id,
                            data.pendingPoints.type,
                            data.pendingPoints.points
                    );
                    ApiProvider.getInstance().getDatabaseManager().savePendingPoints(points);
                }
                milestoneEvent.milestonePoints = points;
                break;
            case 1001:
                milestoneEvent.milestoneType = 2;
                break;
            case 1002:
                milestoneEvent.milestoneType = 3;
                break;
            default:
                Log.e("GetCheckInMSCallback", "Unknown response code: " + data.status);
                // The milestoneId set above is kept even though the event is now unsuccessful.
                milestoneEvent.setSuccessful(false);
                break;
        }
    }

    protected DataBufferGetMilestoneEvent milestoneEvent;

    public GetMilestoneCallback(DataBufferGetMilestoneEvent event)
    {
        super(event);
        milestoneEvent = event;
    }
}
