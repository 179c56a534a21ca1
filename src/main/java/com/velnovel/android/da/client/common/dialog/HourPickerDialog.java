package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.velnovel.android.da.R;

/**
 * Lets the user pick an hour of the day, 0 to 23, below its title and text.
 */
public final class HourPickerDialog extends BaseMessageDialog
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.HourPicker_Title));
        setBodyText(getString(R.string.HourPicker_Message));
        NumberPicker hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        ((ViewGroup) bodyView.getParent()).addView(hourPicker, 2);
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
