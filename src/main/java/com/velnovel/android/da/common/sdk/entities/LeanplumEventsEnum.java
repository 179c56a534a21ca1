package com.velnovel.android.da.common.sdk.entities;

/**
 * Names of tracked events.
 */
public enum LeanplumEventsEnum
{
    EVENT_ACCEPT_TOS("accept_tos");

    private final String mEventName;

    private LeanplumEventsEnum(String eventName)
    {
        mEventName = eventName;
    }

    public final String getEventName()
    {
        return mEventName;
    }
}
