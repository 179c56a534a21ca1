/*
 * Connects a plan-settings screen to the data engine service: each sync* wrapper calls
 * DataAssistantApplication.getSyncService() and each async* wrapper calls getAsyncService(), most
 * of them passing Callback.getInstance(). Each wrapper that calls the service catches
 * RemoteException and returns a default (false, null or an empty list), logs it, notifies the
 * observer, or does nothing. Usage results come back through onSharedPlanResponse or
 * onFetchedTotalUsage and are matched by guid against pendingRequests, which requestUsageForPlan
 * fills and handleUsageResponse drains before forwarding to the observer. pause cancels and clears
 * whatever is still pending. planModeType must be assigned before loadCurrentPlan runs.
 */
package com.velnovel.android.da.client.common.controller;

import android.os.RemoteException;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.service.EngineServiceActivity;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.implementation.Callback;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemotePlanController extends EngineServiceActivity
{

	/**
	 * The same observer handed to the base class, kept with its PlanStateObserver type so the plan
	 * callbacks can be called on it; every use checks it for null first.
	 */
	private PlanStateObserver listener2;
	
	/**
	 * Package-private and not set by the constructor; loadCurrentPlan reads it, so callers assign
	 * it beforehand.
	 */
	PlanModeTypeEnum planModeType;
	/**
	 * Maps the guid of each usage request from requestUsageForPlan to the plan that was queried. A
	 * response whose guid is absent is logged and dropped.
	 */
	private Map<String, IPlanConfig> pendingRequests;

	public RemotePlanController(PlanStateObserver listener)
	{
		super(listener);
		listener2 = listener;
		pendingRequests = new HashMap<String, IPlanConfig>();
	}

	@Override public final void pause() 
	{
        // The keys are copied into a new list before cancelling, so clearing the map on the next
        // line leaves the list handed to syncCancelRequests intact. After the clear, late
        // responses for these guids are only logged.
        if (!pendingRequests.isEmpty())
        {
            // Cancel all outstanding requests
            syncCancelRequests(new ArrayList<String>(pendingRequests.keySet()));
            pendingRequests.clear();
        }

        super.pause();
	}

	/*
	 * Load the plan config from engine and tell UI
	 */
	public final void loadCurrentPlan(boolean groupPlan)
	{
	    // planModeType must be set before this call. The local path expects at least one plan of
	    // that type. When the service call fails, syncFetchPlanByType returns an empty list, and
	    // the listener is then not called.
	    List<PlanConfig> localPlans = groupPlan ? null : syncFetchPlanByType(planModeType);
	    // Group path: the shared config for planModeType, possibly null. Local path: the first
	    // plan of that type, or null when there is none.
	    IPlanConfig planConfig = groupPlan ? syncFetchSharedPlanConfigForPlanModeType(planModeType) 
	                                       : (localPlans.isEmpty() ? null : localPlans.get(0));

	    // The group path notifies even when the shared config is null; the local path notifies
	    // only when a plan was found. For example, with no local plans of the type, nothing is
	    // called.
	    if (this.listener2 != null && (groupPlan || planConfig != null))
	    {
	        this.listener2.onPlanConfigFetched(planConfig);
	    }
	}

	/*
	 * Save to engine with the proper type
	 */
	public final boolean savePlanConfig(IPlanConfig planConfig)
	{
	    // getIsShared decides the cast, so a config reporting true must be a SharedPlanPlanConfig
	    // and one reporting false a PlanConfig, or the cast throws ClassCastException. Returns the
	    // service's boolean, which is false when the call fails.
	    return planConfig.getIsShared() 
	            ? syncUpdateSharedPlanConfig((SharedPlanPlanConfig) planConfig)
	            : syncUpdatePlan((PlanConfig) planConfig);
	}

    /*
     * Sends a request for usage for a particular IPlanConfig
     */
	public final void requestUsageForPlan(IPlanConfig planConfig)
    {
        // Fetch usage
        Date now = new Date();
        // Both bounds are clamped from the same now instant with the same flag, one to the start
        // boundary and one to the end; the two millisecond values form the usage query window.
        long clampedStartTime = planConfig.clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary, true).getTime();
        long clampedEndTime = planConfig.clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary, true).getTime();
        String requestGuid;

        // Used only by the total-usage queries; the shared-group query takes no category or
        // filter.
        UsageCategoryEnum category = UsageCategoryEnum.Data;
        UsageFilterEnum filter = UsageFilterEnum.NonZeroRatedOnly;

        if (planConfig.getIsShared())
        {
        	// The count is of shared-plan devices. When the service call fails the list is empty,
        	// so count is 0 and the group query runs.
        	int count = syncFetchAllSharedPlanDevices().size();
        	// Any count other than exactly one takes the group query, for example 3 devices or 0.
        	// With exactly one device the usage is fetched as for a local plan of the same mode
        	// type.
        	if (count != 1) {
        		// Shared group
        		 requestGuid = asyncFetchUsageForSharedPlanGroup((SharedPlanGroup) planConfig.getGroup(), 
                         clampedStartTime, clampedEndTime);
        	} else {
        		// Become local
        		List<PlanConfig> localPlans = syncFetchPlanByType(planConfig.getPlanModeType());
        		// With no local plan of that type, nothing is sent or registered and the observer
        		// hears nothing.
        		if (localPlans.isEmpty())
        		{
        			return;
        		}
        		// Replaces the shared config, so the pending map records the local plan that was
        		// actually queried.
        		planConfig = localPlans.get(0);
        		 requestGuid = asyncFetchTotalUsage(clampedStartTime, clampedEndTime, 
                         Arrays.asList(new PlanConfig[] { (PlanConfig) planConfig }), category, filter);
        	}
           
        }
        else
        {
            requestGuid = asyncFetchTotalUsage(clampedStartTime, clampedEndTime,
                    Arrays.asList(new PlanConfig[] { (PlanConfig) planConfig }), category, filter);
        }

        // Registers the guid so that handleUsageResponse accepts the matching response.
        pendingRequests.put(requestGuid, planConfig);
    }

    /**
     * Handle the usage response
     */
    private void handleUsageResponse(boolean success, String requestId, long usage)
    {
        // Failed responses are ignored: their entry stays in pendingRequests until pause clears
        // it, and the observer is not told.
        if (success)
        {
            // Each guid is consumed once: a second response for it, or one arriving after pause,
            // falls to the log branch.
            if (pendingRequests.containsKey(requestId))
            {
                // Consume this response
                pendingRequests.remove(requestId);
                if (listener2 != null)
                {
                    listener2.onCycleUsageFetched(usage);
                }
            }
            else
            {
                Log.format("Request [%s] no longer required", requestId);
            }
        }

    }

    /***********************************************************
     * Simple callbacks from Engine for sharedPlanRequested func
     ***********************************************************/
    
	@Override public final void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum response) throws RemoteException
	{
		// Reports a group sync result to the observer: Ok counts as SendGroupSyncRequest done, and
		// any other code as failed.
		if (listener2 != null)
		{
			if (response.equals(ServerResponseCodeEnum.Ok))
			{
				listener2.onSharedPlanRequestDone(SharedPlanRequestTypeEnum.SendGroupSyncRequest);
			}
			else
			{				
				listener2.onSharedPlanRequestFailed(SharedPlanRequestTypeEnum.SendGroupSyncRequest);
			}
		}
	}

	/**
	 * Forwards the automation task type to the observer without acting on it.
	 */
	@Override public final void onAutomationHelper(AutomationTaskEnum automationTaskType) throws RemoteException
	{
		if (listener2 != null)
		{
			listener2.onAutomationTask(automationTaskType);
		}
	}
	
	/**
	 * Returns null when the service can't be reached, and loadCurrentPlan passes that null
	 * straight to the observer.
	 */
	@Override public final SharedPlanPlanConfig syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum typeEnum)
	{
		 SharedPlanPlanConfig returnVal = null;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().fetchSharedPlanConfigForPlanModeType(typeEnum);
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
			returnVal = null;
		}
		finally
		{}
		return returnVal;
	}

	
	/**
	 * Returns false both when the service rejects the update and when the call throws.
	 */
	@Override public final boolean syncUpdateSharedPlanConfig(SharedPlanPlanConfig config)
	{
		boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().updateSharedPlanConfig(config);
		}		
		catch(RemoteException e)
		{
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}

	/**
	 * Returns null when the service call throws.
	 */
	@Override public final SharedPlanDevice syncFetchSharedPlanDevice()
	{
	    SharedPlanDevice returnVal = null;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().fetchSharedPlanDevice();
		}		
		catch(RemoteException e)
		{
			returnVal = null;
		}
		finally
		{}
		return returnVal;
	}
	@Override public final boolean syncUpdateSharedPlanDeviceAndUserDisplayName(String displayName)
	{    
	    boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().updateSharedPlanDeviceAndUserDisplayName(displayName);
		}		
		catch(RemoteException e)
		{
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}
	/**
	 * Falls back to an empty list on RemoteException; requestUsageForPlan relies on size(), and a
	 * size of 0 sends it down the group path.
	 */
	@Override public final List<SharedPlanDevice> syncFetchAllSharedPlanDevices()
	{
	    List<SharedPlanDevice> returnVal = null;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().fetchAllSharedPlanDevices();
		}		
		catch(RemoteException e)
		{
			returnVal = new ArrayList<SharedPlanDevice>();
		}
		finally
		{}
		return returnVal;
	}

    /**
     * A communication failure reads as an inactive shared plan.
     */
    @Override public final boolean syncGetIsSharedPlanActive()
    {
        boolean returnVal = false;
        try
        {
            returnVal = DataAssistantApplication.getSyncService().getIsSharedPlanActive();
        }       
        catch(RemoteException e)
        {
            Log.e("PlanPhoenixImpl", "Failed to communicate with service");
            returnVal = false;
        }
        finally
        {}
        return returnVal;
    }


	/**
	 * Returns false on failure and logs the exception with its stack.
	 */
	@Override public final boolean syncResetSharedPlanConfig()
	{    
	    boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().resetSharedPlanConfig();
		}
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}
	/**
	 * Returns whatever config the service returns after clearing, or null on failure.
	 */
	@Override public final SharedPlanPlanConfig syncClearSharedPlanConfig()
	{    
	    SharedPlanPlanConfig returnVal = null;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().clearSharedPlanConfig();
		}
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
			returnVal = null;
		}
		finally
		{}
		return returnVal;
	}

	@Override public final boolean syncGetRemoteRequestComplete()
	{
	    boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().getRemoteRequestComplete();
		}		
		catch(RemoteException e)
		{
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}

	/**
	 * Returns 0 for any uid and range without calling the service.
	 */
	@Override public final int syncFetchAppOpenCountsForUid(long uid, long startTime, long endTime) 
	{
		// Do nothing
		return 0;
	}


	@Override public final boolean syncIsPhoneInRoamingOnly()
	{
	    boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().isPhoneInRoamingOnly();
		}		
		catch(RemoteException e)
		{
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}
	
	/**
	 * Passes the used and allocated amounts straight to the service; false on failure.
	 */
	@Override
	public final boolean updateSharedPlanAllocations(long used, long allocated)
	{

	    boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().updateSharedPlanAllocations(used, allocated);
		}		
		catch(RemoteException e)
		{
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}

	@Override 
	public final void asyncSendGenericSyncRequest()
    {
        // Same request with syncAll set to false.
        asyncSendGenericSyncRequest(false);
    }
	
	@Override 
	public final void asyncSendGenericSyncRequest(boolean syncAll)
	{
		try
		{
	        // A RemoteException here is swallowed with no log and no observer call.
	        DataAssistantApplication.getAsyncService().sendGenericSyncRequest(syncAll);
		}		
		catch(RemoteException e)
		{}
		finally
		{}
	}


	@Override public final void asyncSendGroupFetchRequestWithPin(String pin)
	{
	    try
		{
	    	// Passes an empty string as the first argument, ahead of the pin. A failure to reach
	    	// the service is reported to the observer as a failed SendGroupFetchRequestWithPin, so
	    	// the UI hears about it without waiting for a response.
	    	DataAssistantApplication.getAsyncService().sendGroupFetchRequestWithPin("", pin, Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
			if (listener2 != null)
			{
				listener2.onSharedPlanRequestFailed(SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin);
			}
		}
		finally
		{}
	}
	
	@Override 
	public final void asyncSendGroupUpdateRequest(String groupGuid, String groupName, SharedPlanPlanConfig config, 
	        boolean isCreatedOnline, List<SharedPlanDevice> devices, boolean isNewDevice)
	{
		// Delegates to the five-argument overload with the same group, config, flag and device
		// list.
		asyncSendGroupUpdateRequest(groupGuid, groupName, config, isCreatedOnline, devices);
	}
	
	@Override public final void  asyncSendGroupUpdateRequest(String groupGuid, String groupName, SharedPlanPlanConfig config, 
	        boolean isCreatedOnline, List<SharedPlanDevice> devices)
	{
	    try
        {
	    	// The outcome arrives later in onSharedPlanResponse as SendGroupUpdateRequest; a
	    	// RemoteException is only logged, so the observer hears nothing in that case.
	    	DataAssistantApplication.getAsyncService().sendGroupUpdateRequest(groupGuid, groupName, config, isCreatedOnline, 
                    devices, Callback.getInstance());
        }		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
		}
		finally
		{}
	}

    
    
    @Override public final void asyncSendGroupUpdateRequest(String groupGuid, String groupName, SharedPlanPlanConfig config,
            boolean isCreatedOnline, boolean isSelfDelete)
    {
    	 try
         {
         	// Calls the service variant that takes isSelfDelete instead of a device list; failures
         	// are only logged.
         	DataAssistantApplication.getAsyncService().sendGroupUpdateRequestWithLocalDevices(groupGuid, groupName, config, 
                     isCreatedOnline, isSelfDelete, Callback.getInstance());
         }		
 		catch(RemoteException e)
 		{
 			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
 		}
 		finally
 		{}
    }
    
    @Override public final void asyncSendGroupCreateRequest(String groupName)
    {
        try
		{
	        // Success or failure arrives through onSharedPlanResponse as SendGroupCreateRequest; a
	        // RemoteException is only logged.
	        DataAssistantApplication.getAsyncService().sendGroupCreateRequest(groupName, Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
		}
		finally
		{}
    }

    @Override public final void asyncSendDeviceDeletionRequest(String groupName, SharedPlanDevice device)
    {
    	try
 		{
            // Unlike group create or update, a failure to reach the service is reported to the
            // observer here as a failed SendDeviceDeletionRequest.
            DataAssistantApplication.getAsyncService().sendDeviceDeletionRequest(groupName, device, Callback.getInstance());
 		}		
 		catch(RemoteException e)
 		{
 			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
 			if (listener2 != null)
 			{
 				listener2.onSharedPlanRequestFailed(SharedPlanRequestTypeEnum.SendDeviceDeletionRequest);
 			}
 		}
 		finally
 		{}
    }
    
    @Override public final void asyncSendCombinedJoinAndRegisterRequest()
    {
        try
		{
	        // The result comes back as SendCombinedJoinAndRegisterRequest; a RemoteException is
	        // only logged.
	        DataAssistantApplication.getAsyncService().sendCombinedJoinAndRegisterRequest(Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
		}
		finally
		{}
    }
    
    @Override public final void asyncSendGroupLeaveRequest(String groupGuid)
    {
    	try
 		{
            // Exceptions are swallowed with no log or observer call.
            DataAssistantApplication.getAsyncService().sendGroupLeaveRequest(groupGuid, Callback.getInstance());
 		}		
 		catch(RemoteException e)
 		{}
 		finally
 		{}
    }

    @Override public final void asyncSendStatsReportRequest()
    {
        try
		{
	        DataAssistantApplication.getAsyncService().sendStatsReportRequest(Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
		}
		finally
		{}
    }

	@Override public final String asyncFetchUsageForSharedPlanGroup(SharedPlanGroup planGroup,long startTime, long stopTime)
	{
		// The guid is made here, before the call, and returned even if the call throws, so the
		// caller can still register it.
		String guid = Util.getGuid();
	    try
		{
	    	DataAssistantApplication.getAsyncService().fetchUsageForSharedPlanGroup(guid, planGroup, startTime,
	                                                      stopTime, Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
		}
		finally
		{}
		return guid;
	}

	@Override public final void onSharedPlanResponse(SharedPlanResponse response)
	{
	    // FetchUsageForSharedPlanGroup goes to the guid-matching usage handler; the six listed
	    // request types are turned into done or failed observer calls; any other type is ignored.
	    switch (response.getRequestType())
	    {
	        case FetchUsageForSharedPlanGroup:
	           handleUsageResponse(response.getWasSuccessful(), response.getGuid(), response.getUsage());
	            break;

	        case SendGroupCreateRequest:
	        case SendStatsReportRequest:
	        case SendGroupFetchRequestWithPin:
	        case SendCombinedJoinAndRegisterRequest:
	        case SendDeviceDeletionRequest:
	        case SendGroupUpdateRequest:
	        	if (listener2 != null)
	        	{
		        	if (response.getWasSuccessful())
		        		listener2.onSharedPlanRequestDone(response.getRequestType());
		        	else
		        		listener2.onSharedPlanRequestFailed(response.getRequestType());
	        	}
	            break;

	        default:
	        	break;
	    }
	}

	/**
	 * Returns an empty list on RemoteException, so callers test isEmpty instead of null.
	 */
	@Override public final List<PlanConfig> syncFetchPlanByType(PlanModeTypeEnum typeEnum)
	{
	    List<PlanConfig> returnVal = null;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().fetchPlanByType(typeEnum);
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
			returnVal = new ArrayList<PlanConfig>();
		}
		finally
		{}
		return returnVal;
	}
	/**
	 * Returns false when the update fails or the service can't be reached.
	 */
	@Override public final boolean syncUpdatePlan(PlanConfig config)
	{
	    boolean returnVal = false;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().updatePlan(config);
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
			returnVal = false;
		}
		finally
		{}
		return returnVal;
	}
	/**
	 * Returns the plan the service gives back after the reset, or null on failure.
	 */
	@Override public final PlanConfig syncResetPlan(PlanConfig config)
	{    
	    PlanConfig returnVal = null;
		try
		{
			returnVal = DataAssistantApplication.getSyncService().resetPlan(config);
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
			returnVal = null;
		}
		finally
		{}
		return returnVal;
	}
	/**
	 * A failure is logged and otherwise ignored; the caller gets no result.
	 */
	@Override public final void syncDiscardSharedPlan(SharedPlanPlanConfig config)
	{    
		try
		{
			DataAssistantApplication.getSyncService().discardSharedPlan(config);
		}
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service", e);
		}
		finally
		{}
	}
	

	@Override 
	public final String asyncFetchUsage(long startTime, long stopTime, List<PlanConfig> plans, 
			UsageCategoryEnum category, UsageFilterEnum filter, boolean acceptPartial, boolean excludeDisabledPlans,
                                                      IntervalTypeEnum intervalType, int interval, Date clampToPeriodStartDate)
	{
		// The guid is returned whether or not the call succeeds; this method doesn't add it to
		// pendingRequests.
		String guid = Util.getGuid();
	    try
		{
	    	// The period start date is converted with MdmDate.fromDate before crossing to the
	    	// service.
	    	DataAssistantApplication.getAsyncService().fetchUsage(guid, startTime, stopTime, plans, category, filter, 
                                                    acceptPartial, excludeDisabledPlans, intervalType, interval, 
                                                    MdmDate.fromDate(clampToPeriodStartDate), 
                                                    Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
		}
		finally
		{}
		return guid;
	}



	/**
	 * Used by requestUsageForPlan for local plans; the response arrives in onFetchedTotalUsage
	 * under the guid returned here.
	 */
	@Override public final String asyncFetchTotalUsage(long startTime, long stopTime, List<PlanConfig> plans, UsageCategoryEnum category, UsageFilterEnum filter)
	{
		String guid = Util.getGuid();
		try
		{
	    	DataAssistantApplication.getAsyncService().fetchTotalUsage(guid, startTime, stopTime, plans, category, filter, Callback.getInstance());
		}		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "Failed to communicate with service");
		}
		finally
		{}
		return guid;
	}

	@Override public final void onFetchedTotalUsage(UsageResponse response)
	{
	    // Every total-usage response is handled as a success; only its guid decides whether it is
	    // forwarded.
	    handleUsageResponse(true, response.getGuid(), response.getTotalUsage());
	};
	
	@Override 
	public final void syncUpdateAvailablePlanOrder()
	{
		try
        {
		    // A failure is logged under the older method name and otherwise ignored.
		    DataAssistantApplication.getSyncService().updateAvailablePlanOrder();
        }		
		catch(RemoteException e)
		{
			Log.e("PlanPhoenixImpl", "syncUpdatePlanOrder()");
		}
	}
	
	@Override
	public final void asyncStartUpdatePlanOrder()
	{
		try
		{
			// Passes null where the other async calls pass Callback.getInstance(); exceptions are
			// swallowed.
			DataAssistantApplication.getAsyncService().updatePlanOrder(null);
		}		
		catch(RemoteException e)
		{}
		finally
		{}
	}

}
