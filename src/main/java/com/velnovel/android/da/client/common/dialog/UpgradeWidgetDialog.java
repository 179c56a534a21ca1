package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Tells an upgrading user about the plan widget; the positive button opens the plans.
 */
public final class UpgradeWidgetDialog extends BaseAlertDialog
{
    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();
        setTitleText(getString(R.string.UpgradeWidget_Title));
        setSubtitleText((CharSequence) null);
        setMessageText(getString(R.string.UpgradeWidget_Message));
        setNegativeButtonText(getString(R.string.UpgradeWidget_Button_Later));
        setPositiveButtonText(getString(R.string.UpgradeWidget_Button_SetUp));
    }
}
