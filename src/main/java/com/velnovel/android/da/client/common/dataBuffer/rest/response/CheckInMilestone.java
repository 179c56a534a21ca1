package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * One entry from the milestone list. Gson fills the public fields, and int fields left out of the
 * JSON stay 0.
 */
public final class CheckInMilestone {
    /*
        JSON fields:
            - id: CheckIn milestone ID
            - checkins: Amount of check-ins needed to get milestone points
            - pointsMin: Min random points to get
            - pointsMax: Max random points to get
            - type: CheckIn/SignUp milestone type
            - collected: flag of milestone collection
    */

    // JSON fields
    @SerializedName("id")
    public int id;
    @SerializedName("checkins")
    public int checkins;
    @SerializedName("points_min")
    public int pointsMin;
    /**
     * Per the field notes, the points range runs from pointsMin to pointsMax. Nothing here
     * checks that the minimum does not exceed the maximum.
     */
    @SerializedName("points_max")
    public int pointsMax;
    @SerializedName("type")
    public String type;
    @SerializedName("collected")
    public int collected;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CheckInMilestone{");
        result.append("mId=").append(id);
        result.append(", mCheckins=").append("'").append(checkins).append("'");
        result.append(", mPointsMin=").append("'").append(pointsMin).append("'");
        result.append(", mPointsMax=").append(pointsMax);
        result.append(", mType=").append(type);
        result.append(", mCollected=").append(collected);
        result.append("}");

        return result.toString();
    }
}
