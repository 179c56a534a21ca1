/*
 * Extends ReferralCallback with a CallResultListener. The referral event goes to the superclass,
 * and each response or failure is handed to the base handler before the listener is told.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferReferralEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.ReferralCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.ReferralResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$9 extends ReferralCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
      // onResponse fires for any HTTP reply, error codes included, so onSuccess means only that
      // the server answered; an exception from super.onResponse skips it.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<ReferralResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$9(CallTracker callTracker, DataBufferReferralEvent referralEvent, CallResultListener callResultListener) {
      super(referralEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
