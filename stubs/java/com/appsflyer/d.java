package com.appsflyer;

/**
 * Stand-in for the attribution SDK's property store, under the shrunk name the app calls. The SDK
 * is not rebuilt: properties are dropped.
 */
public class d
{
    private static final d sInstance = new d();

    public static d a()
    {
        return sInstance;
    }

    public void a(final String key, final String value)
    {
    }
}
