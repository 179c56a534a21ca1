/*
 * Tracks whether the device screen is on or off and records each on period as a ScreenSession in
 * the engine's persistent store. start reads the current power state and opens a session at once
 * if the screen is already on. After that, screen intents reach processReceiverIntent, which
 * processMessage calls for message 1001. processReceiverIntent saves the session change, stores
 * the new state and calls each registered ScreenStateListener. One shared instance is obtained
 * through getInstance, and stop unregisters the receiver created in start.
 */
package com.velnovel.android.da.service.engine.monitor.screenState;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;

import com.velnovel.android.da.common.sdk.entities.ScreenSession;
import com.velnovel.android.da.common.sdk.enums.IntentTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.enums.ToggleState;
import com.velnovel.android.da.service.engine.common.listener.ListenerCallback;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.monitor.BaseMonitor;

import java.util.Date;

public class ScreenStateMonitor extends BaseMonitor {
	/**
	 * Last known state; recordScreenState compares against it, so it must still hold the previous
	 * state when recordScreenState runs.
	 */
	public ToggleState   screenState;
    /**
     * Session still open while the screen is on; null while the screen is off or before the first
     * on.
     */
    public ScreenSession currentSession;
    /**
     * Most recently opened session, kept after currentSession is cleared when the screen turns
     * off.
     */
    public ScreenSession latestSession;
	private ScreenStateReceiver receiver;
	
	/**
	 * Volatile, so the double-checked locking in getInstance never hands out a partly built
	 * object.
	 */
	private static volatile ScreenStateMonitor instance;
	private ScreenStateMonitor() {
		// Unknown until start reads the real power state.
		screenState = ToggleState.Unknown;
	}

    public static ScreenStateMonitor getInstance() {
		if (instance == null) {
			synchronized (ScreenStateMonitor.class) {
				if (instance == null) {
					instance = new ScreenStateMonitor();
				}
			}
		}
		return instance;
	}
    /* (non-Javadoc)
     * @see com.velnovel.android.da.service.engine.monitor.BaseMonitor#start(com.velnovel.android.da.service.engine.common.interfaces.IEngine)
     */
	@Override
    public void start(IEngine engine) {
	    super.start(engine);
        // If start ran with screenState left Unknown, a later ScreenOff could not be told apart
        // from a real change.
        screenState = ((PowerManager) getEngine().getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn() ? ToggleState.On : ToggleState.Off;
        // recordScreenState is given the same value as screenState here, so it opens a session
        // only because currentSession is still null.
        if (screenState == ToggleState.On) {
        	recordScreenState(screenState);
        }

        // stop relies on this field to unregister the receiver.
        receiver = new ScreenStateReceiver(engine);
	}
    /* (non-Javadoc)
     * @see com.velnovel.android.da.service.engine.monitor.BaseMonitor#stop()
     */
	@Override
    public void stop() {
		prepareToStop();
		ScreenStateReceiver receiver = this.receiver;
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// error is logged and stop goes on to super.stop.
		try {
			receiver.engine.getContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.e("ScreenStateReceiver",
					"Caught an IllegalArgumentException while unregistering receiver. Ex: " + e.getMessage());
		}
		super.stop();
	}
	/*
	 * >--------------------------------------------------------------------------------------------|
	 * >------------------------------------------ ROUTER ------------------------------------------|
	 * >--------------------------------------------------------------------------------------------|
	 */
	/* (non-Javadoc)
	 * @see com.velnovel.android.da.service.engine.monitor.BaseMonitor#processMessage(android.os.Message)
	 */
	@Override protected final void processMessage(Message msg) {
		Log.format("--> processMessage(%d)", msg.what);
		super.processMessage(msg);
		
		switch (msg.what) {
		// Message 1001 takes the next queued receiver intent and handles it.
		case 1001:
			processReceiverIntent(getNextReceiverIntent());
			break;
			
		default:
			Log.w("ScreenStateMonitor", Log.format("[%d] was unexpected", msg.what));
			break;
		}
	}
    /* (non-Javadoc)
     * @see com.velnovel.android.da.service.engine.monitor.BaseMonitor#processReceiverIntent(android.content.Intent)
     */
    @Override public void processReceiverIntent(Intent intent) {
        super.processReceiverIntent(intent);
        
        // Any action other than ScreenOn or ScreenOff is logged as an error and changes no state.
        IntentTypeEnum action = IntentTypeEnum.fromAction(intent.getAction());
        switch (action) {
        case ScreenOn:
        	// Recording comes before the assignment so recordScreenState still sees the old state;
        	// swapping the two lines would make every change look like a repeat.
        	recordScreenState(ToggleState.On);
        	screenState = ToggleState.On;
            // Lock listeners so the list cannot change while it is being walked; each entry is
            // cast to ScreenStateListener.
            synchronized (listeners) {
                for (ListenerCallback listener : listeners) 
                    ((ScreenStateListener) listener).onScreenOn();
            }
            break;
            
        case ScreenOff:
        	recordScreenState(ToggleState.Off);
        	screenState = ToggleState.Off;
            synchronized (listeners) {
                for (ListenerCallback listener : listeners) 
                    ((ScreenStateListener) listener).onScreenOff();
            }
            break;
            
        default:
            Log.e("ScreenStateMonitor", Log.format("[%s] was unexpected", action.name()));
            break;
        }
    }
    
    /**
     * Opens a session on entering On and closes it on leaving On, using the current UTC time and
     * time zone offset.
     */
    private void recordScreenState(ToggleState state) {
    	IPersistentStore persistentStoreManager = getEngine().getPersistentStoreManager();
		Date date = TimeUtils.getCurrentUtcTime();
		int tzOffset = TimeUtils.getTimeZoneOffset();
		// A repeated On while a session is open does nothing. Example: On, On, Off creates one
		// session and updates it once.
		if (state != screenState || currentSession == null) {
			if (state == ToggleState.On) { // entering on
				ScreenSession session = new ScreenSession();
				session.setStartTime(date);
				session.setStartTimeZoneOffset(tzOffset);
				// The end time starts equal to the start time; leaving On later overwrites it.
				session.setEndTime(date);
				session.setEndTimeZoneOffset(tzOffset);
				persistentStoreManager.createScreenSession(session);
				currentSession = session;
				// latestSession points to the same object, so the end time set on screen off is
				// visible through it as well.
				latestSession = currentSession;
			}
			else { // exiting on
                // Off with no open session, for example Off straight after start, writes nothing.
                if (currentSession != null) {
                    currentSession.setEndTime(date);
                    currentSession.setEndTimeZoneOffset(tzOffset);
                    persistentStoreManager.updateScreenSession(currentSession);
                    // Clearing this lets the next On pass the null check and open a new session.
                    currentSession = null;
                }
			}
		}
    }
}
