/*
 * Builds a one-button message dialog about optional plan information, choosing between a
 * one-paragraph and a two-paragraph body from a boolean argument.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog that explains the optional plan information.
 */
public final class OptionalInfoDialog extends BaseMessageDialog {
    private boolean showPlanMatcherMessage;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Reads the flag from the saved state when the dialog is being recreated and from the
        // fragment arguments otherwise; a missing key yields false, which gives the shorter body.
        final Bundle dialogArgs = (savedInstanceState == null ? getArguments() : savedInstanceState);
        showPlanMatcherMessage = dialogArgs.getBoolean("display_plan_matcher_msg");

        setHeader(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Title));
        if (showPlanMatcherMessage) {
            // The second paragraph follows a blank line and has its placeholder filled with the
            // plan overview screen title.
            setBody(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Body_DataUsed) + "\n\n"
                    + String.format(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Body_PlanCost), getString(R.string.Title_PlanOverview)));
        } else {
            setBody(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Body_DataUsed));
        }

        setFirstButton(getString(R.string.PlanConfigScreen_OptionalInfoDialog_Button));

        return dialog;
    }
}
