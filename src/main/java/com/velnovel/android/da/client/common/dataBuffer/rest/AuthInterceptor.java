/*
 * Rewrites every outgoing request to carry the auth token: it appends the token as an extra URL
 * path segment and, when a secret can be derived, adds an Authorization header.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest;

import com.velnovel.android.da.common.utilities.Util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {
    private String authToken;

    public AuthInterceptor(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String secret = Util.generateAuthSecret(authToken);
        // When Util.generateAuthSecret returns null, the request goes out without the header but
        // still has the token in its path.
        if (secret != null) {
            builder.addHeader("Authorization", secret);
        }
        HttpUrl url = chain.request().url().newBuilder().addPathSegment(authToken).build();
        builder.url(url);
        return chain.proceed(builder.build());
    }
}
