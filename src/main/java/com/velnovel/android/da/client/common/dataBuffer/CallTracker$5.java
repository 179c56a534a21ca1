/*
 * Extends DailyStreakCheckInCallback with a CallResultListener that hears onSuccess or onError for
 * the daily-streak check-in request, in each case after the superclass has processed the same
 * response or failure. The event is passed straight to the superclass constructor.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakCheckInEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.DailyStreakCheckInCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakCheckInResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$5 extends DailyStreakCheckInCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<DailyStreakCheckInResponse> call, Response<DailyStreakCheckInResponse> response) {
      // Error status codes also arrive in onResponse, so onSuccess signals that the server
      // replied, not that the check-in was accepted.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<DailyStreakCheckInResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$5(CallTracker callTracker, DataBufferDailyStreakCheckInEvent dailyStreakCheckInEvent, CallResultListener callResultListener) {
      super(dailyStreakCheckInEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
