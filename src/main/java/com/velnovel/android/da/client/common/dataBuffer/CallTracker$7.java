/*
 * Extends DailyStreakGetRewardCallback so a CallResultListener is notified once the get-reward
 * request has a reply or has failed, in both cases after the base callback has handled it.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferDailyStreakGetRewardEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.DailyStreakGetRewardCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.DailyStreakGetRewardResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$7 extends DailyStreakGetRewardCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<DailyStreakGetRewardResponse> call, Response<DailyStreakGetRewardResponse> response) {
      // Any HTTP reply, error statuses included, comes through onResponse, so the listener's
      // onSuccess does not mean the reward was granted.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<DailyStreakGetRewardResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    /**
     * The reward event is passed to the superclass unchanged.
     */
    CallTracker$7(CallTracker callTracker, DataBufferDailyStreakGetRewardEvent dailyStreakGetRewardEvent, CallResultListener callResultListener) {
      super(dailyStreakGetRewardEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
