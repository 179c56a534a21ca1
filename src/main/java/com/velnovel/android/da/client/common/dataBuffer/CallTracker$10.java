/*
 * Extends RegistrationCallback so the CallResultListener given to the constructor is told of each
 * outcome after the base handler has run. The registration event is handed straight to the
 * superclass.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRegistrationEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.RegistrationCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RegisterResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$10 extends RegistrationCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<RegisterResponse> call, Throwable t) {
      // The failure reaches the base handler before onError; if super.onFailure throws, the
      // listener is never notified.
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$10(CallTracker callTracker, DataBufferRegistrationEvent registrationEvent, CallResultListener callResultListener) {
      super(registrationEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
