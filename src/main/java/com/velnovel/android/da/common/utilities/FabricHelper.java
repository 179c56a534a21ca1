/*
 * Static wrappers that forward a Context, a key/value pair, or an exception's message to imported
 * library calls.
 */
package com.velnovel.android.da.common.utilities;

import android.content.Context;

import b.a.a.a.c_2;

import com.a.a.a_2;

public class FabricHelper
{
	public static void initCrashlytics(final Context context)
	{
		c_2.a(context, new a_2());
	}

	public static void setCrashlyticsProperty(final String key, final String property)
	{
		a_2.a(key, property);
	}

	public static void logException(final Exception ex, final String message)
	{
		// Only the message text is forwarded, not the stack trace, and ex must be non-null.
		a_2.a(message + " Exception: " + ex.getMessage());
	}
}
