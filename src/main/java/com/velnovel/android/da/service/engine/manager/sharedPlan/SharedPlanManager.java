package com.velnovel.android.da.service.engine.manager.sharedPlan;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IInternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IManager;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.ManagerListener;

import java.util.List;

/**
 * Every operation here gives a fixed answer with no side effects. Sends never call serverResponse,
 * boolean methods return false, lookups return null and usage values return 0. Callers waiting on
 * a server callback receive none.
 */
public class SharedPlanManager extends EngineComponent implements IExternalSharedPlanManager, IInternalSharedPlanManager, IManager {
    
    /**
     * Created once with isConfigured false and never replaced. No method here changes it.
     */
    private final SharedPlanPlanConfig planConfig;
    private static SharedPlanManager instance;
    
    /**
     * Singleton access point for the shared plan manager
     * 
     * @return The single instance of the SharedPlanManager
     */
    public static SharedPlanManager getInstance() {
        if (instance == null) {
            synchronized (SharedPlanManager.class) {
                if (instance == null) {
                    instance = new SharedPlanManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Default Constructor
     */
    private SharedPlanManager() {
        planConfig = new SharedPlanPlanConfig();
        planConfig.setIsConfigured(false);
    }
    
    /**
     * start and stop do no work, and the engine is not kept.
     */
    @Override
    public void start(IEngine engine) {
    }
    
    @Override
    public void stop() {
    }
    
    /**
     * The listener is not stored, so registered listeners never receive callbacks.
     */
    @Override
    public void registerListener(ManagerListener listener) {
    }
    
    @Override
    public void unregisterListener(ManagerListener listener) {
    }
    
    /**
     * Returns the same shared object for every plan mode type, so changes one caller makes to it
     * are seen by all later callers.
     */
    @Override
    public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType) {
        return planConfig;
    }
    
    @Override
    public boolean updateSharedPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig) {
        // Always false, and planConfig is left unchanged.
        return false;
    }
    
    @Override
    public boolean updateSharedPlanDeviceAndUserDisplayName(String name) {
        return false;
    }
    
    @Override
    public SharedPlanDevice fetchSharedPlanDevice() {
        return null;
    }
    
    @Override
    public boolean getIsSharedPlanActive() {
        // Always false, whatever planConfig holds.
        return false;
    }
    
    @Override
    public long getUsageLimitForDevice(SharedPlanDevice device) {
        // 0 for every device, including null.
        return 0;
    }
    
    @Override
    public void sendGenericSyncRequest(boolean syncingFromPlanMode) {
        
    }
    
    @Override
    public void sendGroupSyncRequest(String serverId, IServerResponse serverResponse) {
        
    }
    
    @Override
    public SharedPlanDevice getDevice() {
        return null;
    }
    
    @Override
    public void sendGroupFetchRequestWithPin(String pin, String serverId,
            IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendGroupJoinRequest(IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendGroupUpdateRequest(String serverId, String pin, SharedPlanPlanConfig planConfig,
            boolean groupInUse, boolean userTriggered, IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendDeviceRegisterRequest(IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendGroupLeaveRequest(String serverId, IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendDeviceDeletionRequest(String serverId,
            SharedPlanDevice sharedPlanDevice, IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendStatsFetchRequest(long startTime, long endTime,
            IServerResponse serverResponse) {
        
    }
    
    @Override
    public void sendStatsReportRequest(IServerResponse serverResponse) {
        
    }

    @Override
    public void sendGroupPinUpdateRequest(String serverId,
            SharedPlanPinRequestTypeEnum pinRequestType,
            IServerResponse serverResponse) {
        
    }

    @Override
    public void sendGroupUpdateRequest(String serverId, String pin,
            SharedPlanPlanConfig planConfig, boolean groupInUse,
            List<SharedPlanDevice> devices, IServerResponse serverResponse) {
        
    }

    @Override
    public void sendGroupFetchServerIdOnlyRequestWithPin(String pin,
            IServerResponse serverResponse) {
        
    }

    @Override
    public void sendGroupCreateRequest(String pin,
            IServerResponse serverResponse) {
        
    }

    @Override
    public void sendStatsDetailFetchRequest(SharedPlanDevice device,
            long startTime, long endTime, IServerResponse serverResponse) {
        
    }

    @Override
    public void sendGroupDeleteRequest(String serverId,
            IServerResponse serverResponse) {
        
    }

    @Override
    public void sendCombinedJoinAndRegisterRequest(
            IServerResponse serverResponse) {
        
    }

    @Override
    public void updateSharedPlanAdmins() {
        
    }

    @Override
    public boolean resetSharedPlanConfig() {
        return false;
    }

    /**
     * Returns null, not an empty list, so callers must check before iterating.
     */
    @Override
    public List<SharedPlanDevice> fetchAllSharedPlanDevices() {
        return null;
    }

    @Override
    public long fetchUsageForSharedPlanUser(SharedPlanUser user,
            long startTime, long endTime) {
        return 0;
    }

    @Override
    public long fetchUsageForSharedPlanDevice(SharedPlanDevice device,
            long startTime, long endTime) {
        return 0;
    }

    @Override
    public long fetchUsageForSharedPlanGroup(SharedPlanGroup group,
            long startTime, long endTime) {
        return 0;
    }

    /**
     * Returns null, so any caller that dereferences the store fails with NullPointerException.
     */
    @Override
    public IPersistentStore getPersistentStore() {
        return null;
    }

    /**
     * Every createOrUpdatePersistentStoreRecord overload stores nothing and returns null rather
     * than the record passed in.
     */
    @Override
    public SharedPlanGroup createOrUpdatePersistentStoreRecord(
            SharedPlanGroup sharedPlanGroup) {
        return null;
    }

    @Override
    public SharedPlanUser createOrUpdatePersistentStoreRecord(
            SharedPlanUser sharedPlanUser) {
        return null;
    }

    @Override
    public SharedPlanPlanConfig createOrUpdatePersistentStoreRecord(
            SharedPlanPlanConfig currentSharedPlanPlanConfig) {
        return null;
    }

    @Override
    public SharedPlanDevice createOrUpdatePersistentStoreRecord(
            SharedPlanDevice sharedPlanDevice, boolean isCurrentlyConnected) {
        return null;
    }

    @Override
    public SharedPlanUsage createOrUpdatePersistentStoreRecord(
            SharedPlanUsage sharedPlanUsage) {
        return null;
    }

    @Override
    public void beginRefreshingGroupDetails() {
        
    }

    @Override
    public void finishRefreshingGroupDetails() {
        
    }

    @Override
    public void updateRemoteGroupServerId(String remoteGroupId) {
        
    }

    @Override
    public void updateGroupStatsLastModifiedTime(String groupStatsLastModified) {
        
    }

    /**
     * Returns false for any pair of limits and changes no allocations.
     */
    @Override
    public boolean adjustAllocationsToNewPlanLimit(long newPlanLimit,
            long previousPlanLimit) {
        return false;
    }

    @Override
    public void removeDeprecatedDevices(List<SharedPlanDevice> superGroupDevices) {
        
    }

    /**
     * Returns null and leaves planConfig as it was, so fetchSharedPlanConfigForPlanModeType still
     * returns the same object.
     */
    @Override
    public SharedPlanPlanConfig clearSharedPlanConfig() {
        return null;
    }

    @Override
    public boolean getUserTriggeredRequestComplete() {
        return false;
    }

    /**
     * The parameter hides the field, and neither is touched.
     */
    @Override
    public void discardSharedPlan(SharedPlanPlanConfig planConfig) {
        
    }
}
