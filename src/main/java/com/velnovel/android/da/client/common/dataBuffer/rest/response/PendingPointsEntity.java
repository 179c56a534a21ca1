package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * Several responses use this as their pending-points object. Gson fills the public fields, and mId
 * and mPoints default to 0 when absent.
 */
public final class PendingPointsEntity {
    /*
        JSON fields:
            - mId: PendingPoints ID
            - mType: SignUp/Survey/Referral Pending points type
            - mPoints: Points
    */

    // JSON fields
    @SerializedName("id")
    public int mId;
    @SerializedName("type")
    public String mType;
    @SerializedName("points")
    public int mPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("PendingPointsEntity{");
        result.append("mId=").append(mId);
        result.append(", mType=").append(mType);
        result.append(", mPoints=").append("'").append(mPoints);
        result.append("}");

        return result.toString();
    }
}
