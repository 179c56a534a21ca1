/*
 * Carries two strings that Gson fills from the JSON keys latest_version_display_string and
 * install_uri; a key missing from the JSON leaves its field null.
 */
package com.velnovel.android.da.service.engine.manager.angelFish.update;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse {

    @SerializedName("latest_version_display_string")
    public String mLatestVersionDisplayString;

    @SerializedName("install_uri")
    public String mInstallUri;

    @Override
    public String toString() {
        return "UpdateResponse{" +
                "mLatestVersionDisplayString='" + mLatestVersionDisplayString + '\'' +
                ", mInstallUri='" + mInstallUri + '\'' +
                '}';
    }

}
