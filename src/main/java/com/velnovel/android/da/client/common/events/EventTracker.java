package com.velnovel.android.da.client.common.events;

/**
 * Analytics events held back until a screen pauses.
 */
public final class EventTracker
{
    public static final EventQueue queue = new EventQueue();

    public static final class EventQueue
    {
        /**
         * Sends what is queued; nothing in the app queues events, so there is nothing to send.
         */
        public void flush()
        {
        }
    }
}
