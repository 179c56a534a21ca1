/*
 * Groups shared plan devices into lists keyed by their user's display name, keeping input order
 * within each list. Devices whose name is null are left out, and an empty input gives an empty
 * map.
 */
package com.velnovel.android.da.client.common.utils;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SharedPlanGrouping
{
	public static HashMap<String, List<SharedPlanDevice>> groupByDisplayName(List<SharedPlanDevice> sharedPlanDevices) 
	{
	    HashMap<String, List<SharedPlanDevice>> grouped = new HashMap<String, List<SharedPlanDevice>>();
	    
	    for (SharedPlanDevice device : sharedPlanDevices) 
	    {
	    	String displayName = device.getSharedPlanUser().getDisplayName();
	    	
	    	if(displayName != null)
	    	{
		    	// Names are matched by String equality, so names that differ in case or spacing
		    	// start separate lists.
		    	if (grouped.get(displayName) == null)
		    	{
		    		grouped.put(displayName, new ArrayList<SharedPlanDevice>());
		    	}
		    	
		    	grouped.get(displayName).add(device);
	    	}
	    }
	    
	    return grouped;
	}
}
