/*
 * Declares the shared-plan contract used from outside the shared-plan component. It covers reading
 * the local device, the device list, the plan config and usage figures, and changing, resetting or
 * clearing that config. It also covers sending group, device, PIN, sync, stats and join or
 * register requests to a server. Each send method that takes an IServerResponse reports through
 * that callback with a ServerResponseCodeEnum. sendGenericSyncRequest takes only a userTriggered
 * flag, alongside getUserTriggeredRequestComplete.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;

import java.util.List;

public interface IExternalSharedPlanManager {
    /**
     * Takes the old and new plan limits as longs and returns a boolean outcome.
     */
    boolean adjustAllocationsToNewPlanLimit(long oldLimit, long newLimit);

    /**
     * Returns a SharedPlanPlanConfig, whereas resetSharedPlanConfig and updateSharedPlanConfig
     * return only a boolean.
     */
    SharedPlanPlanConfig clearSharedPlanConfig();

    void discardSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig);

    List<SharedPlanDevice> fetchAllSharedPlanDevices();

    SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType);

    SharedPlanDevice fetchSharedPlanDevice();

    /**
     * The three fetchUsage methods share one shape: a device, group or user plus a start and end
     * time, returning a long usage figure for that range.
     */
    long fetchUsageForSharedPlanDevice(SharedPlanDevice sharedPlanDevice, long startTime, long endTime);

    long fetchUsageForSharedPlanGroup(SharedPlanGroup sharedPlanGroup, long startTime, long endTime);

    long fetchUsageForSharedPlanUser(SharedPlanUser sharedPlanUser, long startTime, long endTime);

    SharedPlanDevice getDevice();

    boolean getIsSharedPlanActive();

    long getUsageLimitForDevice(SharedPlanDevice sharedPlanDevice);

    boolean getUserTriggeredRequestComplete();

    boolean resetSharedPlanConfig();

    void sendCombinedJoinAndRegisterRequest(IServerResponse serverResponse);

    void sendDeviceDeletionRequest(String groupId, SharedPlanDevice sharedPlanDevice, IServerResponse serverResponse);

    void sendDeviceRegisterRequest(IServerResponse serverResponse);

    void sendGenericSyncRequest(boolean userTriggered);

    void sendGroupCreateRequest(String groupName, IServerResponse serverResponse);

    void sendGroupDeleteRequest(String groupId, IServerResponse serverResponse);

    /**
     * Takes a groupId as well as the pin; the next method takes only the pin.
     */
    void sendGroupFetchRequestWithPin(String groupId, String pin, IServerResponse serverResponse);

    void sendGroupFetchServerIdOnlyRequestWithPin(String pin, IServerResponse serverResponse);

    void sendGroupJoinRequest(IServerResponse serverResponse);

    void sendGroupLeaveRequest(String groupId, IServerResponse serverResponse);

    void sendGroupPinUpdateRequest(String groupId, SharedPlanPinRequestTypeEnum pinRequestType, IServerResponse serverResponse);

    void sendGroupSyncRequest(String groupId, IServerResponse serverResponse);

    /**
     * The two sendGroupUpdateRequest overloads differ only in the fifth argument: this one carries
     * an explicit device list, the other an updateDevices flag.
     */
    void sendGroupUpdateRequest(String groupId, String groupName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean updatePlanConfig, List<SharedPlanDevice> devices, IServerResponse serverResponse);

    void sendGroupUpdateRequest(String groupId, String groupName, SharedPlanPlanConfig sharedPlanPlanConfig, boolean updatePlanConfig, boolean updateDevices, IServerResponse serverResponse);

    void sendStatsDetailFetchRequest(SharedPlanDevice sharedPlanDevice, long startTime, long endTime, IServerResponse serverResponse);

    void sendStatsFetchRequest(long startTime, long endTime, IServerResponse serverResponse);

    void sendStatsReportRequest(IServerResponse serverResponse);

    boolean updateSharedPlanConfig(SharedPlanPlanConfig sharedPlanPlanConfig);

    boolean updateSharedPlanDeviceAndUserDisplayName(String displayName);
}
