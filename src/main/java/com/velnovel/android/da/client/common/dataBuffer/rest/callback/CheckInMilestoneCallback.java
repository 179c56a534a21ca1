/*
 * Replaces the locally stored check-in milestones with the list from a successful reply and
 * records when that happened. onResponse runs first and keeps the Last-Modified header of a 2xx
 * reply, then hands over to ResponseCallback, which calls handleBody. handleBody saves that header
 * under its own key, rebuilds the stored milestones, and puts the converted list on the event.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.callback;

import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferCheckInMilestoneEvent;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInMilestone;
import com.velnovel.android.da.client.common.dataBuffer.rest.response.CheckInMilestoneResponse;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.CheckInMilestoneItem;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CheckInMilestoneCallback extends ResponseCallback<CheckInMilestoneResponse> {
    protected DataBufferCheckInMilestoneEvent event;
    /**
     * Stays null until onResponse sees a 2xx reply. Only a non-empty value is persisted, so a
     * reply without the header keeps the previously stored value.
     */
    private String lastModified;

    public CheckInMilestoneCallback(DataBufferCheckInMilestoneEvent event) {
        super(event);
        this.event = event;
    }

    @Override
    protected final void handleBody(CheckInMilestoneResponse body) {
        CheckInMilestoneResponse milestoneResponse = (CheckInMilestoneResponse) body;
        if (event.isSuccessful()) {
            CombinedStore databaseManager = ApiProvider.getInstance().getDatabaseManager();
            if (!StringUtil.isEmpty(lastModified)) {
                databaseManager.setString("checkin_milestone_request_last_modified_time", lastModified);
            }
            // The table is cleared before inserting, so the stored set matches the last reply. An
            // empty list leaves no milestones stored and sets an empty list on the event.
            databaseManager.clearMilestones();
            List<CheckInMilestoneItem> items = new ArrayList<>();
            for (CheckInMilestone milestone : milestoneResponse.milestones) {
                CheckInMilestoneItem checkinMilestone = new CheckInMilestoneItem();
                checkinMilestone.checkinMilestoneId = milestone.id;
                checkinMilestone.checkins = milestone.checkins;
                checkinMilestone.pointsMin = milestone.pointsMin;
                checkinMilestone.pointsMax = milestone.pointsMax;
                checkinMilestone.type = milestone.type;
                checkinMilestone.collected = milestone.collected;
                databaseManager.insert(checkinMilestone);
                items.add(checkinMilestone);
            }
            // Stored as milliseconds since the epoch in string form, written after all inserts.
            ApiProvider.getInstance().getDatabaseManager().setString("checkin_milestone_sync_timestamp", String.valueOf(System.currentTimeMillis()));
            event.milestones = items;
        }
    }

    @Override
    public void onResponse(Call<CheckInMilestoneResponse> call, Response<CheckInMilestoneResponse> response) {
        // The header is read first so that handleBody can store it.
        if (response.isSuccessful()) {
            // A 304 reply to a conditional request is not 2xx, so nothing is read here. With no
            // body, handleBody does not run and the stored milestones stay as they were.
            lastModified = response.headers().get("Last-Modified");
        }
        super.onResponse(call, response);
    }
}
