/*
 * Extends StoreCallback so that the CallResultListener given at construction is told of each store
 * request's outcome, after the base class has handled the response or failure.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferStoreEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.StoreCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.StoreResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$17 extends StoreCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
      // Retrofit calls onResponse for every HTTP reply, error codes included, so onSuccess means
      // only that the server answered.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<StoreResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$17(CallTracker callTracker, DataBufferStoreEvent storeEvent, CallResultListener callResultListener) {
      super(storeEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
