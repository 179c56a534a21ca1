package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * VerificationResponse is a class which we get from the server when we want to verify well-formedness of a phone number
 * and provide additional conditions if exists.
 */
public final class VerificationResponse {
    /*
        JSON fields:
            - mStatus: status returned from the server
            - mMessage: message returned from the server
            - mCaptchaUrl: Captcha URL
            - mCaptchaKey: Captcha key
    */

    // JSON fields
    @SerializedName("status")
    public int mStatus;
    @SerializedName("message")
    public String mMessage;
    /**
     * These fields are null when the captcha keys are absent, and they use the same keys as
     * CaptchaResponse.
     */
    @SerializedName("captcha_image_url")
    public String mCaptchaUrl;
    @SerializedName("captcha_key")
    public String mCaptchaKey;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("VerificationResponse{");
        result.append("mStatus = ").append(mStatus);
        result.append("mMessage = ").append((mMessage == null) ? "null" : mMessage);
        // Unlike mMessage, these are appended without a null check, but StringBuilder prints null
        // as "null" either way.
        result.append("mCaptchaUrl = ").append(mCaptchaUrl);
        result.append("mCaptchaKey = ").append(mCaptchaKey);
        result.append("}");

        return result.toString();
    }
}
