package com.a.a;

/**
 * Stand-in for the crash-report SDK's reporting kit, under the shrunk name the app calls. The SDK
 * is not rebuilt: log lines go to the device log and keys are dropped; nothing is sent.
 */
public class a_2
{
    public static void a(final String key, final String value)
    {
    }

    public static void a(final String message)
    {
        android.util.Log.d("CrashReport", message);
    }
}
