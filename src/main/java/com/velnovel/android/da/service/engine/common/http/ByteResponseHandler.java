package com.velnovel.android.da.service.engine.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;

import cz.msebera.android.httpclient.Header;

/**
 * Like JsonResponseHandler, but hands the raw reply bytes to one parser for every reply, success
 * or not. Without a parser the HTTP status alone decides; a body the parser rejects gives Unknown.
 * The callbacks run on the library's pool thread.
 */
public class ByteResponseHandler extends AsyncHttpResponseHandler
{
    private final IServerResponse serverResponse;
    private final ResponseParser parser;

    public ByteResponseHandler(IServerResponse serverResponse, ResponseParser parser)
    {
        super(true);
        this.serverResponse = serverResponse;
        this.parser = parser;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        respond(parse(statusCode, headers, responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        respond(parse(statusCode, headers, responseBody));
    }

    private ServerResponseCodeEnum parse(int statusCode, Header[] headers, byte[] responseBody)
    {
        ServerResponseCodeEnum result;
        try
        {
            result = parser == null ? ServerResponseCodeEnum.fromCode(statusCode) : parser.parse(statusCode, headers == null ? new Header[0] : headers, responseBody);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("ByteResponseHandler", "Reply was rejected: " + e.getMessage());
            result = ServerResponseCodeEnum.Unknown;
        }
        return result;
    }

    private void respond(ServerResponseCodeEnum result)
    {
        if (serverResponse != null)
            serverResponse.onResponse(result);
    }
}
