/*
 * Extends CaptchaCallback so that, for the captcha request, the CallResultListener given here gets
 * onSuccess after a reply or onError after a failure, each only once the base handler has run.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCaptchaEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.CaptchaCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CaptchaResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$8 extends CaptchaCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<CaptchaResponse> call, Response<CaptchaResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<CaptchaResponse> call, Throwable t) {
      // The base handler gets the throwable; onError carries no cause, so the listener cannot tell
      // kinds of failure apart.
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$8(CallTracker callTracker, DataBufferCaptchaEvent captchaEvent, CallResultListener callResultListener) {
      super(captchaEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
