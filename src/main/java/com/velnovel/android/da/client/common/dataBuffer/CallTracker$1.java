/*
 * Extends the phone-verification callback so a CallResultListener also learns how the request
 * ended. The event, imei and Google ad id go unchanged to the superclass constructor. Each outcome
 * goes to the base handler first and then to the listener.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRegistrationEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.PhoneRegistrationCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.VerificationResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$1 extends PhoneRegistrationCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
      // Retrofit calls onResponse for any HTTP reply, error codes included, so onSuccess here
      // means a reply arrived, not that the server accepted it.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<VerificationResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$1(CallTracker callTracker, final DataBufferRegistrationEvent registrationEvent, String imei, String googleAdId, CallResultListener callResultListener) {
      super(registrationEvent, imei, googleAdId);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
