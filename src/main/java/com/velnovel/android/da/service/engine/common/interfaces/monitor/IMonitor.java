/*
 * Declares a monitor contract in which listener callbacks can be registered and unregistered, and
 * the monitor exposes an IReceiverIntentsHandler for receiver intents.
 */
package com.velnovel.android.da.service.engine.common.interfaces.monitor;

import com.velnovel.android.da.service.engine.common.interfaces.IReceiverIntentsHandler;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

public interface IMonitor {
	
	public void registerListener(ListenerCallback listener);
	public void unregisterListener(ListenerCallback listener);
	public IReceiverIntentsHandler getReceiverIntentHandler();

}
