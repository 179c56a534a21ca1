package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Asks before leaving the feedback form with unsent input; the positive button discards it and
 * leaves, the negative one stays.
 */
public final class ZendeskConfirmationDialog extends BaseAlertDialog
{
    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();
        setTitleText(getString(R.string.Feedback_Discard_Title));
        setSubtitleText((CharSequence) null);
        setMessageText(getString(R.string.Feedback_Discard_Message));
        setNegativeButtonText(getString(R.string.Cancel));
        setPositiveButtonText(getString(R.string.Feedback_Discard_Button));
    }
}
