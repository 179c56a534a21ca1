/*
 * Extends MetadataCallback with a CallResultListener. The metadata event goes to the superclass,
 * and the listener gets onSuccess or onError only after the base class has handled the reply or
 * the failure.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferMetadataEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.MetadataCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.MetadataResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$3 extends MetadataCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<MetadataResponse> call, Response<MetadataResponse> response) {
      // A reply with an HTTP error status still lands here, so the listener's onSuccess means only
      // that a response came back.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<MetadataResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    CallTracker$3(CallTracker callTracker, DataBufferMetadataEvent metadataEvent, CallResultListener callResultListener) {
      super(metadataEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
