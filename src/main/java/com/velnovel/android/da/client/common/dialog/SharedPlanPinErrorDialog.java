package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog that alerts a user their pin was not correct and that they should try again
 */
public final class SharedPlanPinErrorDialog extends BaseMessageDialog {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Strings come from the inherited context field. Only the first button is set.
        setHeader(context.getString(R.string.OnBoarding_Shared_Pin_Caps));
        setBody(context.getString(R.string.OnBoarding_Shared_PinNotRecognized));
        setFirstButton(context.getString(R.string.OK));

        return dialog;
    }
}
