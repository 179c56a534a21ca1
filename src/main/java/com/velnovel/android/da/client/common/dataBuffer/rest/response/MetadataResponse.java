package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * MetadataResponse is a class which we get from the server when we want to get metadata.
 */
public final class MetadataResponse {
    /*
        JSON fields:
            - minApp: Minimal app version
            - minAppUpdateMessage: Minimal app version update message
            - appStoreLink: AppStore link
            - minAppForced: Minimal app version forced
            - minAppForcedUpdateMessage: Minimal app version forced update message
            - verificationSecurityLevel: Verification security level
            - verificationType: Verification type
            - mCaptchaType: Captcha type
            - touPreChecked: Terms of use pre-checked flag
            - referralPoints: Referral points
    */

    // JSON fields
    @SerializedName("min_app")
    public String minApp;
    /**
     * Versions stay strings as received, and nothing in this class parses or compares them.
     */
    @SerializedName("min_app_update_message")
    public String minAppUpdateMessage;
    /**
     * The link is stored as received and is null when the key is absent.
     */
    @SerializedName("app_store_link")
    public String appStoreLink;
    @SerializedName("min_app_forced")
    public String minAppForced;
    /**
     * The forced variants mirror the plain minimal-version fields under separate keys.
     */
    @SerializedName("min_app_forced_update_message")
    public String minAppForcedUpdateMessage;
    /**
     * Primitive ints, so absent keys read as 0 and cannot be told apart from a real 0.
     */
    @SerializedName("verification_security_level")
    public int verificationSecurityLevel;
    @SerializedName("verification_code_type")
    public int verificationType;
    /**
     * Private with no accessor, so the captcha type is visible only through toString.
     */
    @SerializedName("captcha_type")
    private int mCaptchaType;
    /**
     * Primitive, so a missing key means false.
     */
    @SerializedName("is_tou_pre_checked")
    public boolean touPreChecked;
    @SerializedName("referral_points")
    public int referralPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("MetadataResponse{");
        result.append("mMinimalAppVersion = ").append(minApp);
        result.append("mMinimalAppVersionUpdateMessage = ").append(minAppUpdateMessage);
        result.append("mAppStoreLink = ").append(appStoreLink);
        result.append("mMinimalAppVersionForced = ").append(minAppForced);
        result.append("mMinimalAppVersionForcedUpdateMessage = ").append(minAppForcedUpdateMessage);
        result.append("mVerificationSecurityLevel = ").append(verificationSecurityLevel);
        result.append("mVerificationType = ").append(verificationType);
        result.append("mCaptchaType = ").append(mCaptchaType);
        result.append("mReferralPoints = ").append(referralPoints);
        result.append("}");

        return result.toString();
    }
}
