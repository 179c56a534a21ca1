/*
 * Defines the callbacks SystemTimeMonitor invokes on time-zone changes and on time or date
 * changes.
 */
package com.velnovel.android.da.service.engine.monitor.systemtime;

import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;

public abstract class TimeChangeObserver implements ListenerCallback {
	
	public abstract void onTimeZoneChanged();
	public abstract void onTimeChanged();
}
