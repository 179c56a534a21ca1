package com.tracking.agent;

import android.content.Context;

/**
 * Stand-in for the page and event tracking SDK, with the members the app calls. The SDK is not
 * rebuilt: sessions, pages and events are dropped and nothing is sent.
 */
public class TrackingAgent
{
    public static void resumeSession(final Context context)
    {
    }

    public static void pauseSession(final Context context)
    {
    }

    public static void startPage(final String pageName)
    {
    }

    public static void endPage(final String pageName)
    {
    }

    public static void logEvent(final Context context, final String eventId)
    {
    }
}
