package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.b_2;

import java.io.IOException;

/**
 * Stand-in for Play Services' advertising-id client. Play Services is not rebuilt: this device
 * has none, so asking for the id fails the way the real client does without it.
 */
public class AdvertisingIdClient
{
    public static Info getAdvertisingIdInfo(final Context context) throws IOException, a_2, b_2
    {
        throw new a_2();
    }

    public static final class Info
    {
        public String getId()
        {
            return null;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return true;
        }
    }
}
