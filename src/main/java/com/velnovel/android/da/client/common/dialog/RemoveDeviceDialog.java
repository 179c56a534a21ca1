/*
 * Shows a Cancel/Remove warning whose body names the device being removed.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog that warns the user when removing a device
 */
public final class RemoveDeviceDialog extends BaseMessageDialog {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Reads device_to_delete from the fragment arguments on each creation, ignoring saved
        // state, so the arguments must be set.
        Bundle args = getArguments();
        String deviceName = args.getString("device_to_delete");

        setHeader(getString(R.string.Warning));
        setBody(String.format(getString(R.string.PlanConfigScreen_Shared_RemoveWarningText), deviceName));

        setFirstButton(getString(R.string.Cancel));
        setSecondButton(getString(R.string.Remove));

        return dialog;
    }
}
