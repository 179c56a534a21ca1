/*
 * Message dialog prompting the user to register for the data buffer, with a force-registration
 * positive button and a back negative button. After the texts are set, the positive button is
 * restyled to white text on a red background. positiveButton is inherited and is used here only
 * after super.onCreateDialog has returned.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Dialog asking the user to register for the Data Buffer, or to go back
 */
public final class DataBufferPhoneVerificationDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle b)
    {
        final Dialog dialog = super.onCreateDialog(b);

        setTitleText(getString(R.string.DataBuffer_ForceRegistration_Title));
        setBodyText(getString(R.string.DataBuffer_ForceRegistration_Body));
        setPositiveButtonText(getString(R.string.DataBuffer_ForceRegistration_Force));
        setNegativeButtonText(getString(R.string.DataBuffer_ForceRegistration_Back));

        // Colors are resolved from resources at creation, so they follow the current
        // configuration.
        final int transactionPositiveTextColor = getResources().getColor(R.color.lt_white);
        final int transactionPositiveBgColor = getResources().getColor(R.color.lt_red);

        positiveButton.setTextColor(transactionPositiveTextColor);
        positiveButton.setBackgroundColor(transactionPositiveBgColor);

        return dialog;
    }
}
