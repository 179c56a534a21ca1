/*
 * Turns a check-in reply into fields of the DataBufferCheckInEvent, then stores the check-in count
 * and the next check-in time. Status 200 maps to streakDay 1, 1001 maps to 2, and any other status
 * marks the event failed.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import android.util.Log;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInResponse;

public class CheckInCallback extends ResponseCallback<CheckInResponse> {
    protected DataBufferCheckInEvent event;

    public CheckInCallback(DataBufferCheckInEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    protected final void handleBody(CheckInResponse body) {
        CheckInResponse checkInResponse = (CheckInResponse) body;
        if (event.isSuccessful()) {
            switch (checkInResponse.status) {
                case 200:
                    event.streakDay = 1;
                    break;
                case 1001:
                    event.streakDay = 2;
                    break;
                default:
                    Log.w("CheckInCallback", "Unknown response code: " + checkInResponse.status);
                    event.setSuccessful(false);
                    break;
            }
            // The raw status, message, count and countdown are copied even when the status was
            // unknown.
            event.retryCount = checkInResponse.status;
            event.checkInId = checkInResponse.message;
            event.points = checkInResponse.checkinCount;
            event.timestamp = checkInResponse.checkinCountdown;
        }
        // Runs outside the success check, so it stores whatever points and timestamp the event
        // holds. For example, a countdown of 60 becomes now plus 60000 ms.
        saveCheckInState(event.points, event.timestamp);
    }
}
