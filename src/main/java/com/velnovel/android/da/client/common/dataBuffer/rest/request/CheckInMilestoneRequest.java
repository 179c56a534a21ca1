package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * CheckInMilestoneRequest is a class which we send to the server when we want to collect check-in award.
 */
public final class CheckInMilestoneRequest {
    /*
        JSON fields:
            - mCheckInMilestoneId: CheckIn milestone id
    */

    // JSON fields
    @SerializedName("checkin_milestone_id")
    private int mCheckInMilestoneId;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public CheckInMilestoneRequest() {
    }

    /**
     * Valued constructor
     *
     * @param aCheckInMilestoneId CheckIn milestone id
     */
    public CheckInMilestoneRequest(final int aCheckInMilestoneId) {
        // This class has the same single field and JSON key as CollectCheckInMilestoneRequest, so
        // both produce identical request bodies for the same id.
        mCheckInMilestoneId = aCheckInMilestoneId;
    }

    /**
     * Debug text only; it does not change the serialized body.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CollectCheckInMilestoneRequest{");
        result.append("mCheckInMilestoneId = ").append(mCheckInMilestoneId);
        result.append("}");

        return result.toString();
    }
}
