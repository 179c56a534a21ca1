/*
 * Applies a referral response to the shared DataBufferReferralEvent. When the event is still
 * successful, the status is reduced to one of three outcomes in referralCount and the message is
 * stored as referralCode. On status 200, any pending points in the response are also saved to the
 * database and attached as referralReward. Unknown statuses mark the event unsuccessful.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferReferralEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.ReferralResponse;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;

public class ReferralCallback extends ResponseCallback<ReferralResponse>
{
    @Override
    protected final void handleBody(ReferralResponse body)
    {
        ReferralResponse data = (ReferralResponse) body;

        if(!referralEvent.isSuccessful())
            return;

        // 200 gives 1; 1001, 1002 and 1005 give 2; 1003 and 1004 give 3. For example, status 1004
        // sets referralCount 3 and leaves referralReward unchanged.
        switch(data.status)
        {
            case 200:
                referralEvent.referralCount = 1;
                // Save new pending points IF any were returned
                PendingPoints points;
                // A 200 with no pending points sets referralReward to null explicitly.
                if(data.pendingPoints == null) {
                    points = null;
                } else {
                    points = new PendingPoints(
                            data.pendingPoints.id,
                            data.pendingPoints.type,
                            data.pendingPoints.points);
                    ApiProvider.getInstance().getDatabaseManager().savePendingPoints(points);
                }
                referralEvent.referralReward = points;
                break;
            case 1001:
            case 1002:
            case 1005:
                referralEvent.referralCount = 2;
                break;
            case 1003:
            case 1004:
                referralEvent.referralCount = 3;
                break;
            default:
                referralEvent.setSuccessful(false);
                break;
        }

        referralEvent.referralCode = data.message;
    }

    protected DataBufferReferralEvent referralEvent;

    public ReferralCallback(DataBufferReferralEvent event)
    {
        super(event);
        referralEvent = event;
    }
}
