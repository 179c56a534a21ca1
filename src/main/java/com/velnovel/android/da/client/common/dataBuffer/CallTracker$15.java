/*
 * Extends CheckInMilestoneCallback with listener reporting. The check-in-milestone event is handed
 * to the superclass, and each response or failure is passed to the base handler before the
 * CallResultListener gets onSuccess or onError.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.CheckInMilestoneCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInMilestoneResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$15 extends CheckInMilestoneCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<CheckInMilestoneResponse> call, Response<CheckInMilestoneResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<CheckInMilestoneResponse> call, Throwable t) {
      // The base handler receives the throwable; the listener only learns that the call failed,
      // through onError, with no cause attached.
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$15(CallTracker callTracker, DataBufferCheckInMilestoneEvent checkInMilestoneEvent, CallResultListener callResultListener) {
      super(checkInMilestoneEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
