package com.velnovel.android.da.service.engine.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Uploads of the zlib-compressed XML reports, and plain GETs (the public Wi-Fi probe). Every URL
 * goes through ServerConfig.resolve, so a server can be pointed elsewhere.
 */
public final class XmlHttpClient extends BaseHttpClient
{
    /** Timeout of one upload; a report running longer no longer counts as in progress. */
    public static final int uploadTimeoutMillis = 120000;

    public static final String authHeader = "X-Auth-Secret";
    public static final String platformHeader = "X-Platform";
    public static final String osVersionHeader = "X-OS-Version";
    public static final String containerPackageHeader = "X-Container-Package";
    public static final String containerVersionHeader = "X-Container-Version";
    public static final String sdkVersionHeader = "X-SDK-Version";
    public static final String countryIsoHeader = "X-Country-ISO";
    public static final String bucketHeader = "X-Bucket";
    public static final String guidHeader = "X-GUID";
    public static final String reportTypeHeader = "X-Report-Type";
    public static final String reportFailuresHeader = "X-Report-Failures";
    /** The check-in reason ordinals of a check-in report, as "#1#3#". */
    public static final String checkinsHeader = "X-Checkins";
    public static final String ifModifiedSinceHeader = "If-Modified-Since";
    public static final String lastModifiedHeader = "Last-Modified";

    private static final String REPORT_CONTENT_TYPE = "application/octet-stream";

    private static AsyncHttpClient client;

    private XmlHttpClient()
    {
    }

    private static synchronized AsyncHttpClient getClient(Context context)
    {
        if (client == null)
        {
            client = createClient(context, uploadTimeoutMillis);
            // A redirect reaches the handler as a 3xx (the probe reads a portal's redirect that
            // way); followed, it would also be remembered in the client's shared context and a
            // later probe redirected to the same page failed as circular.
            client.setEnableRedirects(false);
        }
        return client;
    }

    /**
     * POSTs size bytes of stream (closed once sent) with the given headers plus the auth header.
     */
    public static void postStream(Context context, String url, InputStream stream, long size, String authSecret,
            Map<String, String> headers, ResponseHandlerInterface responseHandler)
    {
        List<Header> requestHeaders = new ArrayList<Header>();
        if (headers != null)
        {
            for (Map.Entry<String, String> header : headers.entrySet())
                requestHeaders.add(new BasicHeader(header.getKey(), header.getValue()));
        }
        requestHeaders.add(new BasicHeader(authHeader, authSecret));
        getClient(context).post(context, ServerConfig.resolve(url), requestHeaders.toArray(new Header[requestHeaders.size()]),
                new InputStreamEntity(stream, size), REPORT_CONTENT_TYPE, responseHandler);
    }

    public static void get(Context context, String url, ResponseHandlerInterface responseHandler)
    {
        getClient(context).get(context, ServerConfig.resolve(url), (RequestParams)null, responseHandler);
    }
}
