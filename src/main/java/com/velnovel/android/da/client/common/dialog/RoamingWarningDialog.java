package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Warns that the device is only roaming; OK accepts and carries on, Cancel declines.
 */
public final class RoamingWarningDialog extends BaseAlertDialog
{
    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();
        setTitleText(getString(R.string.RoamingWarning_Title));
        setSubtitleText((CharSequence) null);
        setMessageText(getString(R.string.RoamingWarning_Message));
        setNegativeButtonText(getString(R.string.Cancel));
        setPositiveButtonText(getString(R.string.OK));
    }
}
