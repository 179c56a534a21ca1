package com.velnovel.android.da.client.common.dataBuffer.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * MetadataResponse is a class which we get from the server when we want to get metadata.
 */
public final class MetadataResponse {
    /*
        JSON fields:
            - mMinimalAppVersion: Minimal app version
            - mMinimalAppVersionUpdateMessage: Minimal app version update message
            - mAppStoreLink: AppStore link
            - mMinimalAppVersionForced: Minimal app version forced
            - mMinimalAppVersionForcedUpdateMessage: Minimal app version forced update message
            - mVerificationSecurityLevel: Verification security level
            - mVerificationType: Verification type
            - mCaptchaType: Captcha type
            - mIsTouPreChecked: Terms of use pre-checked flag
            - mReferralPoints: Referral points
    */

    // JSON fields
    @SerializedName("min_app")
    public String mMinimalAppVersion;
    /**
     * Versions stay strings as received, and nothing in this class parses or compares them.
     */
    @SerializedName("min_app_update_message")
    public String mMinimalAppVersionUpdateMessage;
    /**
     * The link is stored as received and is null when the key is absent.
     */
    @SerializedName("app_store_link")
    public String mAppStoreLink;
    @SerializedName("min_app_forced")
    public String mMinimalAppVersionForced;
    /**
     * The forced variants mirror the plain minimal-version fields under separate keys.
     */
    @SerializedName("min_app_forced_update_message")
    public String mMinimalAppVersionForcedUpdateMessage;
    /**
     * Primitive ints, so absent keys read as 0 and cannot be told apart from a real 0.
     */
    @SerializedName("verification_security_level")
    public int mVerificationSecurityLevel;
    @SerializedName("verification_code_type")
    public int mVerificationType;
    /**
     * Private with no accessor, so the captcha type is visible only through toString.
     */
    @SerializedName("captcha_type")
    private int mCaptchaType;
    /**
     * Primitive, so a missing key means false.
     */
    @SerializedName("is_tou_pre_checked")
    public boolean mIsTouPreChecked;
    @SerializedName("referral_points")
    public int mReferralPoints;

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("MetadataResponse{");
        result.append("mMinimalAppVersion = ").append(mMinimalAppVersion);
        result.append("mMinimalAppVersionUpdateMessage = ").append(mMinimalAppVersionUpdateMessage);
        result.append("mAppStoreLink = ").append(mAppStoreLink);
        result.append("mMinimalAppVersionForced = ").append(mMinimalAppVersionForced);
        result.append("mMinimalAppVersionForcedUpdateMessage = ").append(mMinimalAppVersionForcedUpdateMessage);
        result.append("mVerificationSecurityLevel = ").append(mVerificationSecurityLevel);
        result.append("mVerificationType = ").append(mVerificationType);
        result.append("mCaptchaType = ").append(mCaptchaType);
        result.append("mReferralPoints = ").append(mReferralPoints);
        result.append("}");

        return result.toString();
    }
}
