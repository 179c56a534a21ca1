/*
 * Declares a setter for one CheckInMilestoneItem and a getter for an int milestone index.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;

public interface MilestoneItemView {
    void setMilestone(CheckInMilestoneItem milestone);

    int getMilestoneIndex();
}
