package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * CheckInMilestoneResponse is a class which contains CheckIn milestone response from the server.
 */
public final class CheckInMilestoneResponse {
    /*
        JSON fields:
            - milestones: CheckIn milestone item list
    */

    // JSON fields
    @SerializedName("milestones")
    public List<CheckInMilestone> milestones;

    @Override
    public final String toString() {
        String result = "";

        // Each milestone is printed on its own line, so the closing brace follows a trailing
        // newline.
        if (milestones != null) {
            for (final CheckInMilestone entity : milestones) {
                result += (entity.toString() + "\n");
            }
        }

        return "CheckInMilestoneResponse{" + result + "}";
    }
}
