package com.velnovel.android.da.client.common.utils;

import com.velnovel.android.da.common.utilities.VersionUtil;

public final class VersionCheck
{
    /**
     * Determines if an update is available; version "100.0.0" is never reported.
     *
     * @param currentVersion Current version.
     * @param latestVersion  Latest version.
     * @return True if latest is newer AND is not "100.0.0", False otherwise.
     */
    public static boolean isNewerVersion(final String currentVersion, final String latestVersion)
    {
        // Argument order is swapped: latest is passed first. The equals check runs only when
        // latest is newer.
        return VersionUtil.isVersion1Newer(latestVersion, currentVersion) && !latestVersion.equals("100.0.0");
    }
}
