package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * VerificationRequest is a class which we send to the server when we want to complete verification.
 */
public final class VerificationRequest {
    /*
        JSON fields:
            - mPhoneNumber: Phone number
            - mCountryCode: Device country code
            - mCaptchaKey: Image captcha key
            - mCaptchaAnswer: Image captcha answer
    */

    // JSON fields
    @SerializedName("phone_number")
    private String mPhoneNumber;
    @SerializedName("country_code")
    private String mCountryCode;
    @SerializedName("captcha_key")
    private String mCaptchaKey;
    @SerializedName("captcha_answer")
    private String mCaptchaAnswer;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public VerificationRequest() {}

    /**
     * Valued constructor
     *
     * @param aPhoneNumber   Phone number
     * @param aCountryCode   Device country code
     * @param aCaptchaKey    Image captcha key
     * @param aCaptchaAnswer Image captcha answer
     */
    public VerificationRequest(final String aPhoneNumber,
                               final String aCountryCode,
                               final String aCaptchaKey,
                               final String aCaptchaAnswer) {
        // Unlike the captcha fields below, the phone number and country code are not normalized,
        // so empty strings pass through.
        mPhoneNumber = aPhoneNumber;
        mCountryCode = aCountryCode;
        // Null and empty captcha values are both stored as null. The two cases therefore serialize
        // identically, and a blank captcha key is never sent as "".
        mCaptchaKey = (aCaptchaKey == null || aCaptchaKey.isEmpty()) ? null : aCaptchaKey;
        mCaptchaAnswer = (aCaptchaAnswer == null || aCaptchaAnswer.isEmpty()) ? null : aCaptchaAnswer;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("VerificationRequest{");
        result.append("mPhoneNumber = ").append(mPhoneNumber);
        result.append("mCountryCode = ").append(mCountryCode);
        // Null captcha fields print as empty text, which mirrors the constructor turning empty
        // input into null.
        result.append("mCaptchaKey = ").append((mCaptchaKey == null) ? "" : mCaptchaKey);
        result.append("mCaptchaAnswer = ").append((mCaptchaAnswer == null) ? "" : mCaptchaAnswer);
        result.append("}");

        return result.toString();
    }
}
