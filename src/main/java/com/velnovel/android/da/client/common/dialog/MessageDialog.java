package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.R;

/**
 * A message with an OK button.
 */
public final class MessageDialog extends BaseMessageDialog
{
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static MessageDialog newInstance(String message)
    {
        MessageDialog instance = (MessageDialog) BaseDialogFragment.createWithOrientation(DialogType.Simple, 1, null);
        instance.getArguments().putString(ARG_MESSAGE, message);
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        titleView.setVisibility(View.GONE);
        setBodyText(getDialogArguments().getString(ARG_MESSAGE));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
