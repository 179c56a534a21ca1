/*
 * Asks the user to confirm clearing a plan. It uses an alert with the clear-plan text as its
 * title, no subtitle or message, and Cancel and OK buttons, all set in setupButtons after the base
 * setup and resetButtons.
 */
package com.velnovel.android.da.client.common.dialog;

import android.content.res.Resources;

import com.velnovel.android.da.R;

/**
 * Confirmation dialog shown before clearing a plan
 */
public final class ClearPlanConfirmationDialog extends BaseAlertDialog
{

    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();

        final Resources res = getResources();
        setTitleText(res.getString(R.string.PlanConfigScreen_Message_ClearPlanAlert));

        setSubtitleText((CharSequence)null);

        setMessageText(null);

        setNegativeButtonText(res.getString(R.string.Cancel));
        setPositiveButtonText(res.getString(R.string.OK));
    }

}
