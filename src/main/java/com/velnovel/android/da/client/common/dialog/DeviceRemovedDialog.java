package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog that alerts the user that their device was removed from a shared plan
 */
public final class DeviceRemovedDialog extends BaseMessageDialog {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setHeader(getString(R.string.SharedPlan_DeviceRemovedAlert_Title));
        setBody(getString(R.string.SharedPlan_DeviceRemovedAlert_Body));

        // Yes is the first button and No the second. Handlers reading button positions depend on
        // this order.
        setFirstButton(getString(R.string.Yes_CAPS));
        setSecondButton(getString(R.string.No_CAPS));

        return dialog;
    }
}
