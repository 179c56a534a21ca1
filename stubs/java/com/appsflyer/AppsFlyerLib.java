package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the attribution SDK's entry point, under the shrunk member names the app calls. The
 * SDK is not rebuilt: events go to the device log and nothing is sent to any server.
 */
public class AppsFlyerLib
{
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public static AppsFlyerLib a()
    {
        return sInstance;
    }

    public static void b(final String source)
    {
    }

    public static void a(final String keyName, final String key)
    {
    }

    public void a(final Context context)
    {
    }

    public void a(final Activity activity)
    {
    }

    public void a(final Context context, final String eventName, final Map<String, Object> eventValues)
    {
        android.util.Log.d("Attribution", eventName + " " + eventValues);
    }
}
