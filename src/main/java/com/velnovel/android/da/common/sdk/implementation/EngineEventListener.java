/*
 * Receives engine and database events through the IEngineEventListener binder interface and
 * re-posts each as a Message on a Handler, by default the AsyncHandler singleton, where it becomes
 * a call on the registered activity. Events without data are sent with the message code alone.
 * Events with one argument put it in obj, autoboxed if primitive. Some methods log the event
 * through Log.format before posting. onUsageAccessPermissionGranted is the only method here that
 * marks its message to get past AsyncHandler's paused check.
 */
package com.velnovel.android.da.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.enums.AsyncMessageEnum;
import com.velnovel.android.da.common.utilities.Log;

/**
 * Implementation of engine event listener
 */
public class EngineEventListener extends IEngineEventListener.Stub {
	
	private static final String        TAG     = "EngineEventListener";
	/**
	 * Value written to Message.arg1; AsyncHandler delivers messages with arg1 == 1 even while
	 * paused, so this must keep matching that check.
	 */
	public	static final int	MESSAGE_IGNORE_PAUSE = 1 ;
	private static volatile EngineEventListener mInstance = null ;
	/**
	 * Set at construction, which creates AsyncHandler if it does not exist yet; setHandler can
	 * swap it.
	 */
	private Handler mHandler = AsyncHandler.getInstance();
	
	private EngineEventListener() {
		
	}
	
	public static EngineEventListener getInstance() {
		if (mInstance == null) {
			synchronized(EngineEventListener.class) {
				if (mInstance == null) {
					mInstance = new EngineEventListener() ;
				}
			}//synchronized
		}
		
		return mInstance ;
	}
	
	/**
	 * Affects only messages sent after the call; returns this so it can be chained onto
	 * getInstance().
	 */
	public EngineEventListener setHandler(Handler handler) {
		mHandler = handler;
		return this;
	}
	
	@Override
	public void onEngineStateChanged(boolean engineState)
	    throws RemoteException {

		Log.format("--> onEngineStateChanged(%s)", String.valueOf(engineState));
    	
        Message message = mHandler.obtainMessage(AsyncMessageEnum.EngineStateChanged.toMessageCode(), engineState);
        mHandler.sendMessage(message);
	}
	
	@Override
	public void onDatabaseAvailable() throws RemoteException {
	    
		Log.format("--> onDatabaseAvailable()");
		
        // No obj is attached; AsyncHandler's DatabaseAvailable case reads none.
        Message message = mHandler.obtainMessage(AsyncMessageEnum.DatabaseAvailable.toMessageCode());
        mHandler.sendMessage(message);
	}

	@Override
	public void onDatabaseMigrationProgress(int progress)
	    throws RemoteException {

		Log.format("--> onDatabaseMigrationProgress(%d)", progress);
		
        // progress is boxed to Integer, which AsyncHandler unboxes before calling
        // onDatabaseMigrationProgress.
        Message message = mHandler.obtainMessage(AsyncMessageEnum.DatabaseMigrationProgress.toMessageCode(), progress);
        mHandler.sendMessage(message);
			
	}

	@Override
	public void onAlertsTriggered() throws RemoteException {
	    
		Message message = mHandler.obtainMessage(AsyncMessageEnum.AlertsTriggered.toMessageCode());
		mHandler.sendMessage(message);
	}

	@Override
	public void onUsageUpdated() throws RemoteException {
	    
		Message message = mHandler.obtainMessage(AsyncMessageEnum.UsageUpdated.toMessageCode());
		mHandler.sendMessage(message);
	}

	@Override
	public void onConfigurationChanged() throws RemoteException {
	    
		Message message = mHandler.obtainMessage(AsyncMessageEnum.ConfigurationChanged.toMessageCode());
		mHandler.sendMessage(message);
	}

	@Override
	public void onSharedPlanUsageUpdated(ServerResponseCodeEnum success) throws RemoteException {
	    
	    // The ServerResponseCodeEnum is forwarded as it is, whatever code it holds.
	    Message message = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanUsageUpdated.toMessageCode(), success);
	    mHandler.sendMessage(message);
	}

	@Override
	public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum success) throws RemoteException {
	    
	    Message message = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanGroupDetailsUpdated.toMessageCode(), success);
	    mHandler.sendMessage(message);		
	}

	@Override
	public void onLocationSettingsChanged(boolean isLocationEnabled) {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.LocationSettingsChanged.toMessageCode(), isLocationEnabled);
	    mHandler.sendMessage(message);
	}
        
	@Override
	public void onAppOpsModeChanged(AppOperationStates statesOfAppOps) throws RemoteException {
	    Message message = mHandler.obtainMessage(AsyncMessageEnum.AppOpsModeChanged.toMessageCode(), statesOfAppOps);
	    mHandler.sendMessage(message);	  		
	}

    @Override
    public void onAutomationHelper(AutomationTaskEnum taskId) {
		Log.format("onAutomationHelper(%s)", taskId);
	    Message message = mHandler.obtainMessage(AsyncMessageEnum.AutomationHelper.toMessageCode(), taskId);
	    mHandler.sendMessage(message);
    }

	@Override
    public void onPersistentStoreReady() {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.PersistentStoreReady.toMessageCode());
		mHandler.sendMessage(message);	
		
    }
	
    @Override
    public void onUsageAccessPermissionGranted(String packageName) {
        Log.format("--> onUsageAccessPermissionGranted(%s)", packageName);
        Message message = mHandler.obtainMessage(AsyncMessageEnum.UsageAccessPermissionGranted.toMessageCode(), packageName);
        // Set after obtainMessage because the (what, obj) overload takes no arg1; with it,
        // AsyncHandler dispatches this event even while paused.
        message.arg1 = MESSAGE_IGNORE_PAUSE;
        mHandler.sendMessage(message);
    }

}
