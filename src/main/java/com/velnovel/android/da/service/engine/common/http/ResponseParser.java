package com.velnovel.android.da.service.engine.common.http;

import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Turns a server reply into a result code. This base maps the HTTP status alone (see
 * ServerResponseCodeEnum.fromCode); subclasses read the body first and then call super. A
 * parser throws IllegalArgumentException for a body it cannot use.
 */
public class ResponseParser
{
    public ServerResponseCodeEnum parse(int statusCode, Header[] headers, JSONObject json) throws IllegalArgumentException
    {
        return ServerResponseCodeEnum.fromCode(statusCode);
    }

    public ServerResponseCodeEnum parse(int statusCode, Header[] headers, byte[] content) throws IllegalArgumentException
    {
        return ServerResponseCodeEnum.fromCode(statusCode);
    }
}
