/*
 * Records the result of a redeem request on the shared DataBufferRedeemEvent. If the event is
 * still successful, the response status is mapped to a result code in redeemPoints and the
 * response message is stored as redeemCode.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRedeemEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RedeemResponse;

public class RedeemCallback extends ResponseCallback<RedeemResponse>
{
    @Override
    protected final void handleBody(RedeemResponse body)
    {
        RedeemResponse data = (RedeemResponse) body;

        if(!redeemEvent.isSuccessful())
            return;

        // 200 gives 1, 1021 to 1024 give 2 to 5 in order, and 1025 gives 7. An unknown status
        // marks the event unsuccessful yet still stores the message below.
        switch(data.status)
        {
            case 200:
                redeemEvent.redeemPoints = 1;
                break;
            case 1021:
                redeemEvent.redeemPoints = 2;
                break;
            case 1022:
                redeemEvent.redeemPoints = 3;
                break;
            case 1023:
                redeemEvent.redeemPoints = 4;
                break;
            case 1024:
                redeemEvent.redeemPoints = 5;
                break;
            case 1025:
                redeemEvent.redeemPoints = 7;
                break;
            default:
                redeemEvent.setSuccessful(false);
                break;
        }

        redeemEvent.redeemCode = data.message;
    }

    protected DataBufferRedeemEvent redeemEvent;

    public RedeemCallback(DataBufferRedeemEvent event)
    {
        super(event);
        redeemEvent = event;
    }
}
