package com.zendesk.sdk.network.impl;

import android.content.Context;

/**
 * Stand-in for the help-desk SDK's configuration singleton, with the members the app calls. The
 * SDK is not rebuilt: init only records that it ran, and nothing is sent.
 */
public enum ZendeskConfig
{
    INSTANCE;

    private boolean initialized;

    public void init(final Context context, final String url, final String appId, final String clientId)
    {
        initialized = true;
    }

    public boolean isInitialized()
    {
        return initialized;
    }
}
