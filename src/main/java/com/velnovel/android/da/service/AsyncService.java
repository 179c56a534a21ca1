/*
 * Serves client requests that arrive over the IAsyncService binder interface and answers each one
 * through the ICallback it is given. Usage queries go to a DefaultUsageProvider. Totals, earliest
 * dates, extracts and the exported file come from PersistentStoreManager, and alert lists come
 * from AlertController. Shared plan requests go to the engine's external shared plan manager,
 * wrapped in a RequestCallback, and plan ranking goes to the plan recommender controller. The
 * usage and region fetches bracket their work with registerRequest and unregisterRequest on the
 * host, keyed by the caller's GUID. Some methods build and send the reply on the calling thread,
 * while import, shared plan sends, plan order and debug generation hand the callback to another
 * component that replies later.
 */
package com.velnovel.android.da.service;

import android.database.Cursor;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponseTypeEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponseTypeEnum;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.provider.AlertController;
import com.velnovel.android.da.service.provider.PermissionsController;
import com.velnovel.android.da.service.provider.PlanRecommenderController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is the binder implementation of IAsyncService. Each method answers through the given
 * ICallback, not through a return value, and some also update host state, such as the registered
 * requests, before replying.
 */
public class AsyncService extends IAsyncService.Stub
{
    private static final String LOG_TAG = "AsyncService";

    /**
     * The host is the single source for everything else here: the engine, its managers, the
     * context, the database name and the request registry.
     */
    private ServiceHost         engine;
    /**
     * Although declared as SettingsManager, this holds the DefaultUsageProvider built in the
     * constructor, and every usage and region fetch below calls into it.
     */
    private SettingsManager     usageEngine;
    /**
     * Used only to supply every plan configuration when a caller passes a null config list to one
     * of the earliest-date fetches.
     */
    private PlanProvider        planProvider;

    /**
     * Both providers are built once from the same host, so they and this binder share the host's
     * state for the life of the object.
     */
    public AsyncService(ServiceHost engine)
    {
        this.engine = engine;
        this.usageEngine = new DefaultUsageProvider(this.engine);
        this.planProvider = new DefaultPlanConfigProvider(this.engine);
    }
    
    @Override
    public void checkDatabaseConnection(ICallback aCallback) throws RemoteException
    {
        // The wait's outcome is forwarded directly, so the binder thread stays blocked until
        // waitForPersistentStoreReady returns, with 15000L as its limit.
        aCallback.onCheckedDatabaseConnection(engine.waitForPersistentStoreReady(15000L)); 
    }
    
    @Override
    public void fetchAllTriggeredAlerts(ICallback aCallback)
        throws RemoteException
    {
        List<TriggeredAlert> triggeredAlerts = new ArrayList<TriggeredAlert>();
        // Each element is cast to TriggeredAlert, so every alert the controller returns must be a
        // TriggeredAlert or a subclass, or the cast throws ClassCastException before any reply is
        // sent.
        for(ITriggeredAlert alert: AlertController.fetchAllTriggeredAlerts(this.engine.getEngine().getAlarmManager()))
        {
            triggeredAlerts.add((TriggeredAlert)alert);
        }
        
        aCallback.onFetchedAllTriggeredAlerts(triggeredAlerts);
    }
    
    @Override
    public void fetchTriggeredAlertsForPlan(PlanConfig aPlanConfig, ICallback aCallback)
        throws RemoteException
    {
        List<TriggeredAlert> triggeredAlerts = new ArrayList<TriggeredAlert>();
        // Same conversion as fetchAllTriggeredAlerts, but the controller narrows the list to the
        // given plan. The reply goes to the for-plan callback method, not the all-alerts one.
        for(ITriggeredAlert alert: AlertController.fetchTriggeredAlertsForPlan(this.engine.getEngine().getAlarmManager(), aPlanConfig))
        {
            triggeredAlerts.add((TriggeredAlert)alert);
        }
        
        aCallback.onFetchedAllTriggeredAlertsForPlan(triggeredAlerts);
    }
    
    @Override
    public void fetchRawUsage(String aGuid, long aStartDate, long anEndDate, List<PlanConfig> aConfigList, UsageCategoryEnum theCategory, 
        UsageFilterEnum theFilter, ICallback aCallback)
        throws RemoteException
    {
        // The reply always has content type Empty. The dates, config list and category are never
        // queried, and only the GUID, filter and category are echoed back.
        UsageResponse usageResponse = new UsageResponse();
        usageResponse.setGuid(aGuid);
        
        // Register and unregister are paired around the field setup, so the GUID is never left
        // registered after this method returns, unlike a path that could return early.
        this.engine.registerRequest(aGuid);
        usageResponse.setContentType(UsageResponseTypeEnum.Empty);
        usageResponse.setFilterType(theFilter);
        usageResponse.setUsageCategory(theCategory);
        this.engine.unregisterRequest(aGuid);
        aCallback.onFetchedRawUsage(usageResponse);
    }
    
    @Override
    public void fetchUsage(String aGuid, long aStartDate, long anEndDate, List<PlanConfig> aConfigList, UsageCategoryEnum theCategory, 
        UsageFilterEnum theTypeFilter, boolean coalesceApps, boolean includeUnknown, IntervalTypeEnum theIntervalType, int theIntervalCount, MdmDate theMdmDate, ICallback aCallback)
        throws RemoteException
    {

        UsageResponse usageResponse = null;

        // Usage is fetched only when registerRequest(aGuid) returns true. Any other result gives an
        // Empty response.
        if(this.engine.registerRequest(aGuid)) {
            // Only FaceTime and Data fetch anything. Any other category, such as Voice, matches no
            // case, leaves usageResponse null and falls through to the Empty reply below.
            switch(theCategory)
            {
            case FaceTime:
                // FaceTime usage has no per-app grouping here, so coalesceApps is only logged.
                // includeUnknown and the type filter are also not passed on this path.
                Log.w(LOG_TAG, Log.format("Ignoring value of coalesceApps [%s]", (Object)Boolean.valueOf(coalesceApps)));
                usageResponse = this.usageEngine.fetchFaceTimeUsageResponse(aStartDate, anEndDate, aConfigList, theIntervalType, theIntervalCount, theMdmDate);
                break;
            case Data:
                // Data is the only category that passes all options through. The filter is given
                // to the provider and is also stamped on the response afterwards.
                usageResponse = this.usageEngine.fetchUsageResponse(aStartDate, anEndDate, aConfigList, coalesceApps, includeUnknown, theIntervalType, theIntervalCount, theMdmDate, theTypeFilter);
                break;
            }
        }

        // A null reply can come from a refused registration, an unhandled category, or a provider
        // that returned null. All three cases send the same Empty response.
        if(usageResponse == null){
            usageResponse = new UsageResponse();
            usageResponse.setContentType(UsageResponseTypeEnum.Empty);
        }

        // The GUID, filter and category are set after the fetch, so they overwrite whatever the
        // provider put there, and the client always sees its own request values.
        usageResponse.setGuid(aGuid);
        usageResponse.setFilterType(theTypeFilter);
        usageResponse.setUsageCategory(theCategory);
        // The request is unregistered on every path, including the Empty one, and before the
        // callback fires.
        this.engine.unregisterRequest(aGuid);
        
        aCallback.onFetchedUsage(usageResponse);
    }
    
    @Override
    public void fetchUsageInRegion(String aGuid, long aStartDate, long anEndDate, GeoRegion aRegion, List<PlanConfig> aConfigList, UsageCategoryEnum theCategory, 
                                   UsageFilterEnum theTypeFilter, boolean coalesceApps, ICallback aCallback) throws RemoteException
    {

        UsageResponse usageResponse = null;

        // As in fetchUsage, the region lookup runs only when registerRequest(aGuid) returns true.
        if(this.engine.registerRequest(aGuid))
        {
            switch(theCategory)
            {
                // FaceTime in a region only logs a warning and leaves the response null, so the
                // client gets an Empty reply tagged with the FaceTime category.
                case FaceTime:
                    Log.w(LOG_TAG, "Facetime usage in region is not supported");
                    break;
                case Data:
                    // The region and coalesceApps are passed, but there is no interval or MdmDate
                    // here, unlike fetchUsage, so the provider returns a flat result for the
                    // range.
                    usageResponse = this.usageEngine.fetchLocationUsageResponse(aStartDate, anEndDate, aRegion, aConfigList, coalesceApps, theTypeFilter);
                    break;
            }
        }

        if(usageResponse == null)
        {
            usageResponse = new UsageResponse();
            usageResponse.setContentType(UsageResponseTypeEnum.Empty);
        }

        usageResponse.setGuid(aGuid);
        usageResponse.setFilterType(theTypeFilter);
        usageResponse.setUsageCategory(theCategory);
        // This mirrors fetchUsage: the GUID is unregistered on every path before the callback, so
        // a client that reuses the GUID after the reply finds it free.
        this.engine.unregisterRequest(aGuid);
        
        aCallback.onFetchedUsageInRegion(usageResponse);
    }
    
    @Override
    public void fetchTotalUsage(String aGuid, long aStartDate, long anEndDate, List<PlanConfig> aConfigList, UsageCategoryEnum theCategory, 
        UsageFilterEnum theTypeFilter, ICallback aCallback)
        throws RemoteException
    {

        // Unlike fetchUsage, this method never registers the GUID. The GUID is only echoed back,
        // so concurrent total requests with the same GUID are not checked against each other.
        UsageResponse usageResponse = new UsageResponse();
        usageResponse.setGuid(aGuid);
        usageResponse.setFilterType(theTypeFilter);
        usageResponse.setUsageCategory(theCategory);
        
        switch(theCategory)
        {
        // Voice, Message and Data share one path, with the category passed through to the store.
        // For example, a Message request returns the stored total for messages in the range under
        // the given filter.
        case Voice:
        case Message:
        case Data:
            usageResponse.setContentType(UsageResponseTypeEnum.TotalUsage);
            long totalUsage = PersistentStoreManager.getInstance().fetchTotalUsage(aStartDate, anEndDate, aConfigList, theTypeFilter, theCategory);
            usageResponse.setTotalUsage(totalUsage);
            break;
        // FaceTime and any other category end here with an Empty reply. The filter and category
        // set above are still returned, so the client can tell which request was refused.
        default:
            usageResponse.setContentType(UsageResponseTypeEnum.Empty);
            Log.w(LOG_TAG, "SDK currently only supports Data, voice and message.");
            break;
        }
        
        
        aCallback.onFetchedTotalUsage(usageResponse);
    }
    
    /*
     * Falls back to all plan configurations when no list is given.
     */
    @Override
    public void fetchEarliestUsageDate(String aGuid,  List<PlanConfig> aConfigList, UsageCategoryEnum theCategory, ICallback aCallback)
        throws RemoteException
    {
        TimestampResponse timestampResponse = new TimestampResponse();
        timestampResponse.setGuid(aGuid);

        // A null list means all plans. An empty list is passed through unchanged, so the store
        // decides what the earliest date over no plans is.
        aConfigList = (aConfigList == null) ? this.planProvider.getAllPlanConfigs() : aConfigList;
        // The false flag picks ordinary usage, and the location variant below passes true. The
        // returned Date is turned into epoch milliseconds for the reply.
        Date startDate = PersistentStoreManager.getInstance().fetchEarliestUsageDate(aConfigList, theCategory, false);
        timestampResponse.setTimestamp(startDate.getTime());
        timestampResponse.setUsageCategory(theCategory);
        timestampResponse.setContentType(TimestampResponseTypeEnum.EarliestUsageDate);
        
        aCallback.onFetchedEarliestUsageDate(timestampResponse);
    }
    
    @Override
    public void fetchEarliestLocationUsageDate(String aGuid, List<PlanConfig> aConfigList,
                                               ICallback aCallback) throws RemoteException
    {
        TimestampResponse timestampResponse = new TimestampResponse();
        timestampResponse.setGuid(aGuid);

        aConfigList = (aConfigList == null) ? this.planProvider.getAllPlanConfigs() : aConfigList;
        // The category is fixed to Data, and the true flag asks the store for location-tagged
        // usage. The reply sets no usage category, unlike fetchEarliestUsageDate.
        Date startDate = PersistentStoreManager.getInstance().fetchEarliestUsageDate(aConfigList, UsageCategoryEnum.Data, true);
        timestampResponse.setTimestamp(startDate.getTime());
        timestampResponse.setContentType(TimestampResponseTypeEnum.EarliestUsageDate);

        aCallback.onFetchedEarliestUsageDate(timestampResponse);
    }
    
    @Override
    public void fetchDatabaseExtract(long aDesieredStartDate, long aDesieredEndDate, ICallback aCallback)
        throws RemoteException
    {
        // Whatever string trimDatabase returns for the requested window is sent back unchanged.
        // Any meaning of that string, such as a path, comes from the store.
        String extractedDatabase = PersistentStoreManager.getInstance().trimDatabase(aDesieredStartDate, aDesieredEndDate);
        aCallback.onFetchedDatabaseExtract(extractedDatabase);
    }
    
    @Override
    public void exportDatabase(String aFilePath, ICallback aCallback)
        throws RemoteException
    {
        // Pages still held in the write-ahead log are moved into the database file first, so the
        // copy made to the path the client names holds all the data.
        Cursor checkpoint = PersistentStoreManager.getInstance().getHelper().getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        // An Android SQLite rawQuery runs its statement only when the cursor is stepped, so
        // moveToFirst is what makes the checkpoint happen. close then releases the cursor before
        // the file is read.
        checkpoint.moveToFirst();
        checkpoint.close();
        // The source file is resolved from the host's context and store name, so the export copies
        // whichever database the host is using at the moment.
        File source = PersistentStoreHelper.getDatabaseFile(this.engine.getContext(), this.engine.getPersistentStoreName());
        ImportExportResponse response = new ImportExportResponse();
        // The copy's outcome becomes the result, and the target path is echoed back. Unlike the
        // import reply, no response type is set here.
        response.setResult(Util.copyFile(source, new File(aFilePath)));
        response.setPath(aFilePath);
        aCallback.onExportedDatabase(response);
    }
    
    @Override
    public void fetchDebugPackage(long aStartDate, long anEndDate, ICallback aCallback)
        throws RemoteException
    {
        String debugPackage = this.engine.getEngine().createDebugPackage(aStartDate, anEndDate);
        aCallback.onFetchedDebugPackage(debugPackage);
    }
    
    @Override
    public void importDatabase(String aFilePath, long anOffsetMillis, ICallback aCallback)
        throws RemoteException
    {
        // The host replaces the database in the background and answers through this callback.
        // A file it refuses is answered here.
        this.engine.setCallback(aCallback);
        // The callback is stored before requestImport, so a reply the host sends once the
        // background import finishes has somewhere to go. Storing it afterwards would let a fast
        // reply reach an older callback.
        if (!this.engine.requestImport(aFilePath))
        {
            // The refusal reply is built by hand with type Import, a false result and the
            // requested path, so it matches the shape the client gets from an accepted import.
            ImportExportResponse response = new ImportExportResponse();
            response.setType(ImportExportResponseTypeEnum.Import);
            response.setResult(false);
            response.setPath(aFilePath);
            aCallback.onImportedDatabase(response);
        }
    }
    
    
    //-----------------------
    //Shared Plan Operations
    //-----------------------
    @Override
    public void sendGenericSyncRequest(boolean isBackground)
            throws RemoteException 
    {
        // This takes no callback, so it is fire-and-forget: the manager gets only the background
        // flag, and the client learns nothing about the outcome through this call.
        getSharedPlanManager().sendGenericSyncRequest(isBackground);
    }
    
    @Override
    public void sendGroupSyncRequest(String aGuid, ICallback aCallback)
            throws RemoteException 
    {
        // Each shared plan send wraps the client callback in a RequestCallback tagged with its
        // request type. The manager replies through that wrapper, so the client can tell which
        // operation a response belongs to.
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupSyncRequest, aCallback);
        getSharedPlanManager().sendGroupSyncRequest(aGuid, rc);
    }
    
    @Override
    public void sendGroupFetchRequestWithPin(String aGuid, String aPin, ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin, aCallback);
        // The PIN is passed straight to the manager with the GUID. This method neither checks nor
        // stores it.
        getSharedPlanManager().sendGroupFetchRequestWithPin(aGuid, aPin, rc);
    }
    
    @Override
    public void sendGroupFetchServerIdOnlyRequestWithPin(String aGuid, ICallback aCallback)
    		throws RemoteException {
    	// The type is the ServerIdOnly variant, though no PIN argument is taken here. Only the
    	// GUID and the wrapper reach the manager.
    	RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupFetchServerIdOnlyRequestWithPin, aCallback);
    	getSharedPlanManager().sendGroupFetchServerIdOnlyRequestWithPin(aGuid, rc);
    }
    
    @Override
    public void sendGroupUpdateRequest(String aGuid, String aName,
                                       SharedPlanPlanConfig aSharedPlan,
                                       boolean aPinFlag,
                                       List<SharedPlanDevice> aDeviceList,
                                       ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupUpdateRequest, aCallback);
        getSharedPlanManager().sendGroupUpdateRequest(aGuid, aName, aSharedPlan, aPinFlag, aDeviceList, rc);
    }
    
    @Override
    public void sendGroupUpdateRequestWithLocalDevices(String aGuid, String aName, SharedPlanPlanConfig aSharedPlan, boolean aPinFlag, boolean isBackground, ICallback aCallback)
            throws RemoteException
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupUpdateRequest, aCallback);
        // This reuses the SendGroupUpdateRequest tag, so by type alone the client cannot tell it
        // from sendGroupUpdateRequest. It passes isBackground where the other passes an explicit
        // device list.
        getSharedPlanManager().sendGroupUpdateRequest(aGuid, aName, aSharedPlan, aPinFlag, isBackground, rc);    	
    }
    
    @Override
    public void sendGroupDeleteRequest(String aGuid, ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupDeleteRequest, aCallback);
        getSharedPlanManager().sendGroupDeleteRequest(aGuid, rc);
    }
    
    @Override
    public void sendGroupCreateRequest(String aName, ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupCreateRequest, aCallback);
        getSharedPlanManager().sendGroupCreateRequest(aName, rc);
    }
    
    @Override
    public void sendGroupPinUpdateRequest(String aGuid,
                                          SharedPlanPinRequestTypeEnum aPinRequestType,
                                          ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupPinUpdateRequest, aCallback);
        getSharedPlanManager().sendGroupPinUpdateRequest(aGuid, aPinRequestType, rc);
    }
    
    @Override
    public void sendGroupJoinRequest(ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupJoinRequest, aCallback);
        getSharedPlanManager().sendGroupJoinRequest(rc);    
    }
    
    @Override
    public void sendDeviceRegisterRequest(ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendDeviceRegisterRequest, aCallback);
        getSharedPlanManager().sendDeviceRegisterRequest(rc);    
    }
    
    @Override
    public void sendDeviceDeletionRequest(String aGuid, SharedPlanDevice aSharedPlanDevice, ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendDeviceDeletionRequest, aCallback);
        // The device is put on the wrapper's response before sending, so the eventual reply names
        // the device being deleted even if the manager does not fill it in.
        rc.response.setSharedPlanDevice(aSharedPlanDevice); 
        getSharedPlanManager().sendDeviceDeletionRequest(aGuid, aSharedPlanDevice, rc);    
    }
    
    @Override
    public void sendCombinedJoinAndRegisterRequest(ICallback aCallback)
            throws RemoteException {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest, aCallback);
        // Join and register are sent as one request with one tag. The client gets a single
        // combined response, not one for each step.
        getSharedPlanManager().sendCombinedJoinAndRegisterRequest(rc);
    }
    
    @Override
    public void sendGroupLeaveRequest(String aGuid, ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendGroupLeaveRequest, aCallback);
        getSharedPlanManager().sendGroupLeaveRequest(aGuid, rc);    
    }
    
    @Override
    public void sendStatsFetchRequest(long aStartDate,
                                      long anEndDate,
                                      ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendStatsFetchRequest, aCallback);
        // The date range goes to the manager as given. The stats themselves arrive later through
        // the wrapper.
        getSharedPlanManager().sendStatsFetchRequest(aStartDate, anEndDate, rc);
    }
    
    @Override
    public void sendPlansFetchRequest(ICallback aCallback)
            throws RemoteException {
        
        // Plan fetches skip RequestCallback and the shared plan manager. The raw client callback
        // goes to the AngelFish manager with the flag set to true.
        this.engine.getEngine().getAngelFishManager().sendPlansFetchRequest(true, aCallback);
    }
    
    @Override
    public void sendStatsReportRequest(ICallback aCallback){
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendStatsReportRequest, aCallback);
        // No GUID or range is passed. Only the report type tag distinguishes the reply.
        getSharedPlanManager().sendStatsReportRequest(rc);
    }
    
    @Override
    public void sendStatsDetailFetchRequest(SharedPlanDevice aSharedPlanDevice, long aStartDate, long anEndDate, ICallback aCallback)
            throws RemoteException 
    {
        RequestCallback rc = new RequestCallback(SharedPlanRequestTypeEnum.SendStatsDetailFetchRequest, aCallback);
        // The device and range are passed straight through. Unlike device deletion, the device is
        // not set on the wrapper's response here.
        getSharedPlanManager().sendStatsDetailFetchRequest(aSharedPlanDevice, aStartDate, anEndDate, rc);
    }
    
    @Override
    public void fetchUsageForSharedPlanUser(String aGuid,
                                            SharedPlanUser aSharedPlanUser,
                                            long aStartDate, long anEndDate,
                                            ICallback aCallback)
            throws RemoteException 
    {
        // The three fetchUsageFor methods build the reply on the spot, with no RequestCallback.
        // The usage comes back from the manager in the same call.
        SharedPlanResponse response = new SharedPlanResponse(aGuid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanUser);
        response.setUsage(getSharedPlanManager().fetchUsageForSharedPlanUser(aSharedPlanUser, aStartDate, anEndDate));
        response.setSharedPlanUser(aSharedPlanUser);
        // Success and an Unknown server code are set whatever the manager returned, so a null or
        // empty usage still reaches the client as a successful response.
        response.setWasSuccessful(true);
        response.setServerResponseCode(ServerResponseCodeEnum.Unknown);
        aCallback.onSharedPlanResponse(response);
    }
    
    @Override
    public void fetchUsageForSharedPlanDevice(String aGuid, SharedPlanDevice aSharedPlanDevice, long aStartDate, long anEndDate, ICallback aCallback)
            throws RemoteException 
    {
        SharedPlanResponse response = new SharedPlanResponse(aGuid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanDevice);
        // Same as the user variant, but the device is echoed on the reply so the client can match
        // it to its request.
        response.setUsage(getSharedPlanManager().fetchUsageForSharedPlanDevice(aSharedPlanDevice, aStartDate, anEndDate));
        response.setSharedPlanDevice(aSharedPlanDevice);
        response.setWasSuccessful(true);
        response.setServerResponseCode(ServerResponseCodeEnum.Unknown);
        aCallback.onSharedPlanResponse(response);
    }
    
    @Override
    public void fetchUsageForSharedPlanGroup(String aGuid,
                                             SharedPlanGroup aSharedPlanGroup,
                                             long aStartDate, long anEndDate,
                                             ICallback aCallback)
            throws RemoteException 
    {
        SharedPlanResponse response = new SharedPlanResponse(aGuid, SharedPlanRequestTypeEnum.FetchUsageForSharedPlanGroup);
        // Same pattern for a group: the usage comes from the manager and the group object is
        // echoed on the reply.
        response.setUsage(getSharedPlanManager().fetchUsageForSharedPlanGroup(aSharedPlanGroup, aStartDate, anEndDate));
        response.setSharedPlanGroup(aSharedPlanGroup);
        response.setWasSuccessful(true);
        response.setServerResponseCode(ServerResponseCodeEnum.Unknown);
        aCallback.onSharedPlanResponse(response);
    }

    @Override
    public void fetchAllSharedPlanTriggeredAlerts(ICallback aCallback)
            throws RemoteException 
    {

        List<SharedPlanTriggeredAlert> triggeredAlerts = new ArrayList<SharedPlanTriggeredAlert>();
        List<ITriggeredAlert> alerts = AlertController.fetchAllTriggeredAlerts(this.engine.getEngine().getAlarmManager());
        
        for(ITriggeredAlert alert: alerts)
        {
            // The full alert list is filtered by runtime type, so only shared plan alerts are
            // kept. For example, a list holding one plain TriggeredAlert and two shared ones
            // replies with those two.
            if(alert instanceof SharedPlanTriggeredAlert)
            {
                triggeredAlerts.add((SharedPlanTriggeredAlert)alert);
            }
        }
        
        // No GUID comes in with this request, so the response is built without the caller's id. As
        // with the usage fetches, success and an Unknown code are set unconditionally.
        SharedPlanResponse response = new SharedPlanResponse("", SharedPlanRequestTypeEnum.FetchAllSharedPlanTriggeredAlerts);
        response.setWasSuccessful(true);
        response.setServerResponseCode(ServerResponseCodeEnum.Unknown);
        response.setTriggeredAlerts(triggeredAlerts);
        aCallback.onSharedPlanResponse(response); 
    }
    
    
    //-----------------------
    //Plan Recommendations
    //-----------------------
    
    @Override
    public void fetchRecommendedPlansInRange(int aStartIndex, int anEndIndex, boolean aFirstFlag, boolean aSecondFlag,
                                             RecommendedPlanFilter aFilter, ICallback aCallback)
            throws RemoteException
    {
        // The index range, both flags and the filter are passed straight to the store, and its
        // result goes to the callback with no change or checking here.
        aCallback.onFetchedRecommendPlansInRange(this.engine.getEngine().getPersistentStoreManager()
                .fetchRecommendedPlans(aStartIndex, anEndIndex, aFirstFlag, aSecondFlag, aFilter));
    }
    
    @Override
    public void updatePlanOrder(ICallback aCallback)
            throws RemoteException
    {
        PlanRecommenderController planRecommenderController = this.engine.getEngine().getAngelFishManager().getPlanRecommenderController();
        // The listener is set before updatePlanOrder so that results produced by the update reach
        // this client. The controller keeps only the latest listener, so a later call takes over
        // the callback.
        planRecommenderController.setPlanMatcherListener(aCallback);
        planRecommenderController.updatePlanOrder();
    }
    
    @Override
    public void updateAvailablePlanPricesIfNecessary()
            throws RemoteException
    {
        // No callback is taken. Whether prices change depends only on the controller's own check.
        this.engine.getEngine().getAngelFishManager().getPlanRecommenderController().updatePlanPricesIfNecessary();
    }
    
    
    //-----------------------
    //Debug
    //-----------------------
    
    @Override
    public void debugGenerateData(long aStartDate, long anEndDate, int aDay, int aMonth, String[] aTestGuids, int aNumOfTypicalApps, boolean aForce, ICallback aCallback)
    {
        // A new DebugHelper owns the callback and test GUIDs for one run. This method returns
        // without replying, so any reply comes from the helper.
        DebugHelper dh = new DebugHelper(aCallback, aTestGuids);
        dh.asynchronouslyGenerateDeterministicUsage(aStartDate, anEndDate, aDay, aMonth, aNumOfTypicalApps, aForce);
    }
    
    @Override
    public void debugCreateInstallationEvent(String[] aDebugApps, int theScenario,
            ICallback aCallback)
    {
        DebugHelper dh = new DebugHelper(aCallback, aDebugApps);
        // The same app array is given both to the helper's constructor and to the event call,
        // together with the scenario number.
        dh.createAppInstallationEvents(aDebugApps, theScenario);
        
    }
    
    @Override
    public void handlePermissionStateChange(
            String[] aRevokedPermissions, int[] aRevokedReasons)
            throws RemoteException {
        
        // A new controller is made on each call from the engine. The two arrays are passed through
        // as given, with no length or null check here.
        PermissionsController pc = new PermissionsController(this.engine.getEngine());
        pc.handlePermissionStatusChange(aRevokedPermissions, aRevokedReasons);
    }
    
    @Override
    public void checkNewVersionNotification(ICallback aCallback)
            throws RemoteException {
        
    	boolean retVal = true;
    	// The stored value is epoch milliseconds written by this method, and it defaults to 0 when
    	// missing. With 0, now minus 0 is far above a week, so an available update is offered.
    	long mNotificationLastShownTime = PersistentStoreManager.getInstance().fetchPersistentContextAsLong("last_app_update_app_notification_time", 0);
    	long now = System.currentTimeMillis();
    	
    	// True when the notification was already shown within the last week
    	boolean mShowNotification = (now - mNotificationLastShownTime < 604800000L)
    			&& (now - mNotificationLastShownTime >= 0);
    	
    	boolean mIgnoreNotification = PersistentStoreManager.getInstance().fetchPersistentContextAsBoolean("ignore_version_update", false);
    	boolean isUpdateAvailable = PersistentStoreManager.getInstance().fetchPersistentContextAsBoolean("app_update_available", false); 
    	
    	// All three conditions must hold: an update is flagged as available, no showing has
    	// happened within the last week, and the user has not chosen to ignore updates. Any one of
    	// them failing gives false.
    	if(isUpdateAvailable && !mShowNotification && !mIgnoreNotification) {
    		retVal = true;
    	}
    	else {
    		retVal = false;
    	}
    	
    	if(retVal) {
    		//Means that the notification box will be shown update the next lowest time.
    		PersistentStoreManager.getInstance().updatePersistentContext("last_app_update_app_notification_time", String.valueOf(now));
    	}
    	
        aCallback.onCheckedNewVersionNotification(retVal);
    }
    
    //-----------------------
    //Convenience Accessors
    //-----------------------
    
    private IExternalSharedPlanManager getSharedPlanManager()
    {
        // The manager is looked up through the engine on every call and never cached, so each
        // shared plan request uses whatever manager the engine holds at that moment.
        return this.engine.getEngine().getExternalSharedPlanManager();
    }
}
