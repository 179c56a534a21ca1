package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that some usage is missing from the period shown.
 */
public final class MissingDataDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.MissingData_Title));
        setBodyText(getString(R.string.MissingData_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
