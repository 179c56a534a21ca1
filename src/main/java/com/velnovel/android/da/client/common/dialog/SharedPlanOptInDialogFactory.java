/*
 * Shows a styled OK/Cancel alert asking the user to opt in to joining a shared plan, and carries
 * which kind of plan it is through its arguments. newInstance saves the PlanJoinType by name, and
 * onCreateDialog turns that name back into the public planType field.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanJoinType;

/**
 * Dialog that asks the user to opt in to join a shared plan
 */
public final class SharedPlanOptInDialogFactory extends BaseAlertDialog {
    /**
     * Holds Unknown until onCreateDialog restores the value from the arguments or saved state.
     */
    public PlanJoinType planType = PlanJoinType.Unknown;

    public static SharedPlanOptInDialogFactory newInstance(PlanJoinType planType) {
        SharedPlanOptInDialogFactory dialog = (SharedPlanOptInDialogFactory) BaseDialogFragment.createWithOrientation(DialogType.SharedPlanOptInToJoinDialog,
                1, null);

        Bundle args = dialog.getArguments();
        args.putString("SharedPlanType", planType.name());
        dialog.setArguments(args);

        return dialog;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // Dialog Fragment Overrides
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        final Bundle dialogArgs = (savedInstanceState == null ? getArguments() : savedInstanceState);
        // valueOf needs the stored string to be an exact constant name; a renamed constant or an
        // absent key makes it throw instead of falling back to Unknown.
        planType = PlanJoinType.valueOf(dialogArgs.getString("SharedPlanType"));

        return d;
    }

    @Override
    public final void setupViews() {
        super.setupViews();

        applyDialogStyle();

        setTitleText(getResources().getString(R.string.SharePlan_Notification_OptInToJoin_Title));
        setSubtitleText((CharSequence) null);

        setMessageText(getResources().getString(R.string.SharePlan_Notification_OptInToJoin_Message));

        setNegativeButtonText(getResources().getString(R.string.Cancel));
        setPositiveButtonText(getResources().getString(R.string.OK));
    }
}
