package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that the plan is not set up yet.
 */
public final class PlanNotSetDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.PlanNotSet_Title));
        setBodyText(getString(R.string.PlanNotSet_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
