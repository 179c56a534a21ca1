/*
 * Emptiness test for collections that also accepts null.
 */
package com.velnovel.android.da.common.utilities;

import java.util.Collection;

public class CollectionUtil
{
	/****************************************************************
	 * Constants
	 *****************************************************************/
	private static final String TAG = "CollectionUtil";

    /****************************************************************
     * Public Static Functions
     *****************************************************************/
	public static boolean isEmpty(final Collection<?> collection)
	{
		// Null counts as empty, and the short-circuit keeps isEmpty() from being called on null.
		return (collection == null || collection.isEmpty());
	}
}
