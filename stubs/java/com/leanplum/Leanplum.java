package com.leanplum;

import android.content.Context;

/**
 * Stand-in for the analytics and messaging SDK's entry point, with the members the app calls. The
 * SDK is not rebuilt: settings and the user id are dropped and nothing is sent to any server.
 */
public class Leanplum
{
    public static void setApplicationContext(final Context context)
    {
    }

    public static void setApiConnectionSettings(final String host, final String servletName, final boolean ssl)
    {
    }

    public static void setAppIdForProductionMode(final String appId, final String accessKey)
    {
    }

    public static void setNetworkTimeout(final int seconds, final int downloadSeconds)
    {
    }

    public static void start(final Context context)
    {
    }

    public static void start(final Context context, final String userId)
    {
    }

    public static void setUserId(final String userId)
    {
    }
}
