/*
 * Single callback that receives a server request's ServerResponseCodeEnum result.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

public interface IServerResponse {
    void onResponse(ServerResponseCodeEnum responseCode);
}
