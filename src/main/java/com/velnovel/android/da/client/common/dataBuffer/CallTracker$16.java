/*
 * Extends CollectPendingCallback so a CallResultListener learns how the collect-pending request
 * ended. The event and a raw List are passed unchanged to the superclass constructor, and each
 * outcome reaches the base handler before the listener.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCollectPendingEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.CollectPendingCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CollectPendingResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$16 extends CollectPendingCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<CollectPendingResponse> call, Response<CollectPendingResponse> response) {
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<CollectPendingResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    /**
     * The List is raw here, so its element type is not checked at compile time when it is handed
     * to the superclass.
     */
    CallTracker$16(CallTracker callTracker, DataBufferCollectPendingEvent collectPendingEvent, List list, CallResultListener callResultListener) {
      super(collectPendingEvent, list);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
