/*
 * Reads the reply to collecting a check-in milestone into the DataBufferCollectMilestoneEvent. The
 * server message becomes milestoneId and the status picks milestoneType.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import android.util.Log;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectCheckInMilestoneResponse;

public class CollectMilestoneCallback extends ResponseCallback<CollectCheckInMilestoneResponse> {
    protected DataBufferCollectMilestoneEvent event;

    public CollectMilestoneCallback(DataBufferCollectMilestoneEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    protected final void handleBody(CollectCheckInMilestoneResponse body) {
        CollectCheckInMilestoneResponse collectCheckInMilestoneResponse = (CollectCheckInMilestoneResponse) body;
        if (event.isSuccessful()) {
            event.milestoneId = collectCheckInMilestoneResponse.message;
            // Status 200 gives type 1 and is the only case that copies points; 1001 gives 2 and
            // 1002 gives 3. Any other body status, such as 1003, leaves the type unset and marks
            // the event failed.
            switch (collectCheckInMilestoneResponse.status) {
                case 200:
                    event.milestoneType = 1;
                    event.milestonePoints = collectCheckInMilestoneResponse.points;
                    break;
                case 1001:
                    event.milestoneType = 2;
                    break;
                case 1002:
                    event.milestoneType = 3;
                    break;
                default:
                    // This message is logged under the CheckInCallback tag, so filter on that tag
                    // to find it.
                    Log.e("CheckInCallback", "Unknown response code: " + collectCheckInMilestoneResponse.status);
                    event.setSuccessful(false);
                    break;
            }
        }
    }
}
