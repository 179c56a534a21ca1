/*
 * Reduces a set of permission names to those the app does not yet hold, so only those are asked
 * for at run time.
 */
package com.velnovel.android.da.common.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper
{
    public static String[] getPermissionsToRequest(Context context, String[] permissions)
    {
        List<String> permissionsToRequest = new ArrayList<String>();

        // Before Android M every call returns an empty array, so callers request nothing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
        }

        for (String permission : permissions)
        {
            // Names left ungranted are kept in input order; duplicates in the input stay
            // duplicated.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                permissionsToRequest.add(permission);
            }
        }

        return permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
    }
}
