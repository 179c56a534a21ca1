package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that the app has a new look.
 */
public final class NewThemeDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.NewTheme_Title));
        setBodyText(getString(R.string.NewTheme_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
