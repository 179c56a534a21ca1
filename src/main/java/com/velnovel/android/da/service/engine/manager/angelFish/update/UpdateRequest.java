/*
 * Holds eleven public fields that Gson maps to snake_case JSON keys through @SerializedName, so
 * renaming a Java field leaves the JSON unchanged, while changing an annotation value changes the
 * key written. toString lists every field under its Java name rather than its JSON key.
 */
package com.velnovel.android.da.service.engine.manager.angelFish.update;

import com.google.gson.annotations.SerializedName;

public final class UpdateRequest {

    @SerializedName("default_installer_package")
    public String mDefaultInstallerPackage;

    @SerializedName("os_version")
    public String mOsVersion;

    @SerializedName("mdm_version")
    public String mMdmVersion;

    @SerializedName("mdm_package")
    public String mMdmPackage;

    @SerializedName("installer_package")
    public String mInstallerPackage;

    /**
     * The SIM and operator codes are separate string pairs, so any leading zeros set by the caller
     * are kept exactly.
     */
    @SerializedName("sim_mcc")
    public String mSimMcc;

    @SerializedName("sim_mnc")
    public String mSimMnc;

    @SerializedName("operator_mcc")
    public String mOperatorMcc;

    @SerializedName("operator_mnc")
    public String mOperatorMnc;

    @SerializedName("guid")
    public String mGuid;

    /**
     * A primitive boolean, so unlike the string fields it is never null; it stays false until set
     * and is written as a JSON boolean.
     */
    @SerializedName("is_installer_package_present")
    public boolean mIsInstallerPackagePresent;

    @Override
    public final String toString() {
        // Each string field is wrapped in single quotes, so an unset field prints as mGuid='null'.
        return "UpdateRequest{" +
                "mDefaultInstallerPackage='" + mDefaultInstallerPackage + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mMdmVersion='" + mMdmVersion + '\'' +
                ", mMdmPackage='" + mMdmPackage + '\'' +
                ", mInstallerPackage='" + mInstallerPackage + '\'' +
                ", mSimMcc='" + mSimMcc + '\'' +
                ", mSimMnc='" + mSimMnc + '\'' +
                ", mOperatorMcc='" + mOperatorMcc + '\'' +
                ", mOperatorMnc='" + mOperatorMnc + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mIsInstallerPackagePresent=" + mIsInstallerPackagePresent +
                '}';
    }
}
