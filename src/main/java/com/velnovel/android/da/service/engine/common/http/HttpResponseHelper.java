package com.velnovel.android.da.service.engine.common.http;

import android.content.Context;

import com.loopj.android.http.ResponseHandlerInterface;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the plan matcher requests: json is POSTed as the body, with the given headers, to path
 * under ServerConfig.planMatcherServerUrl.
 */
public final class HttpResponseHelper
{
    private HttpResponseHelper()
    {
    }

    public static void send(Context context, String path, String json, Map<String, String> headers, ResponseHandlerInterface responseHandler)
    {
        List<Header> requestHeaders = new ArrayList<Header>();
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestHeaders.add(new BasicHeader(header.getKey(), header.getValue()));
        }
        JsonHttpClient.getClient(context).post(context, ServerConfig.resolve(ServerConfig.planMatcherServerUrl + path),
                requestHeaders.toArray(new Header[requestHeaders.size()]), JsonHttpClient.toEntity(json),
                JsonHttpClient.JSON_CONTENT_TYPE, responseHandler);
    }
}
