package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.R;

/**
 * Dialog that warns the user if they are about to leave the plan config screen without saving their plan changes
 */
public final class LeaveWithoutSavingDialog extends BaseMessageDialog {

    /**
     * Body and two buttons only, with the title view hidden. Continue is the first button and
     * discard the second.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setBody(getString(R.string.LeaveWithoutSaving_Message));
        setFirstButton(getString(R.string.PlanConfigScreen_Discard_Plan_Continue));
        setSecondButton(getString(R.string.PlanConfigScreen_Discard_Plan_Discard));

        titleView.setVisibility(View.GONE);

        return dialog;
    }
}
