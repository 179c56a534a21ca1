package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that the device's location is switched off.
 */
public final class GPSDisabledDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.GPSDisabled_Title));
        setBodyText(getString(R.string.GPSDisabled_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
