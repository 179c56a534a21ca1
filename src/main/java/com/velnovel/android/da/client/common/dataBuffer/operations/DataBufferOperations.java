/*
 * Declares the contract of the data buffer. It covers adding check-in milestones, store items,
 * pending ids and carrier records, and marking items collected, done or failed, or cancelling a
 * call, by id. It also covers saving pending points for an account, setting and querying gate
 * state, and bulk calls such as flush, commit, reset and clearAll. Only the method shapes are
 * fixed here, so call order and persistence behaviour come from the implementing class.
 */
package com.velnovel.android.da.client.common.dataBuffer.operations;

import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.MetadataConfig;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.client.common.persistentStore.entities.PendingPoints;
import com.velnovel.android.da.client.common.persistentStore.entities.StoreItem;

import java.util.List;

/**
 * Specifies the operations provided by the Data Buffer.
 *
 */
public interface DataBufferOperations
{
    void addCheckInMilestone( CheckInMilestoneItem item );

    void addStoreItem( StoreItem item );

    void addPendingId( String itemId );

    /**
     * carrierName is limited to the constants CarrierEnum declares, or null.
     */
    void addCarrierRecord( String deviceId, String subscriberId, String simSerial, String phoneNumber, CarrierEnum carrierName );

    void setItemFlag( String id, boolean flag );

    void savePendingPoints( List<PendingPoints> pendingPoints, String accountId );

    void setGateFlags( boolean isNetworkGated, boolean isCreepGated );

    void flush();

    void removeCheckInMilestone( CheckInMilestoneItem item );

    void removeItem( String itemId );

    void markCollected( String itemId );

    boolean isCollecting();

    void markDone( String itemId );

    boolean isEmpty();

    void markFailed( String itemId );

    boolean isPending();

    boolean hasPending();

    boolean hasItem( String itemId );

    void cancelCall( String itemId );

    boolean isGated();

    boolean isAvailable();

    GateStateEnum getGateState();

    GateStateEnum getGateStateOverride();

    boolean isSupported();

    int getCount();

    boolean isSynced();

    void clearAll();

    void reset();

    void commit();

    String getLastId();

    String getLastCode();

    /**
     * Returns a MetadataConfig; one built with its no-argument constructor holds -1 for both ids
     * and false for the flag.
     */
    MetadataConfig getMetadataConfig();
}
