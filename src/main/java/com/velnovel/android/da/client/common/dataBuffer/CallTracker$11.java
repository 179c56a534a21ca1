/*
 * Extends RedeemCallback so that, once the base class has processed a redeem response or failure,
 * the supplied CallResultListener gets onSuccess or onError.
 */
package com.velnovel.android.da.client.common.dataBuffer;

import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferRedeemEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.callback.RedeemCallback;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.RedeemResponse;

import retrofit2.Call;
import retrofit2.Response;

/* Callback that also reports the result to a CallResultListener */
  final class CallTracker$11 extends RedeemCallback {

    final CallTracker tracker;
    final CallResultListener listener;
    @Override
    public final void onResponse(Call<RedeemResponse> call, Response<RedeemResponse> response) {
      // The listener is notified only after super.onResponse returns normally; if that call
      // throws, onSuccess is not called.
      super.onResponse(call, response);
      listener.onSuccess();
    }

    @Override
    public final void onFailure(Call<RedeemResponse> call, Throwable t) {
      super.onFailure(call, t);
      listener.onError();
    }

    /**
     * Only the redeem event is passed up; the listener is kept in a final field for the two
     * callback methods.
     */
    CallTracker$11(CallTracker callTracker, DataBufferRedeemEvent redeemEvent, CallResultListener callResultListener) {
      super(redeemEvent);
      tracker = callTracker;
      listener = callResultListener;
    }
  }
