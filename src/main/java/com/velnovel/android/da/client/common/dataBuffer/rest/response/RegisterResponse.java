/*
 * Holds the server's reply to registration: a status, a private message, the list of completed
 * survey ids and a flag for whether a referral code may be entered, all filled by Gson from their
 * JSON keys.
 */
package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * RegisterResponse is a class which we get from the server when we want to verify registration.
 */
public final class RegisterResponse {
    // JSON fields
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    private String mMessage;
    /**
     * Starts as an empty list, so a reply without completed_survey_ids leaves it empty rather than
     * null; an explicit JSON null still sets it to null.
     */
    @SerializedName("completed_survey_ids")
    public List<Integer> completedSurveyIds = new ArrayList<Integer>();
    @SerializedName("can_enter_referral_code")
    public boolean canEnterReferralCode;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("RegisterResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        // A null list prints as null; otherwise the list's own toString shows the ids, e.g. [3,
        // 7].
        result.append("mSurveyIds = ").append((completedSurveyIds == null) ? "null" : (Object) completedSurveyIds);
        result.append("mCanEnterReferralCode = ").append((canEnterReferralCode) ? "true" : "false");
        result.append("}");

        return result.toString();
    }
}
