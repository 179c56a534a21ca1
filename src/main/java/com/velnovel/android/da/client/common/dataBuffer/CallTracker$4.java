/*
 * Extends UserAccountCallback so that a CallResultListener learns whether the user-account request
 * got a reply or failed. The base handler runs first with the same call and response or throwable.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserAccountEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.UserAccountCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserAccountResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$4 extends UserAccountCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<UserAccountResponse> call, Response<UserAccountResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<UserAccountResponse> call, Throwable t) {
      // Retrofit routes network and processing errors here; the listener only gets onError, so any
      // detail of the cause stays with the base handler.
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$4(CallTracker callTracker, DataBufferUserAccountEvent userAccountEvent, CallResultListener callResultListener) {
      super(userAccountEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
