/*
 * Extends CheckInCallback and adds a CallResultListener. The check-in event goes to the
 * superclass, and each response or failure is handled by the base class first and then reported to
 * the listener.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.CheckInCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$12 extends CheckInCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<CheckInResponse> call, Response<CheckInResponse> response) {
      // Retrofit delivers any HTTP reply here, including error status codes, so onSuccess signals
      // that the server answered, not that the check-in succeeded.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<CheckInResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$12(CallTracker callTracker, DataBufferCheckInEvent checkInEvent, CallResultListener callResultListener) {
      super(checkInEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
