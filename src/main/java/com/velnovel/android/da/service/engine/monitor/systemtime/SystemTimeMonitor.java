/*
 * Tracks wall-clock time, date and time zone changes received as intents and passes them to
 * registered TimeChangeObserver listeners. start records the offset between
 * System.currentTimeMillis and elapsed time since boot. Each time-change intent recomputes that
 * offset, stores the absolute jump in a static delta read through getLastTimeChangeDelta, then
 * calls onTimeChanged. Message 1001 pulls the next queued receiver intent and processes it. Time
 * zone changes clear the rollover cache and call onTimeZoneChanged.
 */
package com.velnovel.android.da.service.engine.monitor.systemtime;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;

import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.monitor.BaseMonitor;

/********************************************************************************************************************************
 * Monitors system time, date and time zone changes
 ********************************************************************************************************************************/
public class SystemTimeMonitor extends BaseMonitor {

	/** Holds our singleton instance */
	private static volatile SystemTimeMonitor instance = null;
	
	/**
	 * Size in milliseconds of the latest wall-clock jump; start resets it to 0, and date or time
	 * zone intents leave it unchanged.
	 */
	private static long mLastTimeChangeDelta = 0;
	
	/** Reference to the offset of system time from elapsed real time since boot */
	private static long bootTimeOffset;

	/********************************************************************************************************************************
	 * Private constructor to prevent multiple instance creation
	 ********************************************************************************************************************************/
	private SystemTimeMonitor() {
		super();
	}
	
	/********************************************************************************************************************************
	 * Method for retrieving instance of this class
	 * 
	 * @return Singleton instance.
	 ********************************************************************************************************************************/
	public static SystemTimeMonitor getInstance() {
		// Double-checked locking: volatile lets the unlocked check see a fully built instance, and
		// the locked recheck stops two threads from each creating one.
		if (instance == null) {
			synchronized (SystemTimeMonitor.class) {
				if (instance == null) {
					instance = new SystemTimeMonitor();
				}
			}
		}
		return instance;
	}
	
	/********************************************************************************************************************************
	 * Starts this monitor.
	 * 
	 * @param engine Reference to engine.
	 ********************************************************************************************************************************/
	public void start(IEngine engine) {
		super.start(engine);
		// Wall clock minus elapsed-since-boot stays constant while the clock runs normally, so a
		// later change in it measures a manual clock jump.
		bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		mLastTimeChangeDelta = 0;
	}
	
	/********************************************************************************************************************************
	 * Stops this monitor.
	 ********************************************************************************************************************************/
	public void stop() {
		stopAndWait();
		super.stop();
	}
	
	/********************************************************************************************************************************
	 * Handles the messages sent by the BaseMonitor.
	 ********************************************************************************************************************************/
	protected final void processMessage(Message msg) {

        Log.format("--> processMessage(%d)", msg.what);
        super.processMessage(msg);

        switch(msg.what) {
            // Any code other than 1001 is only logged as a warning.
            case 1001:
                processReceiverIntent(getNextReceiverIntent());
                break;
            default:
                Log.w("SystemTimeMonitor", Log.format("[%d] was unexpected", msg.what));
                break;
        }
	}
	
	/********************************************************************************************************************************
	 * Notifies the listeners of changes in system time, date and time zone.
	 * 
	 * @param intent The received intent.
	 ********************************************************************************************************************************/
	public void processReceiverIntent(Intent intent) {

        super.processReceiverIntent(intent);

        IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());

        switch(action) {
        
	        case SystemTimeChanged:
	            // Example: wall clock 1,000,000 and elapsed 400,000 give offset 600,000; after the
	            // clock is set 5,000 ms ahead the offset becomes 605,000 and the delta 5,000, and
	            // a jump 5,000 back also gives 5,000 because of abs.
	            long newTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	            mLastTimeChangeDelta = Math.abs(newTimeOffset - bootTimeOffset);
	            // Save the new time offset.
	            bootTimeOffset = newTimeOffset;
	        	// Listeners are notified after the delta and offset are stored, so one calling
	        	// getLastTimeChangeDelta sees this jump.
	        	notifyTimeChanged();
	            break;
            // A date change only notifies; the delta still reports the last time change.
            case SystemDateChanged:
            	notifyTimeChanged();
                break;
            case SystemTimeZoneChanged:
            	// The rollover cache is cleared before any listener hears of the new time zone.
            	DataRolloverUtil.clearCache();
        		// Notify the listeners of the time zone change.
        		synchronized (listeners) {
        			for (ListenerCallback listener : listeners) {
        				((TimeChangeObserver)listener).onTimeZoneChanged();
        			}
        		}
                break;

            default:
        		Log.e("SystemTimeMonitor", Log.format("[%s] was unexpected", action.name()));
        		break;
        }
		
	}

	/**
	 * Returns the jump from the latest time-change intent, or 0 if none has arrived since start.
	 */
	public static long getLastTimeChangeDelta() {
		new StringBuilder("mLastTimeChangeDelta: ").append(mLastTimeChangeDelta);
		return mLastTimeChangeDelta;
	}

	/********************************************************************************************************************************
	 * Sends an update announcement to the listeners.
	 ********************************************************************************************************************************/
	private void notifyTimeChanged() {
		// Callbacks run while the lock on listeners is held, and a listener that is not a
		// TimeChangeObserver makes the cast throw ClassCastException.
		synchronized (listeners) {
			for (ListenerCallback listener : listeners) {
				((TimeChangeObserver)listener).onTimeChanged();
			}
		}
	}

}
