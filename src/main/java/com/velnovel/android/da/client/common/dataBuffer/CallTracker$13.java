/*
 * Extends CollectMilestoneCallback with a CallResultListener that is told whether the
 * collect-milestone request got a reply or failed, each time after the base class has dealt with
 * it. The milestone event passes unchanged to the superclass constructor.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.CollectMilestoneCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectCheckInMilestoneResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$13 extends CollectMilestoneCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<CollectCheckInMilestoneResponse> call, Response<CollectCheckInMilestoneResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<CollectCheckInMilestoneResponse> call, Throwable t) {
      // Retrofit reports network errors and response-processing failures here; the base handler
      // sees the throwable first, then onError fires with no details of the cause.
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$13(CallTracker callTracker, DataBufferCollectMilestoneEvent collectMilestoneEvent, CallResultListener callResultListener) {
      super(collectMilestoneEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
