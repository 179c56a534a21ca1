package com.velnovel.android.da.common.utilities;

import android.util.Log;

public class VersionUtil
{
    public static final float TOS_1_0 = 1.0f;
    public static final float TOS_4_0 = 4.0f;
    public static final float TOS_5_6 = 5.6f;
    private static final float LATEST_TOS_UPDATE = TOS_5_6;

    private static final String TAG = "VersionUtil";

    public static boolean isVersionUpgraded(String persistentVersion)
    {
        // Any stored value that differs from this string, ignoring case, counts as an upgrade,
        // including an older one. A null stored value never does.
        String runningVersion = "7.8.5-MDM-1710191549";
        return (persistentVersion != null &&
                !persistentVersion.equalsIgnoreCase(runningVersion));
    }

    // Expecting the TOS version to be a simple float so not in string format
    public static boolean acceptedTosVersion(float tosVersionFloat, String tosVersion)
    {
        // A null or digit-free string yields -1, so it never meets any of the positive TOS
        // constants.
        float tosAccepted = VersionUtil.getVersionFromString(tosVersion);

        return tosAccepted >= tosVersionFloat;
    }

    public static boolean acceptedLatestTos(String tosVersion)
    {
        return acceptedTosVersion(LATEST_TOS_UPDATE, tosVersion);
    }

    // Get's the version number from a string assume it's in the format x.x.x-MDM-xxxxxxxx/xxxxxx
    // This is used as a quick comparison between two versions and is not meant to be perfect
    public static float getVersionFromString(String version)
    {
        boolean decimalPointExpected = false;
        StringBuilder strVersion = new StringBuilder();

        try
        {
            // A null version throws here and is caught, so the method returns -1.
            for(char c : version.toCharArray())
            {
                // Digits before the first dot are kept even across other characters, so "v7.8"
                // gives 7.8.
                if(Character.isDigit(c))
                {
                    strVersion.append(c);
                }
                else if(c == '.')
                {
                    // If we've already had a decimal in this loop then stop after this
                    if(decimalPointExpected)
                    {
                        // After the first dot, the next dot or non-digit ends the scan, so
                        // "7.8.5-MDM-1710191549" gives 7.8.
                        break;
                    }

                    strVersion.append(c);
                    decimalPointExpected = true;
                }
                else
                {
                    // Invalid character - stop looking now
                    if(decimalPointExpected)
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {

        }

        return strVersion.length() > 0 ? Float.parseFloat(strVersion.toString()) : -1f;

    }

    /**
     *
     * @param newVersion A version string such that {major}.{minor}.{patch}[-{build_id_pattern}].
     *                   Note that the {major}.{minor}.{patch} will be parsed.
     * @param baseVersion A version string such that {major}.{minor}.{patch}-{build_id_pattern}.
     *                    Note that the {major}.{minor}.{patch} will be parsed.
     * @return true if baseVersion is an older than newVersion based on the {major}.{minor}.{patch} found,
     *         or if newVersion is valid and baseVersion is missing or doesn't start with a number.
     *         false if they are the same version or if newVersion is older.
     */
    public static boolean isVersion1Newer(String newVersion, String baseVersion)
    {

        // If the new version isn't provided, or it doesn't start with a number, we shouldn't assume anything.
        if(StringUtil.isEmpty(newVersion) || !Character.isDigit(newVersion.charAt(0)))
        {
            return false;
        }

        // A valid new version counts as newer than a missing or non-numeric base version.
        if(StringUtil.isEmpty(baseVersion) || !Character.isDigit(baseVersion.charAt(0)))
        {
            return true;
        }

        // Ignore the build id descriptor.
        baseVersion = StringUtil.split(baseVersion, "-")[0];
        newVersion = StringUtil.split(newVersion, "-")[0];

        String[] baseVersionArray = baseVersion.split("\\.");
        String[] newVersionArray = newVersion.split("\\.");

        int minLength = Math.min(newVersionArray.length, baseVersionArray.length);
        boolean isNewVersionAnUpgrade = true;
        boolean versionsAreSame = true;

        // First iterate over the minimum length to determine if they're the same version
        int i = 0;
        // After this loop, i is the index of the first differing component, or the base length
        // when one list is a prefix of the other.
        for(String baseVer : baseVersionArray)
        {
            if(i < minLength)
            {
                boolean areIndexesEqual = baseVer.equals(newVersionArray[i]);

                // Stop at the first differing component
                if(!areIndexesEqual)
                {
                    versionsAreSame = false;
                    break;
                }

            }

            i++;
        }

        // Compare the first differing component, or fall back to the number of components
        try
        {
            if (!versionsAreSame && i < baseVersionArray.length && i < newVersionArray.length)
            {
                // Components compare as integers, so "1.10" is newer than "1.9", while "1.02"
                // against "1.2" compares equal and gives false.
                isNewVersionAnUpgrade = Integer.valueOf(newVersionArray[i]).compareTo(Integer.valueOf(baseVersionArray[i])) > 0;
            }
            else
            {
                // Yay we've got a difference in sizes, let's just say that the bigger value wins.
                if((newVersionArray.length - baseVersionArray.length) > 0)
                {
                    isNewVersionAnUpgrade = true;
                }
                else
                {
                    isNewVersionAnUpgrade = false;
                }
            }
        }
        catch (NumberFormatException e)
        {
            // A non-numeric component at the compared position makes the result false.
            isNewVersionAnUpgrade = false;
            Log.e(TAG, "Caught a NumberFormatException when comparing versions. ex: " + e.getMessage());
        }

        return isNewVersionAnUpgrade;
    }
}
