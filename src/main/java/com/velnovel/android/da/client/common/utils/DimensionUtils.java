package com.velnovel.android.da.client.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/***
 ** <p> Resource Helper Class used to convert Device Independent Pixels to Absolute Pixels on the current device </p>
 **
 **/
public final class DimensionUtils
{
	// Class Log Tag
	private static String logTag = "ResourceHelper";

    /**
     * The result is truncated toward zero, so 1 dp at density 1.5 gives 1 px, not 2.
     */
    public static int dpToPx(Resources res, int dp)
    {
        // Convert the dps to pixels, based on density scale
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
