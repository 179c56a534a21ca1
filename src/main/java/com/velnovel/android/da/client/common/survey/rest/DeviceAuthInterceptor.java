package com.velnovel.android.da.client.common.survey.rest;

import com.velnovel.android.da.common.utilities.Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor adding the authorization header and device id to HTTP requests
 */
public final class DeviceAuthInterceptor implements Interceptor
{
    private String authSecret;
    private String deviceId;

    /**
     * @param deviceId device id sent with every request
     */
    public DeviceAuthInterceptor(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException
    {
        // Add auth header
        Request.Builder builder = chain.request().newBuilder();

        // Regenerated for every request rather than cached; the field only keeps the last value.
        String secret = Util.generateAuthSecret(deviceId);
        authSecret = secret;

        // When no secret can be produced, the request still goes out, just without the header.
        if (secret != null)
        {
            builder.addHeader("Authorization", secret);
        }

        // Appended to every request, including ones that already carry a "did" parameter.
        HttpUrl url = chain.request().url().newBuilder().addQueryParameter("did",
                deviceId).build();
        builder.url(url);

        return chain.proceed(builder.build());
    }
}
