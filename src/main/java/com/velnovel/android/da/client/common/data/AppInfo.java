/*
 * Holds one application's package name, display name, route state and list flags as public mutable
 * fields. The short constructor delegates to the long one with priority 0 and both boolean
 * arguments false, so needsPermission and hidden start false.
 */
package com.velnovel.android.da.client.common.data;

import com.velnovel.android.da.client.common.application.ActivityRoute;

public final class AppInfo
{
    // Application package name
    public String         packageName;
    // Application display name
    public String         displayName;
    /**
     * Defaults to Unknown, but both constructors overwrite it with the passed state, including
     * null.
     */
    public ActivityRoute  state = ActivityRoute.Unknown;
    // Is Application active
    public boolean        active;
    // Priority in app list
    public int            priority;
    public boolean        hidden;
    // Sort order
    public int            sortOrder = 0;
    public boolean        needsPermission;

    public AppInfo(String pPackageName, String pDisplayName, ActivityRoute pState)
    {
        this(pPackageName, pDisplayName, pState, 0, false, false);
    }

    public AppInfo(String pPackageName, String pDisplayName, ActivityRoute pState, int pPriority, boolean pRequiresUsageAccess,
            boolean pActive)
    {
        packageName = pPackageName;
        displayName = pDisplayName;
        state = pState;
        active = false;
        hidden = pActive;
        priority = pPriority;
        needsPermission = pRequiresUsageAccess;
    }
}
