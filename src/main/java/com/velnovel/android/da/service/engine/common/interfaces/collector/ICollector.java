package com.velnovel.android.da.service.engine.common.interfaces.collector;

import com.velnovel.android.da.service.engine.common.listener.EngineListener;

/**
 * ICollector interface specifies public methods that allows
 * public access to collectors. Collectors implementing this interface
 * are required to have the following:
 * 
 * 	1) Data listeners are able to register and unregister for 
 * 		data updates.
 * 
 */
public interface ICollector {
	
	/**
	 * @param listener
	 * 	listener to trigger update event for
	 */
	public void registerListener(EngineListener listener);
	
	/**
	 * @param listener
	 * 	listener to trigger update event for
	 */
	public void unregisterListener(EngineListener listener);
	
}
