package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that the request needs an internet connection.
 */
public final class NoInternetDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.NoInternet_Title));
        setBodyText(getString(R.string.NoInternet_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
