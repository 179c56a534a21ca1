package com.velnovel.android.da.service.engine.manager.sharedPlan;

import android.os.Build;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.SharedPlanUtil;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.common.enums.SystemEventType;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IInternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.IManager;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.common.listener.EventListenerCollection;
import com.velnovel.android.da.service.engine.common.listener.ManagerListener;
import com.velnovel.android.da.service.engine.manager.sharedPlan.handlers.GroupHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps this subscriber's shared plan (group, plan config, users and devices) in the persistent
 * store and in step with the group server through GroupHandler. Every send request answers its
 * serverResponse once the server has replied, and listeners hear about every change.
 */
public class SharedPlanManager extends EngineComponent implements IExternalSharedPlanManager, IInternalSharedPlanManager, IManager {
    
    /**
     * Lengths of the two parts of a server device id: this device's guid, then its SIM id
     */
    private static final int DEVICE_ID_LENGTH = 32;
    private static final int SIM_ID_LENGTH = 40;
    
    private static volatile SharedPlanManager instance;
    
    /**
     * Registered manager listeners; SharedPlanListeners are told about every change
     */
    private EventListenerCollection<ManagerListener> listenerRegistry;
    
    /**
     * Group server client; exists only between start() and stop()
     */
    private GroupHandler groupHandler;
    
    /**
     * False from the start of a user triggered request until its reply
     */
    private volatile boolean userTriggeredRequestComplete = true;
    
    /**
     * True while GroupHandler stores a group details reply; listeners are told once it is stored
     */
    private volatile boolean refreshingGroupDetails = false;
    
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
        listenerRegistry = new EventListenerCollection<ManagerListener>();
    }
    
    @Override
    public void start(IEngine engine) {
        super.start(engine);
        groupHandler = new GroupHandler(this);
    }
    
    @Override
    public void stop() {
        super.stopAndWait();
        groupHandler = null;
        super.stop();
    }
    
    @Override
    public void registerListener(ManagerListener listener) {
        listenerRegistry.addListener(listener);
    }
    
    @Override
    public void unregisterListener(ManagerListener listener) {
        listenerRegistry.removeListener(listener);
    }
    
    /**
     * Returns the stored shared plan config of the current subscriber for the given mode. With
     * none stored, an unconfigured config that is not yet stored is returned.
     */
    @Override
    public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType) {
        SharedPlanPlanConfig config = fetchStoredSharedPlanConfig(planModeType);
        if (config == null) {
            SharedPlanGroup group = fetchLocalGroup();
            if (group == null) {
                group = new SharedPlanGroup();
                group.setMobileSubscriber(getMobileSubscriber());
                group.setQuotaType(SharedPlanQuotaTypeEnum.Relative);
            }
            config = newSharedPlanConfig(planModeType, group);
        }
        return config;
    }
    
    @Override
    public boolean updateSharedPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig) {
        SharedPlanGroup group = ensureLocalGroup();
        if (group == null) {
            return false;
        }
        
        SharedPlanPlanConfig stored = fetchStoredSharedPlanConfig(sharedPlanPlanConfig.getPlanModeType());
        sharedPlanPlanConfig.setSharedPlanGroup(group);
        if (sharedPlanPlanConfig.getUsageCategory() == null) {
            sharedPlanPlanConfig.setUsageCategory(UsageCategoryEnum.Data);
        }
        
        boolean success;
        if (stored == null) {
            sharedPlanPlanConfig.setId(0);
            success = getPersistentStore().createSharedPlanPlanConfig(sharedPlanPlanConfig);
        } else {
            sharedPlanPlanConfig.setId(stored.getId());
            success = getPersistentStore().updateSharedPlanPlanConfig(sharedPlanPlanConfig, true);
        }
        notifySharedPlanChanged();
        return success;
    }
    
    /**
     * Names this device and its user, creating the local group, user and device when missing
     */
    @Override
    public boolean updateSharedPlanDeviceAndUserDisplayName(String name) {
        SharedPlanGroup group = ensureLocalGroup();
        if (group == null) {
            return false;
        }
        IPersistentStore persistentStore = getPersistentStore();
        
        boolean success;
        SharedPlanDevice device = fetchSharedPlanDevice();
        if (device == null) {
            SharedPlanUser user = new SharedPlanUser();
            user.setSharedPlanGroup(group);
            user.setDisplayName(name);
            success = persistentStore.createSharedPlanUser(user);
            
            device = new SharedPlanDevice();
            device.setServerDeviceId(getServerDeviceId());
            device.setSharedPlanUser(user);
            device.setDisplayName(name);
            device.setIsRegistered(false);
            success = success && persistentStore.createSharedPlanDevice(device);
        } else {
            SharedPlanUser user = device.getSharedPlanUser();
            user.setDisplayName(name);
            success = persistentStore.updateSharedPlanUser(user);
            
            device.setDisplayName(name);
            success = persistentStore.updateSharedPlanDevice(device) && success;
        }
        notifySharedPlanChanged();
        return success;
    }
    
    @Override
    public SharedPlanDevice fetchSharedPlanDevice() {
        MobileSubscriber subscriber = getMobileSubscriber();
        if (getEngine() == null || subscriber == null) {
            return null;
        }
        return getPersistentStore().fetchSharedPlanDeviceForMobileSubscriber(getServerDeviceId(), subscriber);
    }
    
    /**
     * Active once the Mobile shared plan is configured and this device is registered in its group
     */
    @Override
    public boolean getIsSharedPlanActive() {
        SharedPlanPlanConfig config = fetchStoredSharedPlanConfig(PlanModeTypeEnum.Mobile);
        if (config == null || !config.getIsConfigured()) {
            return false;
        }
        SharedPlanDevice device = fetchSharedPlanDevice();
        return device != null && device.getIsRegistered();
    }
    
    @Override
    public long getUsageLimitForDevice(SharedPlanDevice device) {
        SharedPlanPlanConfig config = fetchStoredSharedPlanConfig(PlanModeTypeEnum.Mobile);
        if (device == null || config == null) {
            return 0;
        }
        return SharedPlanUtil.getUsageLimitForDevice(device, config.getSharedPlanGroup(), config, fetchAllSharedPlanDevices());
    }
    
    /**
     * Refreshes the group details of an active shared plan. Only a user triggered sync is tracked
     * by getUserTriggeredRequestComplete.
     */
    @Override
    public void sendGenericSyncRequest(final boolean syncingFromPlanMode) {
        if (!getIsSharedPlanActive()) {
            return;
        }
        if (syncingFromPlanMode) {
            userTriggeredRequestComplete = false;
        }
        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                IServerResponse serverResponse = new IServerResponse() {
                    @Override
                    public final void onResponse(ServerResponseCodeEnum responseCode) {
                        if (syncingFromPlanMode) {
                            userTriggeredRequestComplete = true;
                        }
                        notifySharedPlanChanged();
                        notifyGroupDetailsUpdated(responseCode);
                    }
                };
                SharedPlanGroup group = fetchLocalGroup();
                if (group == null || !groupHandler.getGroup(getAdminPassword(), group, serverResponse)) {
                    serverResponse.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }
    
    @Override
    public void sendGroupSyncRequest(String serverId, final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null, response -> {
            SharedPlanGroup group = fetchLocalGroup();
            return group != null && !StringUtil.isEmpty(group.getServerGroupId())
                    && groupHandler.getGroup(getAdminPassword(), group, response);
        });
    }
    
    /**
     * Returns this device as stored, or as it would be registered when it is not stored yet
     */
    @Override
    public SharedPlanDevice getDevice() {
        SharedPlanDevice device = fetchSharedPlanDevice();
        if (device == null) {
            SharedPlanUser user = new SharedPlanUser();
            user.setSharedPlanGroup(fetchLocalGroup());
            user.setDisplayName(Build.MODEL);
            
            device = new SharedPlanDevice();
            device.setServerDeviceId(getServerDeviceId());
            device.setSharedPlanUser(user);
            device.setDisplayName(Build.MODEL);
        }
        return device;
    }
    
    /**
     * Fetches the group that has the given pin and stores it as this subscriber's group
     */
    @Override
    public void sendGroupFetchRequestWithPin(String serverId, final String pin,
            final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null, response -> {
            SharedPlanGroup group = new SharedPlanGroup();
            group.setGroupPin(pin);
            return !StringUtil.isEmpty(pin) && groupHandler.getGroup(getAdminPassword(), group, response);
        });
    }
    
    @Override
    public void sendGroupJoinRequest(IServerResponse serverResponse) {
        sendJoinRequest(serverResponse);
    }
    
    @Override
    public void sendGroupUpdateRequest(String serverId, String pin, SharedPlanPlanConfig planConfig,
            boolean useRelativeQuotas, boolean updateDevices, IServerResponse serverResponse) {
        // The devices are read now, on the caller's thread, like the config passed in
        List<SharedPlanDevice> devices = updateDevices ? fetchAllSharedPlanDevices() : null;
        sendGroupUpdateRequest(serverId, pin, planConfig, useRelativeQuotas, devices, serverResponse);
    }
    
    @Override
    public void sendDeviceRegisterRequest(IServerResponse serverResponse) {
        sendJoinRequest(serverResponse);
    }
    
    /**
     * This device leaves the group on the server; once the server agrees the local shared plan is
     * discarded
     */
    @Override
    public void sendGroupLeaveRequest(String serverId, final IServerResponse serverResponse) {
        userTriggeredRequestComplete = false;
        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                final SharedPlanGroup group = fetchLocalGroup();
                IServerResponse response = afterResponse(serverResponse, new Runnable() {
                    @Override
                    public final void run() {
                        discardLocalSharedPlan(group);
                    }
                });
                SharedPlanDevice device = fetchSharedPlanDevice();
                if (group == null || device == null
                        || !groupHandler.deleteDevice(null, group, device, response)) {
                    response.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }
    
    /**
     * The group owner removes a device from the group
     */
    @Override
    public void sendDeviceDeletionRequest(String serverId,
            final SharedPlanDevice sharedPlanDevice, final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, new Runnable() {
            @Override
            public final void run() {
                SharedPlanDevice stored = getPersistentStore().fetchSharedPlanDevice(sharedPlanDevice.getServerDeviceId());
                if (stored != null) {
                    deleteLocalDevice(stored);
                }
            }
        }, response -> {
            SharedPlanGroup group = fetchLocalGroup();
            return group != null && sharedPlanDevice != null
                    && groupHandler.deleteDevice(getAdminPassword(), group, sharedPlanDevice, response);
        });
    }
    
    /**
     * There is no separate stats service: the group details carry each device's quota and last
     * update, so stats requests refresh the group
     */
    @Override
    public void sendStatsFetchRequest(long startTime, long endTime,
            IServerResponse serverResponse) {
        sendGroupSyncRequest(null, serverResponse);
    }
    
    @Override
    public void sendStatsReportRequest(IServerResponse serverResponse) {
        sendGroupSyncRequest(null, serverResponse);
    }

    /**
     * Resets (new pin) or invalidates the group's pin
     */
    @Override
    public void sendGroupPinUpdateRequest(String serverId,
            final SharedPlanPinRequestTypeEnum pinRequestType,
            final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null, response -> {
            SharedPlanGroup group = fetchLocalGroup();
            return group != null && pinRequestType != null
                    && groupHandler.changeGroupPin(getAdminPassword(), group, pinRequestType, response);
        });
    }

    /**
     * Sends the plan config (the stored one when none is given) and, when devices are given, their
     * quotas. The admin password stays this device's id, so no new one is sent.
     */
    @Override
    public void sendGroupUpdateRequest(String serverId, final String pin,
            final SharedPlanPlanConfig planConfig, final boolean useRelativeQuotas,
            final List<SharedPlanDevice> devices, final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null, response -> {
            SharedPlanGroup group = fetchLocalGroup();
            SharedPlanPlanConfig config = (planConfig != null
                    ? planConfig : fetchStoredSharedPlanConfig(PlanModeTypeEnum.Mobile));
            return group != null && config != null
                    && groupHandler.updateGroup(group, config, getAdminPassword(), null,
                            useRelativeQuotas, devices, response);
        });
    }

    /**
     * Asks only for the server id of the group that has the given pin; the reply is kept in the
     * remote_shared_plan_server_id preference
     */
    @Override
    public void sendGroupFetchServerIdOnlyRequestWithPin(final String pin,
            final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null,
                response -> !StringUtil.isEmpty(pin) && groupHandler.fetchGroupServerIdWithPin(pin, response));
    }

    /**
     * Creates the group on the server with this device as its owner and the stored Mobile config.
     * The name is used for this device only when it has not been named yet.
     */
    @Override
    public void sendGroupCreateRequest(final String name,
            final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null, response -> {
            if (fetchSharedPlanDevice() == null && !StringUtil.isEmpty(name)) {
                updateSharedPlanDeviceAndUserDisplayName(name);
            }
            SharedPlanGroup group = ensureLocalGroup();
            SharedPlanPlanConfig config = fetchStoredSharedPlanConfig(PlanModeTypeEnum.Mobile);
            return group != null && config != null
                    && groupHandler.createGroup(getAdminPassword(), getDevice(), config, response);
        });
    }

    @Override
    public void sendStatsDetailFetchRequest(SharedPlanDevice device,
            long startTime, long endTime, IServerResponse serverResponse) {
        sendGroupSyncRequest(null, serverResponse);
    }

    /**
     * The owner deletes the group on the server; once the server agrees the local shared plan is
     * discarded
     */
    @Override
    public void sendGroupDeleteRequest(String serverId,
            final IServerResponse serverResponse) {
        userTriggeredRequestComplete = false;
        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                final SharedPlanGroup group = fetchLocalGroup();
                IServerResponse response = afterResponse(serverResponse, new Runnable() {
                    @Override
                    public final void run() {
                        discardLocalSharedPlan(group);
                    }
                });
                if (group == null || !groupHandler.deleteGroup(getAdminPassword(), group, response)) {
                    response.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }

    /**
     * Joins the fetched group and registers this device in it, in one request
     */
    @Override
    public void sendCombinedJoinAndRegisterRequest(
            IServerResponse serverResponse) {
        sendJoinRequest(serverResponse);
    }

    /**
     * Marks the devices whose server id matches the group's hashed admin password as admins
     */
    @Override
    public void updateSharedPlanAdmins() {
        SharedPlanGroup group = fetchLocalGroup();
        if (group == null) {
            return;
        }
        String hashedAdminPassword = group.getHashedAdminPassword();
        String serverGroupId = group.getServerGroupId();
        for (SharedPlanDevice device : fetchAllSharedPlanDevices()) {
            String serverDeviceId = device.getServerDeviceId();
            boolean isAdmin = !StringUtil.isEmpty(hashedAdminPassword)
                    && !StringUtil.isEmpty(serverGroupId)
                    && serverDeviceId != null && serverDeviceId.length() >= DEVICE_ID_LENGTH
                    && SharedPlanUtil.isSharedPlanAdmin(hashedAdminPassword, serverGroupId, serverDeviceId);
            if (device.getIsAdmin() != isAdmin) {
                device.setIsAdmin(isAdmin);
                getPersistentStore().updateSharedPlanDevice(device);
            }
        }
    }

    /**
     * Sets the stored Mobile shared plan config back to unconfigured
     */
    @Override
    public boolean resetSharedPlanConfig() {
        SharedPlanPlanConfig config = fetchStoredSharedPlanConfig(PlanModeTypeEnum.Mobile);
        if (config == null) {
            return false;
        }
        config.setIsConfigured(false);
        boolean success = getPersistentStore().updateSharedPlanPlanConfig(config, true);
        notifySharedPlanChanged();
        return success;
    }

    /**
     * Returns an empty list when there is no local group
     */
    @Override
    public List<SharedPlanDevice> fetchAllSharedPlanDevices() {
        List<SharedPlanDevice> devices = null;
        SharedPlanGroup group = fetchLocalGroup();
        if (group != null) {
            devices = getPersistentStore().fetchSharedPlanDevices(group);
        }
        return (devices == null ? new ArrayList<SharedPlanDevice>() : devices);
    }

    @Override
    public long fetchUsageForSharedPlanUser(SharedPlanUser user,
            long startTime, long endTime) {
        return (user == null ? 0 : getPersistentStore().fetchTotalSharedPlanUsageForUser(startTime, endTime, user));
    }

    @Override
    public long fetchUsageForSharedPlanDevice(SharedPlanDevice device,
            long startTime, long endTime) {
        return (device == null ? 0 : getPersistentStore().fetchTotalSharedPlanUsageForDevice(startTime, endTime, device));
    }

    @Override
    public long fetchUsageForSharedPlanGroup(SharedPlanGroup group,
            long startTime, long endTime) {
        return (group == null ? 0 : getPersistentStore().fetchTotalSharedPlanUsageForGroup(startTime, endTime, group));
    }

    @Override
    public IPersistentStore getPersistentStore() {
        return getEngine().getPersistentStoreManager();
    }

    /**
     * Server group details go into the current subscriber's group row, which is created when
     * missing
     */
    @Override
    public SharedPlanGroup createOrUpdatePersistentStoreRecord(
            SharedPlanGroup sharedPlanGroup) {
        boolean success;
        SharedPlanGroup record = fetchLocalGroup();
        if (record == null) {
            record = sharedPlanGroup;
            record.setMobileSubscriber(getMobileSubscriber());
            success = getPersistentStore().createSharedPlanGroup(record);
        } else {
            record.setServerGroupId(sharedPlanGroup.getServerGroupId());
            record.setGroupPin(sharedPlanGroup.getGroupPin());
            record.setHashedAdminPassword(sharedPlanGroup.getHashedAdminPassword());
            record.setServerGroupDetailsLastModifiedTime(sharedPlanGroup.getServerGroupDetailsLastModifiedTime());
            record.setPinExpiryTimestamp(sharedPlanGroup.getPinExpiryTimestamp());
            record.setAmGroupOwner(sharedPlanGroup.getAmGroupOwner());
            record.setQuotaType(sharedPlanGroup.getQuotaType());
            success = getPersistentStore().updateSharedPlanGroup(record);
        }
        return (success ? record : null);
    }

    /**
     * Users are matched by server user id; a local user not yet known to the server is matched by
     * its display name
     */
    @Override
    public SharedPlanUser createOrUpdatePersistentStoreRecord(
            SharedPlanUser sharedPlanUser) {
        SharedPlanGroup group = fetchLocalGroup();
        if (group == null) {
            return null;
        }
        IPersistentStore persistentStore = getPersistentStore();
        
        SharedPlanUser record = null;
        List<SharedPlanUser> users = persistentStore.fetchSharedPlanUsers(group);
        if (users != null) {
            for (SharedPlanUser user : users) {
                if (!StringUtil.isEmpty(user.getServerUserId())
                        && user.getServerUserId().equals(sharedPlanUser.getServerUserId())) {
                    record = user;
                    break;
                }
            }
            if (record == null) {
                for (SharedPlanUser user : users) {
                    if (StringUtil.isEmpty(user.getServerUserId())
                            && StringUtil.equals(user.getDisplayName(), sharedPlanUser.getDisplayName())) {
                        record = user;
                        break;
                    }
                }
            }
        }
        
        boolean success;
        if (record == null) {
            record = sharedPlanUser;
            record.setSharedPlanGroup(group);
            success = persistentStore.createSharedPlanUser(record);
        } else {
            record.setDisplayName(sharedPlanUser.getDisplayName());
            record.setServerUserId(sharedPlanUser.getServerUserId());
            success = persistentStore.updateSharedPlanUser(record);
        }
        return (success ? record : null);
    }

    /**
     * A config from the server is a configured plan; it goes into the stored config of the same
     * mode
     */
    @Override
    public SharedPlanPlanConfig createOrUpdatePersistentStoreRecord(
            SharedPlanPlanConfig currentSharedPlanPlanConfig) {
        if (currentSharedPlanPlanConfig.getSharedPlanGroup() == null) {
            return null;
        }
        boolean success;
        SharedPlanPlanConfig record = fetchStoredSharedPlanConfig(currentSharedPlanPlanConfig.getPlanModeType());
        if (record == null) {
            record = currentSharedPlanPlanConfig;
            if (record.getUsageCategory() == null) {
                record.setUsageCategory(UsageCategoryEnum.Data);
            }
            record.setIsConfigured(true);
            success = getPersistentStore().createSharedPlanPlanConfig(record);
        } else {
            record.setSharedPlanGroup(currentSharedPlanPlanConfig.getSharedPlanGroup());
            record.setStartDate(currentSharedPlanPlanConfig.getStartDate());
            record.setIsRecurring(currentSharedPlanPlanConfig.getIsRecurring());
            record.setIntervalCount(currentSharedPlanPlanConfig.getIntervalCount());
            record.setIntervalType(currentSharedPlanPlanConfig.getIntervalType());
            record.setUsageLimit(currentSharedPlanPlanConfig.getUsageLimit());
            record.setUsageLimitAdjustment(currentSharedPlanPlanConfig.getUsageLimitAdjustment());
            record.setUsageLimitAdjustmentDate(currentSharedPlanPlanConfig.getUsageLimitAdjustmentDate());
            record.setIsConfigured(true);
            success = getPersistentStore().updateSharedPlanPlanConfig(record, true);
        }
        return (success ? record : null);
    }

    /**
     * Devices are matched by server device id within the current subscriber's group. A device
     * from a server reply is registered; isCurrentDevice marks a local record of this device.
     */
    @Override
    public SharedPlanDevice createOrUpdatePersistentStoreRecord(
            SharedPlanDevice sharedPlanDevice, boolean isCurrentDevice) {
        MobileSubscriber subscriber = getMobileSubscriber();
        if (subscriber == null) {
            return null;
        }
        IPersistentStore persistentStore = getPersistentStore();
        
        boolean success;
        SharedPlanDevice record = persistentStore.fetchSharedPlanDeviceForMobileSubscriber(
                sharedPlanDevice.getServerDeviceId(), subscriber);
        if (record == null) {
            record = sharedPlanDevice;
            record.setIsRegistered(!isCurrentDevice);
            success = persistentStore.createSharedPlanDevice(record);
        } else {
            record.setSharedPlanUser(sharedPlanDevice.getSharedPlanUser());
            record.setDisplayName(sharedPlanDevice.getDisplayName());
            record.setLastUpdateTimestamp(sharedPlanDevice.getLastUpdateTimestamp());
            record.setQuota(sharedPlanDevice.getQuota());
            if (!isCurrentDevice) {
                record.setIsRegistered(true);
            }
            success = persistentStore.updateSharedPlanDevice(record);
        }
        return (success ? record : null);
    }

    @Override
    public SharedPlanUsage createOrUpdatePersistentStoreRecord(
            SharedPlanUsage sharedPlanUsage) {
        IPersistentStore persistentStore = getPersistentStore();
        boolean success;
        SharedPlanUsage record = persistentStore.fetchSharedPlanUsage(
                sharedPlanUsage.getTimestamp().getTime(), sharedPlanUsage.getSharedPlanDevice());
        if (record == null) {
            record = sharedPlanUsage;
            success = persistentStore.createSharedPlanUsage(record);
        } else {
            record.setUsage(sharedPlanUsage.getUsage());
            record.setFlags(sharedPlanUsage.getFlags());
            success = persistentStore.updateSharedPlanUsage(record);
        }
        return (success ? record : null);
    }

    @Override
    public void beginRefreshingGroupDetails() {
        refreshingGroupDetails = true;
    }

    @Override
    public void finishRefreshingGroupDetails() {
        refreshingGroupDetails = false;
        notifySharedPlanChanged();
    }

    @Override
    public void updateRemoteGroupServerId(String remoteGroupId) {
        getPersistentStore().updatePersistentContext("remote_shared_plan_server_id",
                (remoteGroupId == null ? "" : remoteGroupId));
    }

    @Override
    public void updateGroupStatsLastModifiedTime(String groupStatsLastModified) {
        SharedPlanGroup group = fetchLocalGroup();
        if (group != null) {
            group.setServerGroupStatsLastModifiedTime(groupStatsLastModified);
            getPersistentStore().updateSharedPlanGroup(group);
        }
    }

    /**
     * With absolute quotas every device's allocation is scaled from the old plan limit to the new
     * one; relative quotas need no change.
     */
    @Override
    public boolean adjustAllocationsToNewPlanLimit(long oldLimit,
            long newLimit) {
        SharedPlanGroup group = fetchLocalGroup();
        if (group == null) {
            return false;
        }
        if (group.getQuotaType() != SharedPlanQuotaTypeEnum.Absolute || oldLimit <= 0 || newLimit < 0) {
            return true;
        }
        boolean success = true;
        for (SharedPlanDevice device : fetchAllSharedPlanDevices()) {
            device.setQuota((long) ((double) device.getQuota() * newLimit / oldLimit));
            success = getPersistentStore().updateSharedPlanDevice(device) && success;
        }
        notifySharedPlanChanged();
        return success;
    }

    /**
     * Deletes the registered devices of the local group that the server no longer lists, and
     * users left with no device. When this device is among them it was removed from the group:
     * the user is notified and the local shared plan is discarded.
     */
    @Override
    public void removeDeprecatedDevices(List<SharedPlanDevice> superGroupDevices) {
        Set<String> serverDeviceIds = new HashSet<String>();
        for (SharedPlanDevice device : superGroupDevices) {
            if (device != null) {
                serverDeviceIds.add(device.getServerDeviceId());
            }
        }
        
        String ownServerDeviceId = getServerDeviceId();
        boolean ownDeviceRemoved = false;
        for (SharedPlanDevice device : fetchAllSharedPlanDevices()) {
            if (device.getIsRegistered() && !serverDeviceIds.contains(device.getServerDeviceId())) {
                if (ownServerDeviceId.equals(device.getServerDeviceId())) {
                    ownDeviceRemoved = true;
                } else {
                    deleteLocalDevice(device);
                }
            }
        }
        
        if (ownDeviceRemoved) {
            discardLocalSharedPlan(fetchLocalGroup());
            getEngine().getNotificationAreaManager().submitNotification2(SystemEventType.DeviceRemoved);
        }
    }

    /**
     * Discards the local shared plan and returns a fresh unconfigured Mobile config
     */
    @Override
    public SharedPlanPlanConfig clearSharedPlanConfig() {
        discardLocalSharedPlan(fetchLocalGroup());
        return fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
    }

    @Override
    public boolean getUserTriggeredRequestComplete() {
        return userTriggeredRequestComplete;
    }

    /**
     * Drops the local group of the given config (the current one for null) unless the shared plan
     * is active, so an unfinished create or join leaves nothing behind.
     */
    @Override
    public void discardSharedPlan(SharedPlanPlanConfig planConfig) {
        if (getIsSharedPlanActive()) {
            return;
        }
        SharedPlanGroup group = (planConfig != null && planConfig.getSharedPlanGroup() != null
                && planConfig.getSharedPlanGroup().getId() != 0)
                ? planConfig.getSharedPlanGroup() : fetchLocalGroup();
        discardLocalSharedPlan(group);
    }
    
    /**
     * Joins the fetched group with this device and its user
     */
    private void sendJoinRequest(final IServerResponse serverResponse) {
        sendUserRequest(serverResponse, null, response -> {
            SharedPlanGroup group = fetchLocalGroup();
            return group != null && !StringUtil.isEmpty(group.getServerGroupId())
                    && groupHandler.joinGroup(group, getDevice(), response);
        });
    }

    /** One request to the group server; false when it could not be sent. */
    private interface GroupRequest {
        boolean send(IServerResponse response);
    }

    /**
     * Sends a user triggered request from this component's thread through afterResponse (onOk
     * runs on an Ok reply); a request that cannot be sent is answered BadRequest
     */
    private void sendUserRequest(final IServerResponse serverResponse, final Runnable onOk,
            final GroupRequest request) {
        userTriggeredRequestComplete = false;
        runOnHandler(new Runnable() {
            @Override
            public final void run() {
                IServerResponse response = afterResponse(serverResponse, onOk);
                if (!request.send(response)) {
                    response.onResponse(ServerResponseCodeEnum.BadRequest);
                }
            }
        });
    }
    
    /**
     * Wraps the caller's serverResponse: on Ok the action runs first, then the request counts as
     * complete, listeners are told and the caller gets the code
     */
    private IServerResponse afterResponse(final IServerResponse serverResponse, final Runnable onOk) {
        return new IServerResponse() {
            @Override
            public final void onResponse(ServerResponseCodeEnum responseCode) {
                if (responseCode == ServerResponseCodeEnum.Ok && onOk != null) {
                    onOk.run();
                }
                userTriggeredRequestComplete = true;
                notifySharedPlanChanged();
                if (serverResponse != null) {
                    serverResponse.onResponse(responseCode);
                }
            }
        };
    }
    
    /**
     * Tells the SharedPlanListeners that the shared plan changed, except halfway through storing
     * a group details reply
     */
    private void notifySharedPlanChanged() {
        if (refreshingGroupDetails) {
            return;
        }
        List<ManagerListener> listeners;
        synchronized (listenerRegistry) {
            listeners = new ArrayList<ManagerListener>(listenerRegistry);
        }
        for (ManagerListener listener : listeners) {
            if (listener instanceof SharedPlanListener) {
                ((SharedPlanListener) listener).onSharedPlanChanged();
            }
        }
    }
    
    /**
     * Tells the SharedPlanListeners how a group sync that no caller waits for was answered
     */
    private void notifyGroupDetailsUpdated(ServerResponseCodeEnum responseCode) {
        List<ManagerListener> listeners;
        synchronized (listenerRegistry) {
            listeners = new ArrayList<ManagerListener>(listenerRegistry);
        }
        for (ManagerListener listener : listeners) {
            if (listener instanceof SharedPlanListener) {
                ((SharedPlanListener) listener).onSharedPlanGroupDetailsUpdated(responseCode);
            }
        }
    }
    
    /**
     * Deletes a device, its usage and, when it was the last device of its user, the user
     */
    private void deleteLocalDevice(SharedPlanDevice device) {
        IPersistentStore persistentStore = getPersistentStore();
        SharedPlanUser user = device.getSharedPlanUser();
        persistentStore.deleteSharedPlanUsageForDevice(device);
        persistentStore.deleteSharedPlanDevice(device);
        if (user != null) {
            List<SharedPlanDevice> userDevices = persistentStore.fetchSharedPlanDevices(user);
            if (userDevices != null && userDevices.isEmpty()) {
                persistentStore.deleteSharedPlanUser(user);
            }
        }
    }
    
    /**
     * Deletes the group with its config, usage, users and devices
     */
    private void discardLocalSharedPlan(SharedPlanGroup group) {
        if (group == null) {
            return;
        }
        IPersistentStore persistentStore = getPersistentStore();
        for (SharedPlanPlanConfig config : persistentStore.fetchAllSharedPlanPlans()) {
            if (config.getSharedPlanGroup() != null && config.getSharedPlanGroup().getId() == group.getId()) {
                persistentStore.deleteSharedPlanUsageForPlan(config);
            }
        }
        persistentStore.deleteSharedPlanGroup(group, false);
        notifySharedPlanChanged();
    }
    
    /**
     * Returns the current subscriber's group, creating it with an unconfigured Mobile config when
     * missing
     */
    private SharedPlanGroup ensureLocalGroup() {
        SharedPlanGroup group = fetchLocalGroup();
        if (group == null) {
            MobileSubscriber subscriber = getMobileSubscriber();
            if (getEngine() == null || subscriber == null) {
                return null;
            }
            group = new SharedPlanGroup();
            group.setMobileSubscriber(subscriber);
            group.setQuotaType(SharedPlanQuotaTypeEnum.Relative);
            if (!getPersistentStore().createSharedPlanGroup(group)) {
                return null;
            }
            getPersistentStore().createSharedPlanPlanConfig(newSharedPlanConfig(PlanModeTypeEnum.Mobile, group));
        }
        return group;
    }
    
    /**
     * Returns the current subscriber's stored group, or null
     */
    private SharedPlanGroup fetchLocalGroup() {
        MobileSubscriber subscriber = getMobileSubscriber();
        if (getEngine() == null || subscriber == null) {
            return null;
        }
        return getPersistentStore().fetchSharedPlanGroup(subscriber);
    }
    
    /**
     * Returns the current subscriber's stored shared plan config for the mode, or null
     */
    private SharedPlanPlanConfig fetchStoredSharedPlanConfig(PlanModeTypeEnum planModeType) {
        MobileSubscriber subscriber = getMobileSubscriber();
        if (getEngine() == null || subscriber == null) {
            return null;
        }
        for (SharedPlanPlanConfig config : getPersistentStore().fetchSharedPlanPlansForMobileSubscriber(subscriber)) {
            if (config.getPlanModeType() == planModeType) {
                return config;
            }
        }
        return null;
    }
    
    /**
     * An unconfigured monthly plan with no limit, starting now
     */
    private static SharedPlanPlanConfig newSharedPlanConfig(PlanModeTypeEnum planModeType, SharedPlanGroup group) {
        SharedPlanPlanConfig config = new SharedPlanPlanConfig();
        config.setSharedPlanGroup(group);
        config.setPlanModeType(planModeType);
        config.setUsageCategory(UsageCategoryEnum.Data);
        config.setUsageLimit(0L);
        config.setUsageLimitAdjustment(0L);
        config.setUsageLimitAdjustmentDate(null);
        config.setStartDate(new Date());
        config.setIntervalType(IntervalTypeEnum.Monthly);
        config.setIntervalCount(1);
        config.setIsRecurring(true);
        config.setIsConfigured(false);
        return config;
    }
    
    private MobileSubscriber getMobileSubscriber() {
        return (getEngine() == null ? null : getEngine().getMobileSubscriber());
    }
    
    /**
     * This device's server id: its guid followed by its SIM id (the end of the subscriber's hashed
     * IMSI), each zero padded to its length
     */
    private String getServerDeviceId() {
        String guid = getPersistentStore().fetchPersistentContextAsString("guid", "").toLowerCase(Locale.US);
        MobileSubscriber subscriber = getMobileSubscriber();
        String simId = (subscriber == null || subscriber.getHashedIMSI() == null ? "" : subscriber.getHashedIMSI());
        return padLeft(guid, DEVICE_ID_LENGTH) + padLeft(simId, SIM_ID_LENGTH);
    }
    
    private static String padLeft(String value, int length) {
        StringBuilder builder = new StringBuilder(value);
        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return StringUtil.right(builder.toString(), length);
    }
    
    /**
     * The admin password is this device's id: the server keeps md5(group id + the owner's device
     * id) as the group's hashed admin password (see SharedPlanUtil.isSharedPlanAdmin), so only the
     * owner's requests carry a valid one.
     */
    private String getAdminPassword() {
        return StringUtil.left(getServerDeviceId(), DEVICE_ID_LENGTH);
    }
    
    /**
     * Runs the runnable on this component's thread, so server replies come back there too
     */
    private void runOnHandler(Runnable runnable) {
        if (Thread.currentThread() != workerThread) {
            getHandler().post(runnable);
        } else {
            runnable.run();
        }
    }
}
