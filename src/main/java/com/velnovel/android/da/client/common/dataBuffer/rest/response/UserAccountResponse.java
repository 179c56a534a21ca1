package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * UserAccountResponse is a class which contains response from the server.
 */
public final class UserAccountResponse {
    /*
    JSON fields:
            - referralCode: Own referral code
    */

    // JSON fields
    @SerializedName("referral_code")
    public String referralCode;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("UserAccountResponse{");
        // The label here is "referralCode" rather than the field name; null prints as "null".
        result.append("referralCode = ").append((referralCode == null)? "null" : referralCode);
        result.append('}');

        return result.toString();
    }
}
