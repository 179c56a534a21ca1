/*
 * Extends GetMilestoneCallback so a CallResultListener follows the outcome of the get-milestone
 * request. Responses and failures go through the base handler first and only then to the listener.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferGetMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.GetMilestoneCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.GetCheckInMilestoneResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$14 extends GetMilestoneCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<GetCheckInMilestoneResponse> call, Response<GetCheckInMilestoneResponse> response) {
      // onSuccess follows any HTTP response, error codes included; if super.onResponse throws, the
      // listener never hears about the reply.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<GetCheckInMilestoneResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    /**
     * The event is passed up to the superclass, and the listener is kept for the two callback
     * methods.
     */
    CallTracker$14(CallTracker callTracker, DataBufferGetMilestoneEvent getMilestoneEvent, CallResultListener callResultListener) {
      super(getMilestoneEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
