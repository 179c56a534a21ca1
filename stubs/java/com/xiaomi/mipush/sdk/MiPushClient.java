package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the push SDK's client, with the member the app calls. The SDK is not rebuilt: no
 * registration takes place.
 */
public class MiPushClient
{
    public static void registerPush(final Context context, final String appId, final String appKey)
    {
    }
}
