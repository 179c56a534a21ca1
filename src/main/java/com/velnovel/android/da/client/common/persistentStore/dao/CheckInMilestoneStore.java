/*
 * Declares the check-in milestone operations: insert one CheckInMilestoneItem with a boolean
 * result, read every stored milestone back as a list, and clear them.
 */
package com.velnovel.android.da.client.common.persistentStore.dao;

import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;

import java.util.List;

/**
 * Set up for checkin milestone data objects
 */
public interface CheckInMilestoneStore
{

    // ////////////////////////////
    // Check-in Milestones
    // ////////////////////////////
    public boolean insert(CheckInMilestoneItem checkInMilestoneItem);

    public List<CheckInMilestoneItem> getAllMilestones();

    public void clearMilestones();
}
