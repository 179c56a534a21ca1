/*
 * Shows a one-button message dialog whose title and body come from two string resource IDs passed
 * to newInstance. The IDs travel in the arguments bundle and are resolved to text only in
 * onCreateDialog.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog to show when a plan feature is available
 */
public final class AvailablePlanFeatureDialog extends BaseMessageDialog {

    private static final String ARG_TITLE = "argument.title.resource";

    private static final String ARG_BODY = "argument.body.resource";

    public static AvailablePlanFeatureDialog newInstance(final int titleResId, final int bodyResId) { // get a Dialog instance
        final AvailablePlanFeatureDialog instance = (AvailablePlanFeatureDialog) BaseDialogFragment
                .createWithOrientation(DialogType.AvailablePlanFeatureDialog, 1, null);

        final Bundle bundle = instance.getArguments();
        bundle.putInt(ARG_TITLE, titleResId);
        bundle.putInt(ARG_BODY, bodyResId);
        instance.setArguments(bundle);
        return instance;
    }

    private String title;

    private String body;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);


        // After recreation the saved-state bundle is read instead;
        // BaseDialogFragment.onSaveInstanceState copies the arguments into it, so both keys are
        // present either way.
        final Bundle backup = savedInstanceState == null ? getArguments() : savedInstanceState;

        // A missing key makes getInt return 0, and getString(0) throws
        // Resources.NotFoundException.
        title = getString(backup.getInt(ARG_TITLE));
        body = getString(backup.getInt(ARG_BODY));

        setTitleText(title);
        setBodyText(body);
        setPositiveButtonText(getString(R.string.OK));

        return dialog;
    }
}
