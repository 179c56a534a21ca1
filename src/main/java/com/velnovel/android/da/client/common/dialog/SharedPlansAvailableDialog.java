package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Tells the user that a plan can be shared with other devices; the positive button opens the plans.
 */
public final class SharedPlansAvailableDialog extends BaseAlertDialog
{
    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();
        setTitleText(getString(R.string.SharedPlansAvailable_Title));
        setSubtitleText((CharSequence) null);
        setMessageText(getString(R.string.SharedPlansAvailable_Message));
        setNegativeButtonText(getString(R.string.UpgradeWidget_Button_Later));
        setPositiveButtonText(getString(R.string.UpgradeWidget_Button_SetUp));
    }
}
