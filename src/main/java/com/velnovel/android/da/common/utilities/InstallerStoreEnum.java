/*
 * Classifies the package name reported as an app's installer into a known store, side-loaded, or
 * unknown.
 */
package com.velnovel.android.da.common.utilities;

public enum InstallerStoreEnum
{
    /**
     * UNKNOWN's null package name is never compared; UNKNOWN serves only as the default result.
     */
    UNKNOWN(null),
    SIDE_LOADED(""),
    PLAY_STORE("com.android.vending"),
    AMAZON_PLAYSTORE("com.amazon.venezia");

    /****************************************************************
     * Constants
     *****************************************************************/
    private static final String TAG = "InstallerStoreEnum";

    /****************************************************************
     * Instance Variables
     *****************************************************************/
    private String mPackageName;

    /****************************************************************
     * Constructor
     *****************************************************************/
    InstallerStoreEnum(final String packageName)
    {
        this.mPackageName = packageName;
    }

    /****************************************************************
     * Public Properties
     *****************************************************************/
    public final String getPackageName()
    {
        return mPackageName;
    }

    /****************************************************************
     * Public Static Functions
     *****************************************************************/
    public static InstallerStoreEnum fromInstallerPackageName(final String packageName)
    {
        // A name that StringUtil.isEmpty reports as empty gives SIDE_LOADED. A non-empty name is
        // compared case-insensitively against the two store package names, and any other name
        // stays UNKNOWN.
        InstallerStoreEnum installerStore = UNKNOWN;

        if (!StringUtil.isEmpty(packageName))
        {
            if (packageName.equalsIgnoreCase(PLAY_STORE.getPackageName()))
            {
                installerStore = PLAY_STORE;
            }
            else if (packageName.equalsIgnoreCase(AMAZON_PLAYSTORE.getPackageName()))
            {
                installerStore = AMAZON_PLAYSTORE;
            }
        }
        else
        {
            installerStore = SIDE_LOADED;
        }

        return installerStore;
    }
}
