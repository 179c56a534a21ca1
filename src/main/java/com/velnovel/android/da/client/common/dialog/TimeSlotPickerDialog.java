package com.velnovel.android.da.client.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

import com.velnovel.android.da.client.common.interfaces.CheckedStateListener;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks a zero-rated time slot's start time (in half hours) or its duration (in whole hours). The
 * choice goes to the listener in seconds, flagged true for a duration and false for a start time.
 */
public final class TimeSlotPickerDialog extends DialogFragment
{
    private static final int HALF_HOUR = 1800;
    private static final int HOUR = 3600;

    public CheckedStateListener listener;
    private int currentSeconds;
    private boolean duration;
    private String title;
    private String buttonText;
    private SimpleDateFormat timeFormat;

    public static TimeSlotPickerDialog newInstance(ZeroRatedTimeSlot slot, boolean duration, String title, String buttonText,
                                                   SimpleDateFormat timeFormat)
    {
        TimeSlotPickerDialog dialog = new TimeSlotPickerDialog();
        dialog.currentSeconds = duration ? slot.getDuration() : slot.getStartTime();
        dialog.duration = duration;
        dialog.title = title;
        dialog.buttonText = buttonText;
        dialog.timeFormat = timeFormat;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final NumberPicker picker = new NumberPicker(getActivity());
        final int step = duration ? HOUR : HALF_HOUR;
        String[] labels;
        if (duration)
        {
            labels = new String[24];
            for (int i = 0; i < labels.length; i++)
            {
                labels[i] = String.valueOf(i + 1);
            }
        }
        else
        {
            labels = new String[48];
            for (int i = 0; i < labels.length; i++)
            {
                labels[i] = timeFormat.format(new Date((long) i * HALF_HOUR * 1000L));
            }
        }
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        int index = duration ? currentSeconds / HOUR - 1 : currentSeconds / HALF_HOUR;
        picker.setValue(index);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        int seconds = duration ? (picker.getValue() + 1) * step : picker.getValue() * step;
                        listener.setItemChecked(seconds, duration);
                    }
                })
                .create();
    }
}
