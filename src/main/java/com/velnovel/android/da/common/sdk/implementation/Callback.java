/*
 * Receives the asynchronous results of service requests through the ICallback binder interface and
 * re-posts each one as a Message on a Handler, by default the AsyncHandler singleton. Delivery to
 * the activity therefore happens on that handler's Looper thread instead of the binder thread that
 * made the call. Every method follows one pattern: obtain a Message whose what is the matching
 * AsyncMessageEnum code and whose obj is the single argument, autoboxed if primitive, then send
 * it. None of these messages sets arg1, so all of them are subject to AsyncHandler's paused check.
 */
package com.velnovel.android.da.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.enums.AsyncMessageEnum;

import java.util.List;
import java.util.Locale;

/**
 * Implementation of the asynchronous ICallback interface. Forwards messages to the AsyncHandler.
 */
public class Callback extends ICallback.Stub {
	
	private static final String    TAG     = "CallbackImpl";
	/**
	 * Volatile for the double-checked locking in getInstance.
	 */
	private static volatile Callback sInstance = null ;
	
	/**
	 * Initialised when the Callback is constructed, so creating it also creates AsyncHandler if
	 * nothing has yet, binding that handler to the current thread's Looper.
	 */
	private Handler mHandler = AsyncHandler.getInstance();
	
	private Callback() {
	}
	
	/**
	 * Lazily creates the singleton; every caller gets the same instance, so a handler set through
	 * setHandler applies to all of them.
	 */
	public static Callback getInstance() {
		if (sInstance == null) {
			synchronized(Callback.class) {
				if (sInstance == null) {
					sInstance =  new Callback() ;
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Redirects all later messages to another Handler and returns this so it can be chained onto
	 * getInstance(); messages already queued stay with the handler that obtained them.
	 */
	public Callback setHandler(Handler handler) {
		mHandler = handler;
		return this;
	}
	
	public Handler getHandler() {
 	    return mHandler;
	}

	@Override
	public void onCheckedDatabaseConnection(boolean databaseSize)
			throws RemoteException {
		// The boolean is boxed into obj; AsyncHandler reads it back through toString and
		// Boolean.parseBoolean.
		Message message = mHandler.obtainMessage(AsyncMessageEnum.CheckedDatabaseConnection.toMessageCode(), databaseSize);
		mHandler.sendMessage(message);
	}

	@Override
	public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> alerts)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedAllTriggeredAlerts.toMessageCode(), alerts);
		mHandler.sendMessage(message);
	}

	@Override
	public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> alerts)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedAllTriggeredAlertsForPlan.toMessageCode(), alerts);
		mHandler.sendMessage(message);
	}

	@Override
	public void onFetchedRawUsage(UsageResponse usageResponse)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedRawUsage.toMessageCode(), usageResponse);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onFetchedUsage(UsageResponse usageResponse)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedUsage.toMessageCode(), usageResponse);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onFetchedUsageInRegion(UsageResponse usageResponse)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedUsageInRegion.toMessageCode(), usageResponse);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onFetchedTotalUsage(UsageResponse usageResponse)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedTotalUsage.toMessageCode(), usageResponse);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onFetchedEarliestUsageDate(TimestampResponse timestampResponse)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedEarliestUsageDate.toMessageCode(), timestampResponse);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onExportedDatabase(ImportExportResponse response)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.ExportedDatabase.toMessageCode(), response);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onImportedDatabase(ImportExportResponse response)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.ImportedDatabase.toMessageCode(), response);
		mHandler.sendMessage(message);		
	}

	@Override
	public void onSharedPlanResponse(SharedPlanResponse response)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.SharedPlanResponse.toMessageCode(), response);
		mHandler.sendMessage(message);
	}

	@Override
	public void onFetchedDatabaseExtract(String filePath) {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedDatabaseExtract.toMessageCode(), filePath);
		mHandler.sendMessage(message);
	}
	
	@Override
	public void onFetchedDebugPackage(String filePath) throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.FetchedDebugPackage.toMessageCode(), filePath);
		mHandler.sendMessage(message);
	}

	@Override
	public void onPlanMatcherResponse(PlanMatcherResponse response)
			throws RemoteException {
		Message message = mHandler.obtainMessage(AsyncMessageEnum.PlanMatcherResponse.toMessageCode(), response);
		mHandler.sendMessage(message);
	}

	@Override
	public void onFetchedRecommendPlansInRange(List<AvailablePlan> response) {
		// Posts the RecommendedPlansResponse code, which AsyncHandler hands to the activity's
		// onFetchedRecommendedPlansInRange.
		Message message = mHandler.obtainMessage(AsyncMessageEnum.RecommendedPlansResponse.toMessageCode(), response);
		mHandler.sendMessage(message);
	}

	@Override
	public void onDebugGenerateDataComplete(AutomationTaskEnum task) {
        // Posted as DataGenerationComplete, which AsyncHandler forwards to
        // onDebugGenerateDataComplete without a RemoteException guard.
        Message message = mHandler.obtainMessage(AsyncMessageEnum.DataGenerationComplete.toMessageCode(), task);
        mHandler.sendMessage(message);		
	}
	
    @Override
    public void onCheckedNewVersionNotification(boolean updateAvailable) throws RemoteException {	
    	String.format(Locale.CANADA, "--> onCheckedNewVersionNotification(%s)", Boolean.toString(updateAvailable));
    	
        // AsyncHandler only logs CheckVersionUpdateNotification, so this flag reaches no activity
        // method.
        Message message = mHandler.obtainMessage(AsyncMessageEnum.CheckVersionUpdateNotification.toMessageCode(), updateAvailable);
        mHandler.sendMessage(message);		
    }
}
