/*
 * Shows a headerless dialog listing three numbered steps for joining a shared plan from another
 * device, followed by a note about the PIN expiring, with one OK button.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.R;

/**
 * Dialog that explains more of how the connect flow works for a shared plan
 */
public final class SharedPlanInstructionsDialog extends BaseMessageDialog {

    /**
     * The platform line separator, which on Android is a newline.
     */
    private static final String newLine = System.getProperty("line.separator");

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Builds lines such as 1. followed by the first bullet text, then a blank line before the
        // note, which is read through the base class context rather than getString.
        String fullBody =
                String.format("1. %s", getString(R.string.OnBoarding_Shared_Bullet_DownloadToOtherDevices)) + newLine +
                String.format("2. %s", getString(R.string.OnBoarding_Shared_Bullet_SelectJoinSharedPlan)) + newLine +
                String.format("3. %s", getString(R.string.OnBoarding_Shared_Bullet_EnterPinAbove)) + newLine + newLine +
                context.getString(R.string.OnBoarding_Shared_Note_PinWillExpire);
        setBody(fullBody);

        setSecondButton(getString(R.string.OK));
        titleView.setVisibility(View.GONE);

        return dialog;
    }
}
