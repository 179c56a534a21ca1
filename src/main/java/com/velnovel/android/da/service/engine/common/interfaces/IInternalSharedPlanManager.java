/*
 * Declares the shared-plan contract used inside the shared-plan component. It offers
 * create-or-update persistence for devices, groups, plan configs, usage and users, each returning
 * a record of the type passed in. It also has a begin and finish pair for refreshing group
 * details, and updates for the remote server id, the group stats modification time and the admin
 * list. It exposes the Context and IPersistentStore as well.
 */
package com.velnovel.android.da.service.engine.common.interfaces;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.util.List;

public interface IInternalSharedPlanManager {
    /**
     * Paired with finishRefreshingGroupDetails; neither takes arguments nor returns a value.
     */
    void beginRefreshingGroupDetails();

    /**
     * Only the device overload takes an isCurrentDevice flag, which marks whether the record
     * describes this device.
     */
    SharedPlanDevice createOrUpdatePersistentStoreRecord(SharedPlanDevice sharedPlanDevice, boolean isCurrentDevice);

    SharedPlanGroup createOrUpdatePersistentStoreRecord(SharedPlanGroup sharedPlanGroup);

    SharedPlanPlanConfig createOrUpdatePersistentStoreRecord(SharedPlanPlanConfig sharedPlanPlanConfig);

    SharedPlanUsage createOrUpdatePersistentStoreRecord(SharedPlanUsage sharedPlanUsage);

    SharedPlanUser createOrUpdatePersistentStoreRecord(SharedPlanUser sharedPlanUser);

    void finishRefreshingGroupDetails();

    Context getContext();

    IPersistentStore getPersistentStore();

    void removeDeprecatedDevices(List<SharedPlanDevice> devices);

    void updateGroupStatsLastModifiedTime(String lastModifiedTime);

    void updateRemoteGroupServerId(String serverId);

    void updateSharedPlanAdmins();
}
