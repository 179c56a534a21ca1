/*
 * Builds the Retrofit implementation of DataBufferApi for one auth token. It wires an OkHttp
 * client with AuthInterceptor, 30-second connect, read and write timeouts, and Gson JSON
 * conversion.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest;

import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DataBufferServiceFactory
{
    private DataBufferApi api;
    
    public DataBufferServiceFactory() {
        this.api = null;
    }

    public final DataBufferApi createApi(final String authToken)
    {
        // Each call builds a new client and replaces the stored api. The interceptor is added as a
        // network interceptor, so it runs on each request actually sent.
        this.api = new Retrofit.Builder().baseUrl(getBaseUrl()).client(new OkHttpClient.Builder().addNetworkInterceptor(new AuthInterceptor(authToken)).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(30L, TimeUnit.SECONDS).build()).addConverterFactory(GsonConverterFactory.create()).build().create(DataBufferApi.class);
        return this.api;
    }
    
    public static String getBaseUrl() {
         return ServerConfig.resolve(String.format(Locale.US, "%s/%s/", "https://api.databuffer.example:4433", "2017-06-29"));
    }
}
