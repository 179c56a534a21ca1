/*
 * Message dialog reporting that saving a data allocation failed. Retry is the positive button and
 * discard the negative one, and all texts are set after super.onCreateDialog returns.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Error dialog shown when saving a data allocation failed
 */
public final class DataAllocationDialog extends BaseMessageDialog
{

    @Override
    public final Dialog onCreateDialog(Bundle b)
    {
        final Dialog dialog = super.onCreateDialog(b);

        setTitleText(getString(R.string.Notification_Error_Oops));
        setBodyText(getString(R.string.SharedPlan_Error_SaveFailed));
        // What retry and discard actually do is left to whoever handles the buttons.
        setPositiveButtonText(getString(R.string.Retry));
        setNegativeButtonText(getString(R.string.DataAllocation_UpdateErrorDialog_Button_Discard));

        return dialog;
    }

}
