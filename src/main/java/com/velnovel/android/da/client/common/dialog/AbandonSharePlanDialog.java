package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Confirmation before leaving the shared plan; OK leaves it.
 */
public final class AbandonSharePlanDialog extends BaseAlertDialog
{
    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();
        setTitleText(getString(R.string.SharePlan_Button_LeaveSharedPlan));
        setSubtitleText((CharSequence) null);
        setMessageText(getString(R.string.AreYouSureContinue));
        setNegativeButtonText(getString(R.string.Cancel));
        setPositiveButtonText(getString(R.string.OK));
    }
}
