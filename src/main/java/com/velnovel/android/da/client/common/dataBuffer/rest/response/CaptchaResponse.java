package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CaptchaResponse is a class which contains captcha response from the server.
 */
public final class CaptchaResponse {
    /*
        JSON fields:
            - mCaptchaUrl: Captcha image URL
            - mCaptchaKey: Captcha key
    */

    // JSON fields
    @SerializedName("captcha_image_url")
    public String mCaptchaUrl;
    /**
     * Gson fills these public fields, and a key missing from the JSON leaves its field null.
     */
    @SerializedName("captcha_key")
    public String mCaptchaKey;

    /**
     * Debug text only; null fields print as "null".
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CaptchaResponse{");
        result.append("mCaptchaUrl = ").append(mCaptchaUrl);
        result.append("mCaptchaKey = ").append(mCaptchaKey);
        result.append("}");

        return result.toString();
    }
}
