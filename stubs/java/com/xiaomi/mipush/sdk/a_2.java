package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in, under the shrunk name the app calls, for the push SDK's call that binds a user id to
 * the device. The SDK is not rebuilt: the id is dropped.
 */
public class a_2
{
    public static void a(final Context context, final String userId)
    {
    }
}
