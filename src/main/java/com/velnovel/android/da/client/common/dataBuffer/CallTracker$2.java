/*
 * Extends UserStatusCallback so a CallResultListener is notified when the user-status request gets
 * a reply or fails, each time after the superclass handler has run with the same arguments.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferUserStatusEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.UserStatusCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.UserStatusResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$2 extends UserStatusCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<UserStatusResponse> call, Response<UserStatusResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<UserStatusResponse> call, Throwable t) {
      // If super.onFailure throws, onError is skipped, because the listener call comes after it
      // with no try block.
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$2(CallTracker callTracker, DataBufferUserStatusEvent userStatusEvent, CallResultListener callResultListener) {
      super(userStatusEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
