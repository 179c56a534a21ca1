/*
 * Message dialog asking whether to leave without saving data allocation changes, with Yes and No
 * buttons. All four texts are set once super.onCreateDialog has returned the dialog.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog asking whether to leave without saving data allocation changes
 */
public final class DataAllocationChangeNoSaveDialog extends BaseMessageDialog
{

    @Override
    public final Dialog onCreateDialog(Bundle b)
    {
        final Dialog dialog = super.onCreateDialog(b);

        // The title reuses the discard button label from the data allocation strings.
        setTitleText(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));
        setBodyText(getString(R.string.LeaveWithoutSaving_Message));
        setPositiveButtonText(getString(R.string.Yes_TitleCase));
        setNegativeButtonText(getString(R.string.No_TitleCase));

        return dialog;
    }

}
