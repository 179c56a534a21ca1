package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * VerificationResponse is a class which we get from the server when we want to verify well-formedness of a phone number
 * and provide additional conditions if exists.
 */
public final class VerificationResponse {
    /*
        JSON fields:
            - status: status returned from the server
            - message: message returned from the server
            - captchaImageUrl: Captcha URL
            - captchaKey: Captcha key
    */

    // JSON fields
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    /**
     * These fields are null when the captcha keys are absent, and they use the same keys as
     * CaptchaResponse.
     */
    @SerializedName("captcha_image_url")
    public String captchaImageUrl;
    @SerializedName("captcha_key")
    public String captchaKey;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("VerificationResponse{");
        result.append("mStatus = ").append(status);
        result.append("mMessage = ").append((message == null) ? "null" : message);
        // Unlike message, these are appended without a null check, but StringBuilder prints null
        // as "null" either way.
        result.append("mCaptchaUrl = ").append(captchaImageUrl);
        result.append("mCaptchaKey = ").append(captchaKey);
        result.append("}");

        return result.toString();
    }
}
