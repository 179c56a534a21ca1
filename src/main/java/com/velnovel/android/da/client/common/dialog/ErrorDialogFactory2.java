package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Error with a message and an OK button, used by the feedback form.
 */
public final class ErrorDialogFactory2 extends BaseMessageDialog
{
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static BaseDialogFragment create(String message)
    {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        return BaseDialogFragment.createWithBundle(DialogType.ZendeskErrorDialog, args);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.Error));
        setBodyText(getDialogArguments().getString(ARG_MESSAGE));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
