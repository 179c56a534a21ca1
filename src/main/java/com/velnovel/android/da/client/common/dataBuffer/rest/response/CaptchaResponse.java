package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * CaptchaResponse is a class which contains captcha response from the server.
 */
public final class CaptchaResponse {
    /*
        JSON fields:
            - captchaImageUrl: Captcha image URL
            - captchaKey: Captcha key
    */

    // JSON fields
    @SerializedName("captcha_image_url")
    public String captchaImageUrl;
    /**
     * Gson fills these public fields, and a key missing from the JSON leaves its field null.
     */
    @SerializedName("captcha_key")
    public String captchaKey;

    /**
     * Debug text only; null fields print as "null".
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("CaptchaResponse{");
        result.append("mCaptchaUrl = ").append(captchaImageUrl);
        result.append("mCaptchaKey = ").append(captchaKey);
        result.append("}");

        return result.toString();
    }
}
