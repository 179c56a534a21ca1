package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * One entry from the milestone list. Gson fills the public fields, and int fields left out of the
 * JSON stay 0.
 */
public final class CheckInMilestone {
    /*
        JSON fields:
            - mId: CheckIn milestone ID
            - mCheckins: Amount of check-ins needed to get milestone points
            - mPointsMin: Min random points to get
            - mPointsMax: Max random points to get
            - mType: CheckIn/SignUp milestone type
            - mCollected: flag of milestone collection
    */

    // JSON fields
    @SerializedName("id")
    public int mId;
    @SerializedName("checkins")
    public int mCheckins;
    @SerializedName("points_min")
    public int mPointsMin;
    /**
     * Per the field notes, the points range runs from mPointsMin to mPointsMax. Nothing here
     * checks that the minimum does not exceed the maximum.
     */
    @SerializedName("points_max")
    public int mPointsMax;
    @SerializedName("type")
    public String mType;
    @SerializedName("collected")
    public int mCollected;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CheckInMilestone{");
        result.append("mId=").append(mId);
        result.append(", mCheckins=").append("'").append(mCheckins).append("'");
        result.append(", mPointsMin=").append("'").append(mPointsMin).append("'");
        result.append(", mPointsMax=").append(mPointsMax);
        result.append(", mType=").append(mType);
        result.append(", mCollected=").append(mCollected);
        result.append("}");

        return result.toString();
    }
}
