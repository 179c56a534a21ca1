package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Several responses use this as their pending-points object. Gson fills the public fields, and id
 * and points default to 0 when absent.
 */
public final class PendingPointsEntity {
    /*
        JSON fields:
            - id: PendingPoints ID
            - type: SignUp/Survey/Referral Pending points type
            - points: Points
    */

    // JSON fields
    @SerializedName("id")
    public int id;
    @SerializedName("type")
    public String type;
    @SerializedName("points")
    public int points;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("PendingPointsEntity{");
        result.append("mId=").append(id);
        result.append(", mType=").append(type);
        result.append(", mPoints=").append("'").append(points);
        result.append("}");

        return result.toString();
    }
}
