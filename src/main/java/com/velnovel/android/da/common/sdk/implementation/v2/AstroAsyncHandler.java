/*
 * Routes Android Handler messages to controller callbacks through one process-wide instance.
 * Controllers are registered under string names. handleMessage maps msg.what to an
 * AsyncMessageEnum value, fetches the controller stored under the matching ControllerEnum name,
 * casts msg.obj to the type the callback takes, and invokes it. A shared pause flag is true from
 * construction, so every message whose arg1 is not 1 is dropped until setPaused(false) is called.
 */
package com.velnovel.android.da.common.sdk.implementation.v2;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.enums.AsyncMessageEnum;
import com.velnovel.android.da.common.sdk.interfaces.IBasePhoenixServiceController;
import com.velnovel.android.da.common.sdk.interfaces.v2.IDebugController;
import com.velnovel.android.da.common.sdk.interfaces.v2.IFeedbackServiceController;
import com.velnovel.android.da.common.utilities.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Uses Handler's no-argument constructor, so the instance is bound to the Looper of whichever
 * thread first calls getInstance, and handleMessage runs on that thread.
 */
public class AstroAsyncHandler extends Handler {

	private static final String TAG = "BaseAsyncHandler";
    /**
     * Volatile so the double-checked read in getInstance cannot see a partly constructed instance
     * published by another thread.
     */
    private static volatile AstroAsyncHandler mInstance = null;

    /**
     * Plain HashMap with no locking; keys must equal ControllerEnum names because handleMessage
     * looks controllers up only by those names.
     */
    private Map<String, IBasePhoenixServiceController> mControllerMap = new HashMap<String, IBasePhoenixServiceController>();
    private boolean mPaused = true;

    private AstroAsyncHandler() {

	}

    public static AstroAsyncHandler getInstance() {
        if (mInstance == null) {
            synchronized (AstroAsyncHandler.class) {
                if (mInstance == null) {
                    mInstance = new AstroAsyncHandler();
                }
            }
        }

        return mInstance;
    }

    /**
     * Registering under a name already in use replaces the earlier controller; a null controller
     * is stored but reads back as absent.
     */
    public void addServiceController(IBasePhoenixServiceController serviceController, String name) {
        mControllerMap.put(name, serviceController);
    }

    /**
     * Returns null when nothing is registered under the name, and every dispatch branch checks for
     * that before calling the controller.
     */
    public IBasePhoenixServiceController getServiceController(String controllerEnumName) {
        return mControllerMap.get(controllerEnumName);
    }

    public void removeServiceController(String controllerEnumName) {
        mControllerMap.remove(controllerEnumName);
    }

	public void setPaused(boolean paused) {
		mPaused = paused;
	}

	public boolean getIsPaused() {
		return mPaused;
	}

	@Override
	public void handleMessage(Message msg) {
        super.handleMessage(msg);

		// While paused, only messages flagged with arg1 == 1 are handled.
		if (mPaused && !(msg.arg1 == 1)) {
			// Dropped messages are not queued again, so anything sent while paused without the
			// arg1 flag is lost.
			return;
		}

        AsyncMessageEnum messageEnum = AsyncMessageEnum.fromMessageCode(msg.what);
        IBasePhoenixServiceController serviceController = null;

        switch (messageEnum) {
            case AutomationHelper:
                // The cast sits outside the try, so a payload of another type throws
                // ClassCastException, which the RemoteException handler does not catch.
                AutomationTaskEnum taskEnum = (AutomationTaskEnum) msg.obj;
                try {
                    serviceController = getServiceController(ControllerEnum.BaseController.name());
                    if(serviceController != null) {
                        serviceController.onAutomationHelper(taskEnum);
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "Caught RemoteException on AutomationHelper. e: " + ex.getMessage());
                }
                break;
            case CheckedDatabaseConnection:
                serviceController = getServiceController(ControllerEnum.BaseController.name());
                if(serviceController != null) {
                    // No try here because onCheckedDatabaseConnection declares no RemoteException;
                    // the payload is parsed from its string form, so Boolean.TRUE or "true" gives
                    // true, any other text gives false, and a null obj throws
                    // NullPointerException.
                    serviceController.onCheckedDatabaseConnection(Boolean.parseBoolean(msg.obj.toString()));
                }
                break;
            case PersistentStoreReady:
                try {
                    serviceController = getServiceController(ControllerEnum.BaseController.name());
                    if(serviceController != null) {
                        serviceController.onPersistentStoreReady();
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "Caught RemoteException on PersistentStoreReady. e: " + ex.getMessage());
                }
                break;
            case CheckVersionUpdateNotification:
                try {
                    serviceController = getServiceController(ControllerEnum.BaseController.name());
                    if(serviceController != null) {
                        // Unboxing the payload means a null obj throws NullPointerException
                        // instead of passing false.
                        serviceController.onShouldShowNewVersionNotification((Boolean) msg.obj);
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "Caught RemoteException on CheckVersionUpdateNotification. e: " + ex.getMessage());
                }
                break;
            case FetchedDebugPackage:
                // The controller registered under the FeedbackController name must implement
                // IFeedbackServiceController, or this cast throws ClassCastException; the
                // DebugController branch below has the same requirement for IDebugController.
                IFeedbackServiceController feedbackServiceController = (IFeedbackServiceController) getServiceController(ControllerEnum.FeedbackController.name());
                if(feedbackServiceController != null){
                    feedbackServiceController.onFetchedDebugPackage((String) msg.obj);
                }
                break;
            case DataGenerationComplete:
                AutomationTaskEnum debugType = (AutomationTaskEnum) msg.obj;
                try {
                    IDebugController debugController = (IDebugController) getServiceController(ControllerEnum.DebugController.name());
                    if(debugController != null) {
                        debugController.onDebugGenerateDataComplete(debugType);
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "Caught RemoteException on DataGenerationComplete. e: " + ex.getMessage());
                }
                break;
            case UsageAccessPermissionGranted:
                try {
                    serviceController = getServiceController(ControllerEnum.BaseController.name());
                    if(serviceController != null) {
                        serviceController.onUsageAccessPermissionGranted((String) msg.obj);
                    }
                } catch (RemoteException ex) {
                    Log.e(TAG, "Caught RemoteException on UsageAccessPermissionGranted. e: " + ex.getMessage());
                }
                break;
            default:
                // Reached for enum values with no case above; only the raw message code is logged.
                Log.w(TAG, "Unknown message [" + msg.what + "]");
        }
	}
}
