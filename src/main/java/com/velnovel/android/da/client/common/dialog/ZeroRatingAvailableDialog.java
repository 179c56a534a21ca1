package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Tells the user that zero-rated apps and times can be set; the positive button opens the plans.
 */
public final class ZeroRatingAvailableDialog extends BaseAlertDialog
{
    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();
        setTitleText(getString(R.string.ZeroRatingAvailable_Title));
        setSubtitleText((CharSequence) null);
        setMessageText(getString(R.string.ZeroRatingAvailable_Message));
        setNegativeButtonText(getString(R.string.UpgradeWidget_Button_Later));
        setPositiveButtonText(getString(R.string.UpgradeWidget_Button_SetUp));
    }
}
