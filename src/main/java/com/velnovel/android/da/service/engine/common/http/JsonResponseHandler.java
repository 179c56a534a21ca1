package com.velnovel.android.da.service.engine.common.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object reply, has it parsed into a result code and passes that code to the
 * listener. A 2xx reply goes to the success parser, any other reply (or no reply) to the failure
 * parser; a missing parser maps the HTTP status alone. An empty body, or one that is not a JSON
 * object (an error page, say), reaches the parser as null. A body the parser rejects
 * (IllegalArgumentException) gives Unknown.
 * <p>
 * The callbacks run on the library's pool thread, not on the caller's looper: callers such as
 * an IntentService stop their looper before the reply arrives.
 */
public class JsonResponseHandler extends AsyncHttpResponseHandler
{
    private final IServerResponse serverResponse;
    private final ResponseParser successParser;
    private final ResponseParser failureParser;

    public JsonResponseHandler(IServerResponse serverResponse, ResponseParser successParser, ResponseParser failureParser)
    {
        super(true);
        this.serverResponse = serverResponse;
        this.successParser = successParser;
        this.failureParser = failureParser;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        respond(parse(successParser, statusCode, headers, responseBody));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        respond(parse(failureParser, statusCode, headers, responseBody));
    }

    private static ServerResponseCodeEnum parse(ResponseParser parser, int statusCode, Header[] headers, byte[] responseBody)
    {
        ServerResponseCodeEnum result;
        try
        {
            JSONObject json = toJson(responseBody);
            result = parser == null ? ServerResponseCodeEnum.fromCode(statusCode) : parser.parse(statusCode, headers == null ? new Header[0] : headers, json);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("JsonResponseHandler", "Reply was rejected: " + e.getMessage());
            result = ServerResponseCodeEnum.Unknown;
        }
        return result;
    }

    private static JSONObject toJson(byte[] responseBody)
    {
        JSONObject json = null;
        try
        {
            String body = responseBody == null ? "" : new String(responseBody, "UTF-8").trim();
            if (!body.isEmpty())
                json = new JSONObject(body);
        }
        catch (JSONException e)
        {
            Log.e("JsonResponseHandler", "Reply is not a JSON object: " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("JsonResponseHandler", e.getMessage(), e);
        }
        return json;
    }

    private void respond(ServerResponseCodeEnum result)
    {
        if (serverResponse != null)
            serverResponse.onResponse(result);
    }
}
