package com.velnovel.android.da.service.engine.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests to the shared-plan group server. path is relative to
 * ServerConfig.sharedPlanServerUrl. POST and PUT send json as the body; GET and DELETE send its
 * top-level keys in the query string. json that is not a JSON object is only logged: nothing is
 * sent and the handler is not called.
 */
public final class JsonHttpClient extends BaseHttpClient
{
    static final String JSON_CONTENT_TYPE = "application/json";

    private static AsyncHttpClient client;

    private JsonHttpClient()
    {
    }

    static synchronized AsyncHttpClient getClient(Context context)
    {
        if (client == null)
            client = createClient(context, AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
        return client;
    }

    private static String toUrl(String path)
    {
        return ServerConfig.resolve(ServerConfig.sharedPlanServerUrl + path);
    }

    static StringEntity toEntity(String json)
    {
        return new StringEntity(json, ContentType.APPLICATION_JSON);
    }

    public static void postJson(Context context, String path, String json, ResponseHandlerInterface responseHandler)
    {
        getClient(context).post(context, toUrl(path), toEntity(json), JSON_CONTENT_TYPE, responseHandler);
    }

    public static void putJson(Context context, String path, String json, ResponseHandlerInterface responseHandler)
    {
        getClient(context).put(context, toUrl(path), toEntity(json), JSON_CONTENT_TYPE, responseHandler);
    }

    public static void getJson(Context context, String path, String json, ResponseHandlerInterface responseHandler)
    {
        try
        {
            getClient(context).get(context, toUrl(path), toRequestParams(new JSONObject(json)), responseHandler);
        }
        catch (JSONException e)
        {
            Log.e("JsonHttpClient", "JSON get failed. JSONException: " + e.getMessage());
        }
    }

    public static void deleteJson(Context context, String path, String json, ResponseHandlerInterface responseHandler)
    {
        try
        {
            getClient(context).delete(context, toUrl(path), (Header[])null, toRequestParams(new JSONObject(json)), responseHandler);
        }
        catch (JSONException e)
        {
            Log.e("JsonHttpClient", "JSON delete failed. JSONException: " + e.getMessage());
        }
    }
}
