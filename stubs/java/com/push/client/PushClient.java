package com.push.client;

import android.content.Context;

/**
 * Stand-in for the push and analytics SDK's client, with the members the app calls: its start
 * configuration and scenario type. The SDK is not rebuilt: nothing is tracked or sent.
 */
public class PushClient
{
    public static void initialize()
    {
    }

    public static void start(final Config config)
    {
    }

    public static void enableSessionTracking()
    {
    }

    public static void enableEventTracking()
    {
    }

    /**
     * The start configuration: context, application key, channel and scenario.
     */
    public static class Config
    {
        public Config(final Context context, final String appKey, final String channel, final ScenarioType scenarioType)
        {
        }
    }

    public enum ScenarioType
    {
        E_UM_NORMAL
    }
}
