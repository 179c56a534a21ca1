/*
 * Adapts the server's answer to a shared-plan request into a SharedPlanResponse and hands it to a
 * remote ICallback. The response object is built once with the request type, and each onResponse
 * call fills in the code and success flag before delivery.
 */
package com.velnovel.android.da.service;

import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;

public final class RequestCallback implements IServerResponse {
    private ICallback callback;
    SharedPlanResponse response;

    public RequestCallback(SharedPlanRequestTypeEnum typeEnum, ICallback callback) {
        this.callback = callback;
        response = new SharedPlanResponse(null, typeEnum);
    }

    // ------------------------------------------------------------------------
    // IServerResponse Interface
    // ------------------------------------------------------------------------
    @Override
    public final void onResponse(ServerResponseCodeEnum responseCode) {
        response.setServerResponseCode(responseCode);
        // Only Ok counts as success; every other code is reported as failed.
        response.setWasSuccessful(responseCode == ServerResponseCodeEnum.Ok);
        try {
            callback.onSharedPlanResponse(response);
        } catch (RemoteException e) {
            Log.format("<--> onResponse(Request [%s], Error [%s]", response.toString(), e.getMessage());
        }
    }
}
