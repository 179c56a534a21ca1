package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Tells the user that usage abroad counts toward the roaming plan.
 */
public final class RoamingMapDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.RoamingMap_Title));
        setBodyText(getString(R.string.RoamingMap_Message));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
