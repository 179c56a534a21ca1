/*
 * Formats with Locale.US so digits and separators do not change with the device locale.
 */
package com.velnovel.android.da.common.utilities;

import java.util.Locale;

public class English
{
   public static String format(final String format, final Object... args)
   {
      return java.lang.String.format(Locale.US, format, args);
   }
}
