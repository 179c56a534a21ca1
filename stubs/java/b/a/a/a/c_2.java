package b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-report SDK's set-up entry point, under the shrunk name the app calls. The
 * SDK is not rebuilt: nothing is set up and nothing is sent.
 */
public class c_2
{
    public static void a(final Context context, final Object... kits)
    {
    }
}
