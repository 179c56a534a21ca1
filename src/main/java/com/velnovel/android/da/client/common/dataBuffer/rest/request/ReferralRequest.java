package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * ReferralRequest is a class which we send to the server when we want to enter refer by code.
 */
public final class ReferralRequest {
    /*
        JSON fields:
            - mReferralCode: Refer by code
    */

    // JSON fields
    @SerializedName("referral_code")
    private String mReferralCode;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public ReferralRequest() {
    }

    /**
     * Valued constructor
     *
     * @param aReferralCode Refer by code
     */
    public ReferralRequest(final String aReferralCode) {
        // The code is stored exactly as given: it is not trimmed, its case is unchanged, and null
        // or empty values are not filtered here.
        mReferralCode = aReferralCode;
    }

    /**
     * A null code prints as the text null, and an empty code prints nothing after the equals sign.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("ReferralRequest{");
        result.append("mReferralCode = ").append(mReferralCode);
        result.append("}");

        return result.toString();
    }
}
