package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that a new device has joined the shared plan.
 */
public final class NewSharedPlanDeviceDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.NewSharedPlanDevice_Title));
        setBodyText(getString(R.string.NewSharedPlanDevice_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
