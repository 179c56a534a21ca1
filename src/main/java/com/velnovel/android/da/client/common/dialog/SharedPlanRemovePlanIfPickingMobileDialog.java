package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that joining a shared plan replaces the device's own mobile plan.
 */
public final class SharedPlanRemovePlanIfPickingMobileDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.SharedPlanRemovePlanIfPickingMobile_Title));
        setBodyText(getString(R.string.SharedPlanRemovePlanIfPickingMobile_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
