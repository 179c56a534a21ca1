package com.leanplum;

import android.app.Application;

/**
 * Stand-in for the analytics and messaging SDK's activity lifecycle helper. The SDK is not
 * rebuilt: no lifecycle callbacks are registered.
 */
public class LeanplumActivityHelper
{
    public static void enableLifecycleCallbacks(final Application app)
    {
    }
}
