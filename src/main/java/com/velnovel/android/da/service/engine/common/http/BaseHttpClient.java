package com.velnovel.android.da.service.engine.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the HTTP clients, over the async HTTP client library.
 */
public class BaseHttpClient
{
    /**
     * Routes the client through the proxy set for the process (http.proxyHost / http.proxyPort),
     * if any. With none set the client connects directly.
     */
    protected static void configureProxy(Context context, AsyncHttpClient client)
    {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (!StringUtil.isEmpty(host) && !StringUtil.isEmpty(port))
        {
            try
            {
                client.setProxy(host, Integer.parseInt(port));
            }
            catch (NumberFormatException e)
            {
                // no usable proxy port: connect directly
            }
        }
    }

    /**
     * Turns the top-level keys of json into request parameters. A POST or PUT sends them as a JSON
     * body (values keep their JSON types); a GET or DELETE sends them in the query string.
     */
    protected static RequestParams toRequestParams(JSONObject json) throws JSONException
    {
        RequestParams params = new RequestParams();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            params.put(key, json.get(key));
        }
        params.setUseJsonStreamer(true);
        params.setElapsedFieldInJsonStreamer(null);
        return params;
    }

    /**
     * A new client with the given timeout (connect and response), behind the process proxy if one
     * is set.
     */
    static AsyncHttpClient createClient(Context context, int timeoutMillis)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        configureProxy(context, client);
        client.setTimeout(timeoutMillis);
        return client;
    }
}
