/*
 * Shows a styled alert with a title, a message about leaving the shared plan to opt out, and a
 * single OK button.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

/**
 * Dialog shown when the user tries to leave a shared plan
 */
public final class SharePlanLeaveDialog extends BaseAlertDialog {
    @Override
    public final void setupViews() {
        super.setupViews();

        applyDialogStyle();

        setTitleText(getResources().getString(R.string.SharePlan_Notification_LeaveToOptOut_Title));
        setSubtitleText((CharSequence) null);

        setMessageText(getResources().getString(R.string.SharePlan_Notification_LeaveToOptOut_Message));
        // OK is the neutral button and the only one set here.
        setNeutralButton(getResources().getString(R.string.OK), true);
    }

}
