/*
 * Shows a styled alert with no title or subtitle, only the zero-rated-off warning message, with
 * Cancel and OK buttons.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Displays the zero-rated off warning
 */
public final class ZeroRatedWarningDialog extends BaseAlertDialog {
    @Override
    public final void setupViews() {
        super.setupViews();

        applyDialogStyle();

        setTitleText((CharSequence) null);
        setSubtitleText((CharSequence) null);
        setMessageText(getResources().getString(R.string.Notification_ZeroRatedOffWarning));

        setNegativeButtonText(getResources().getString(R.string.Cancel));
        setPositiveButtonText(getResources().getString(R.string.OK));
    }
}
