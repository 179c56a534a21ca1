package com.velnovel.android.da.client.common.utils;

import android.content.Context;

import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.Screen;
import com.tracking.agent.TrackingAgent;

/**
 * Helper class used to report pages and events to the tracking agent
 */
public final class AnalyticsHelper
{
	/**
	 * Starts a page for the specified screen. When a context is given, the agent's session is resumed and the
	 * screen name is additionally logged as an event.
	 */
	public static void startPage(Context context, Screen screen)
	{
		String.format("startPage(%s)", screen.name());
		// Without a context only the page is started; the session is not resumed and no event is
		// logged.
		if (context != null)
		{
		    TrackingAgent.resumeSession(context);
		    String.format("event(%s)", screen.name());
	        TrackingAgent.logEvent(context, screen.name());

		}
		TrackingAgent.startPage(screen.name());
	}

    public static void endPage(Context context, Screen screen) 
    {
       String.format("endPage(%s)", screen.name());
       // The page is ended before the session is paused, the reverse of the order in startPage.
       TrackingAgent.endPage(screen.name());
       if(context != null)
           TrackingAgent.pauseSession(context);
    }
  	public static void trackEvent(Context context, AnalyticsEvent event)
	{
		// Events are only logged with a context; with a null context the event is dropped.
		if (context != null) {
        	String.format("event(%s)", event.name());
        	TrackingAgent.logEvent(context, event.name());
        }
	}
}
