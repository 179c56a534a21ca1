/*
 * Declares the state a check-in screen exposes: three nested state or listener objects, boolean
 * status queries, completed and total counts, the milestone list, and commands to check in, undo
 * the check-in, refresh and add a milestone.
 */
package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.client.common.activity.DataBufferCheckInActivity;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;

import java.util.List;

public interface CheckInMilestonesView {
    DataBufferCheckInActivity.MilestoneCollectState getCheckInListener();
    DataBufferCheckInActivity.PendingPointsState getCheckInTimer();
    android.support.v4.view.OnApplyWindowInsetsListener getCheckInView();

    boolean isCheckedIn();
    boolean hasReward();
    boolean canCheckIn();
    boolean isCheckInToday();

    int getTotalCount();
    int getCompletedCount();

    void refreshMilestones();
    void undoCheckIn();
    void checkIn();
    List<CheckInMilestoneItem> getAllMilestones();
    void addMilestone(CheckInMilestoneItem milestoneItem);
}
