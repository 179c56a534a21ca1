package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user during on-boarding that no plan is set up yet.
 */
public final class OnBoardingNoPlanConfiguredDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.OnBoardingNoPlanConfigured_Title));
        setBodyText(getString(R.string.OnBoardingNoPlanConfigured_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
