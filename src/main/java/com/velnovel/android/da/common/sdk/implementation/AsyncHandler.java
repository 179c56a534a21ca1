/*
 * Receives Messages posted by Callback and EngineEventListener and turns each one into a call on
 * the registered IDataManagerServiceActivity, on the Looper of whichever thread first creates the
 * singleton. handleMessage maps msg.what to an AsyncMessageEnum, casts msg.obj to the type that
 * code carries, and invokes the matching activity method. Delivery depends on two pieces of shared
 * state set from outside: the activity from setActivity and the paused flag, which starts true.
 * Both setActivity and setPaused(false) must happen before ordinary messages reach the activity.
 * Messages that arrive while either blocks them are dropped rather than queued.
 */
package com.velnovel.android.da.common.sdk.implementation;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.enums.AsyncMessageEnum;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.common.utilities.Log;

import java.util.List;

/**
 * Dispatches asynchronous messages from the Data Manager Service to the registered activity.
 */
public class AsyncHandler extends Handler {
    
    private static final String              TAG       = "AsyncHandler";

    /**
     * Receiver of every dispatched message; while null, each message whose code maps to an enum is
     * dropped without any log.
     */
    private IDataManagerServiceActivity      mActivity = null;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AsyncHandler mInstance = null ;
    /**
     * Starts true, so until setPaused(false) is called only messages with arg1 == 1 get through;
     * anything else is discarded, not held for later.
     */
    private boolean mPaused = true;
    
    /**
     * Private so getInstance is the only way to get one; a Handler built with the no-argument
     * constructor binds to the Looper of the constructing thread, which must have one.
     */
    private AsyncHandler() {
    }
    
    /**
     * Lazily creates the singleton with double-checked locking; the first caller, possibly through
     * the Callback or EngineEventListener field initializers, fixes which thread's Looper runs
     * handleMessage.
     */
    public static AsyncHandler getInstance() {
        if (mInstance == null) {
            synchronized(AsyncHandler.class) {
                if (mInstance == null) {
                    mInstance = new AsyncHandler();
                }
            }
        }
        return mInstance;
    }
    
    /**
     * Replaces the receiver; passing null stops all dispatch and leaves the paused flag unchanged.
     */
    public void setActivity(IDataManagerServiceActivity activity) {
        mActivity = activity;
    }
    
    public IDataManagerServiceActivity getActivity() {
        return mActivity;
    }

    /**
     * Only affects messages handled afterwards; messages dropped while paused are not replayed
     * when this is set back to false.
     */
    public void setPaused(boolean isPaused) {
        mPaused = isPaused;
    }
    
    public boolean getIsPaused() {
        return mPaused;
    }
    
    @Override
    public void handleMessage(Message msg) {
        StringBuilder builderHandleMessage = new StringBuilder();
        builderHandleMessage.append("--> handleMessage(").append(msg.what).append(")");
        // arg1 == 1 marks messages that are delivered even while paused
        AsyncMessageEnum messageEnum = AsyncMessageEnum.fromMessageCode(msg.what);
        if (messageEnum == null) {
            // A code fromMessageCode does not map is only logged, like the codes without a case.
            Log.w(TAG, "Unknown message [" + msg.what + "]");
        } else if ((!mPaused || msg.arg1 == 1) && mActivity != null) {
            // Codes without a case below fall through to default and are only logged.
            switch (messageEnum) {
                // Each case casts msg.obj to the payload type its sender in Callback or
                // EngineEventListener put there, here the List of TriggeredAlert passed to
                // onFetchedAllTriggeredAlerts.
                case FetchedAllTriggeredAlerts: {
                    List<TriggeredAlert> alerts = (List<TriggeredAlert>) msg.obj;
                    mActivity.onFetchedAllTriggeredAlerts(alerts);
                    break;
                }

                case FetchedAllTriggeredAlertsForPlan: {
                    List<TriggeredAlert> alerts = (List<TriggeredAlert>) msg.obj;
                    mActivity.onFetchedAllTriggeredAlertsForPlan(alerts);
                    break;
                }

                case FetchedRawUsage: {
                    UsageResponse response = (UsageResponse) msg.obj;
                    mActivity.onFetchedRawUsage(response);
                    break;
                }

                case FetchedUsage: {
                    UsageResponse response = (UsageResponse) msg.obj;
                    mActivity.onFetchedUsage(response);
                    break;
                }

                case FetchedUsageInRegion: {
                    UsageResponse response = (UsageResponse) msg.obj;
                    mActivity.onFetchedUsageInRegion(response);
                    break;
                }

                case FetchedTotalUsage: {
                    UsageResponse response = (UsageResponse) msg.obj;
                    mActivity.onFetchedTotalUsage(response);
                    break;
                }

                case FetchedEarliestUsageDate: {
                    TimestampResponse response = (TimestampResponse) msg.obj;
                    mActivity.onFetchedEarliestUsageDate(response);
                    break;
                }

                case CheckedDatabaseConnection: {
                    // Parses the payload's text rather than casting it: Callback boxes the
                    // boolean, so Boolean.TRUE prints as "true" and parses back to true, while any
                    // other text gives false.
                    Boolean result = Boolean.parseBoolean(msg.obj.toString());
                    mActivity.onCheckedDatabaseConnection(result);
                    break;
                }

                case ExportedDatabase: {
                    ImportExportResponse response = (ImportExportResponse) msg.obj;
                    mActivity.onExportedDatabase(response);
                    break;
                }

                case ImportedDatabase: {
                    ImportExportResponse response = (ImportExportResponse) msg.obj;
                    mActivity.onImportedDatabase(response);
                    break;
                }
                
                case EngineStateChanged: {
                	// Unboxes the Boolean that EngineEventListener.onEngineStateChanged autoboxed
                	// into obj.
                	boolean result = (Boolean) msg.obj;
					// The try is required because onEngineStateChanged declares the checked
					// RemoteException and this override of Handler.handleMessage may not throw it;
					// the exception is discarded and handling of this message ends.
					try {
						mActivity.onEngineStateChanged(result);
					} catch (RemoteException e) {
						
					}
    				break;
                }

                case SharedPlanResponse: {
                    SharedPlanResponse response = (SharedPlanResponse) msg.obj;
                    mActivity.onSharedPlanResponse(response);
                    break;
                }

                // Carries no payload: EngineEventListener sends this code, like AlertsTriggered,
                // UsageUpdated, ConfigurationChanged and PersistentStoreReady, through
                // obtainMessage(what) alone, so msg.obj is null and never read.
                case DatabaseAvailable:
                    try {
                        mActivity.onDatabaseAvailable();
                    } catch (RemoteException e) {
                    }
                    break;

                case DatabaseMigrationProgress:
                    // The int sent by EngineEventListener arrives boxed as Integer; declared in a
                    // case without braces, this name is in scope for the rest of the switch, so
                    // later cases cannot declare it again.
                    int progress = (Integer) msg.obj;
                    try {
                        mActivity.onDatabaseMigrationProgress(progress);
                        } catch (RemoteException e) {
                    }
                    break;

                case AlertsTriggered:
                    try {
                        mActivity.onAlertsTriggered();
                    } catch (RemoteException e) {
                    }
                    break;

                case UsageUpdated:
                    try {
                        mActivity.onUsageUpdated();
                    } catch (RemoteException e) {
                    }
                    break;

                case ConfigurationChanged:
                    try {
                        mActivity.onConfigurationChanged();
                    } catch (RemoteException e) {
                    }
                    break;

                case SharedPlanUsageUpdated:
                    // The server result code is passed straight through; no check of its value
                    // happens here.
                    ServerResponseCodeEnum updateSharedPlanResponse = (ServerResponseCodeEnum) msg.obj;
                    try {
                        mActivity.onSharedPlanUsageUpdated(updateSharedPlanResponse);
                    } catch (RemoteException e) {
                    }
                    break;

                case SharedPlanGroupDetailsUpdated:
                    ServerResponseCodeEnum updateSharedPlanGroupDetailsResponse = (ServerResponseCodeEnum) msg.obj;
                    try {
                        mActivity.onSharedPlanGroupDetailsUpdated(updateSharedPlanGroupDetailsResponse);
                    } catch (RemoteException e) {
                    }
                    break;

                // Cases without a try, such as this one, call activity methods that declare no
                // RemoteException, since Java would otherwise force the checked exception to be
                // caught here.
                case FetchedDatabaseExtract: {
                    String extractFilePath = (String) msg.obj;
                    mActivity.onFetchedDatabaseExtract(extractFilePath);
                    break;
                }
                
                case FetchedDebugPackage: {
                    String debugPackageFilePath = (String) msg.obj;
                    mActivity.onFetchedDebugPackage(debugPackageFilePath);
                    break;
                }

                case LocationSettingsChanged:
                    // The boolean from EngineEventListener.onLocationSettingsChanged is forwarded
                    // unchanged.
                    boolean isLocationOffMsg = (Boolean) msg.obj;
                    try {
                        mActivity.onLocationSettingsChanged(isLocationOffMsg);
                    } catch (RemoteException e) {
                    }
                    break;
                case AppOpsModeChanged:                    
                    AppOperationStates appOpsState = ((AppOperationStates)msg.obj); 
                    try {
                        mActivity.onAppOpsModeChanged(appOpsState);
                    } catch (RemoteException e) {
                    	Log.e(TAG, "Caught RemoteException on AppOpsModeChanged. e: " + e.getMessage());
                    }
                    break;
                case AutomationHelper:
                    AutomationTaskEnum taskId = (AutomationTaskEnum) msg.obj;
                    try {
                        mActivity.onAutomationHelper(taskId);
                    } catch (RemoteException e) {
                    	Log.e(TAG, "Caught RemoteException on AutomationHelper. e: " + e.getMessage());
                    }
                    break;

                case PlanMatcherResponse: {
                    PlanMatcherResponse response = (PlanMatcherResponse) msg.obj;
                    mActivity.onPlanMatcherResponse(response);
                    break;
                }
                
                case RecommendedPlansResponse: {
                    List<AvailablePlan> planList =(List<AvailablePlan>) msg.obj;
                    mActivity.onFetchedRecommendedPlansInRange(planList);
                    break;
                }
                
                case DataGenerationComplete:
                    AutomationTaskEnum automationTaskId = (AutomationTaskEnum) msg.obj;
                    mActivity.onDebugGenerateDataComplete(automationTaskId);
                    break;

                case PersistentStoreReady:
                    try {
                        mActivity.onPersistentStoreReady();
                    } catch (RemoteException e) {
                        Log.e(TAG, "Caught RemoteException on PersistentStoreReady. e: " + e.getMessage());
                    }
                    break;

                case CheckVersionUpdateNotification:
                    // The answer to IAsyncService.checkNewVersionNotification. The activity
                    // interface has no receiver for it, so the result is only logged.
                    Log.format("<--> CheckVersionUpdateNotification(%s)", String.valueOf(msg.obj));
                    break;

                // Among the senders shown, only EngineEventListener.onUsageAccessPermissionGranted
                // sets arg1 to MESSAGE_IGNORE_PAUSE, so this code reaches the activity even while
                // paused, provided an activity is set.
                case UsageAccessPermissionGranted:
                    try {
                        String usageAccessPackageName = (String) msg.obj;
                        mActivity.onUsageAccessPermissionGranted(usageAccessPackageName);
                    } catch (RemoteException e) {
                        Log.e(TAG, "Caught RemoteException on UsageAccessPermissionGranted. e: " + e.getMessage());
                    }
                    break;
                default: {
                    Log.w(TAG, "Unknown message [" + msg.what + "]");
                    break;
                }
            }
        }
    }
}
