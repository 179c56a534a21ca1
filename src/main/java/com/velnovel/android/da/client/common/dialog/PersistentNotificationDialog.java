package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Confirms switching the persistent notification off; the positive button turns it off, the
 * negative one keeps it.
 */
public final class PersistentNotificationDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.PersistentNotification_Off_Title));
        setBodyText(getString(R.string.PersistentNotification_Off_Message));
        setPositiveButtonText(getString(R.string.PersistentNotification_Off_Button));
        setNegativeButtonText(getString(R.string.Cancel));
        return dialog;
    }
}
