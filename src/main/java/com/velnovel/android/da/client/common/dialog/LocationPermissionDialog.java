package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user what the location permission is for.
 */
public final class LocationPermissionDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.LocationPermission_Title));
        setBodyText(getString(R.string.LocationPermission_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
