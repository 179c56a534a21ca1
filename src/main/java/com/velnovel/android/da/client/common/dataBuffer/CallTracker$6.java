/*
 * Extends DailyStreakTrackCallback so the daily-streak track request reports how it ended to a
 * CallResultListener. Responses and failures reach the base handler first, then the listener.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakTrackEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.DailyStreakTrackCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakTrackResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$6 extends DailyStreakTrackCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<DailyStreakTrackResponse> call, Response<DailyStreakTrackResponse> response) {
      // Listener code runs only after super.onResponse returns, and an exception thrown by the
      // base handler stops onSuccess from being called.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<DailyStreakTrackResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    /**
     * Only the track event goes to the superclass.
     */
    CallTracker$6(CallTracker callTracker, DataBufferDailyStreakTrackEvent dailyStreakTrackEvent, CallResultListener callResultListener) {
      super(dailyStreakTrackEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
