package com.velnovel.android.da.client.common.dataBuffer.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Describes the device and app to the server. Each field is written under the key in its
 * SerializedName, so renaming a Java field is harmless, but editing an annotation string changes
 * what the server receives.
 */
public final class MetadataRequest {
    /*
        JSON fields:
            - mDefaultInstallerPackage: AppStore path
            - mOsVersion: Android version
            - mAppVersion: App version
            - mAppPackage: App package
            - mInstallerPackage: AppStore package
            - mSimMcc: SIM mobile country code
            - mSimMnc: SIM mobile network code
            - mOperatorMcc: Network mobile country code
            - mOperatorMnc: Network mobile network code
            - mGuid: Generated GUID
            - mIsInstallerPackagePresent: True if the device has GooglePlay installed
    */

    // JSON fields
    @SerializedName("default_installer_package")
    private String mDefaultInstallerPackage;
    @SerializedName("os_version")
    private String mOsVersion;
    @SerializedName("app_version")
    private String mAppVersion;
    @SerializedName("app_package")
    private String mAppPackage;
    @SerializedName("installer_package")
    private String mInstallerPackage;
    /**
     * Country and network codes are kept as strings so that leading zeros in codes such as "01"
     * survive. Converting them to int would drop those zeros.
     */
    @SerializedName("sim_mcc")
    private String mSimMcc;
    @SerializedName("sim_mnc")
    private String mSimMnc;
    @SerializedName("operator_mcc")
    private String mOperatorMcc;
    @SerializedName("operator_mnc")
    private String mOperatorMnc;
    @SerializedName("guid")
    private String mGuid;
    /**
     * This is the only non-string field. As a primitive it is always written as true or false,
     * never null.
     */
    @SerializedName("is_installer_package_present")
    private boolean mIsInstallerPackagePresent;

    /**
     * Default constructor (empty). Required by Gson library.
     */
    public MetadataRequest() {
    }

    /**
     * Valued constructor
     *
     * @param aDefaultInstallerPackage AppStore path
     * @param aOsVersion               Android version
     * @param aAppVersion              App version
     * @param aAppPackage              App package
     * @param aInstallerPackage        AppStore package
     * @param aSimMcc                  SIM mobile country code
     * @param aSimMnc                  SIM mobile network code
     * @param aOperatorMcc             Network mobile country code
     * @param aOperatorMnc             Network mobile network code
     * @param aGuid                    Generated GUID
     * @param aIsInstallerPackagePresent Has the device GooglePlay installed
     */
    public MetadataRequest(final String aDefaultInstallerPackage,
                           final String aOsVersion,
                           final String aAppVersion,
                           final String aAppPackage,
                           final String aInstallerPackage,
                           final String aSimMcc,
                           final String aSimMnc,
                           final String aOperatorMcc,
                           final String aOperatorMnc,
                           final String aGuid,
                           final boolean aIsInstallerPackagePresent) {
        // Values are stored as given. Null arguments stay null, and nothing is trimmed or
        // validated.
        mDefaultInstallerPackage = aDefaultInstallerPackage;
        mOsVersion = aOsVersion;
        mAppVersion = aAppVersion;
        mAppPackage = aAppPackage;
        mInstallerPackage = aInstallerPackage;
        mSimMcc = aSimMcc;
        mSimMnc = aSimMnc;
        mOperatorMcc = aOperatorMcc;
        mOperatorMnc = aOperatorMnc;
        mGuid = aGuid;
        mIsInstallerPackagePresent = aIsInstallerPackagePresent;
    }

    /**
     * String values are wrapped in single quotes, so an empty value shows as '' and stays distinct
     * from null, which shows as 'null'.
     */
    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();

        result.append("MetadataRequest{");
        result.append("mDefaultInstallerPackage=").append("'").append(mDefaultInstallerPackage).append("'");
        result.append(", mOsVersion=").append("'").append(mOsVersion).append("'");
        result.append(", mAppVersion=").append("'").append(mAppVersion).append("'");
        result.append(", mAppPackage=").append("'").append(mAppPackage).append("'");
        result.append(", mInstallerPackage=").append("'").append(mInstallerPackage).append("'");
        result.append(", mSimMcc=").append("'").append(mSimMcc).append("'");
        result.append(", mSimMnc=").append("'").append(mSimMnc).append("'");
        result.append(", mOperatorMcc=").append("'").append(mOperatorMcc).append("'");
        result.append(", mOperatorMnc=").append("'").append(mOperatorMnc).append("'");
        result.append(", mGuid=").append("'").append(mGuid).append("'");
        result.append(", mIsInstallerPackagePresent=").append(mIsInstallerPackagePresent);
        result.append("}");

        return result.toString();
    }
}
