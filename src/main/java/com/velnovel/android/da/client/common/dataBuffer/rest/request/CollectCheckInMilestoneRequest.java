package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * CollectCheckInMilestoneRequest is a class which we send to the server when we want to collect check-in award.
 */
public final class CollectCheckInMilestoneRequest {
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
    public CollectCheckInMilestoneRequest() {
    }

    /**
     * Valued constructor
     *
     * @param aCheckInMilestoneId CheckIn milestone id
     */
    public CollectCheckInMilestoneRequest(final int aCheckInMilestoneId) {
        // The id is stored exactly as given, with no range check, so zero or a negative id is sent
        // unchanged.
        mCheckInMilestoneId = aCheckInMilestoneId;
    }

    /**
     * Debug text only; Gson builds the request body from the annotated field, not from this
     * method.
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
