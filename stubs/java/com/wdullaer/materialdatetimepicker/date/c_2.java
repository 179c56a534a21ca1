package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

/**
 * Stand-in, under the shrunk name the app uses, for a day-of-month picker dialog that goes with
 * the material date/time picker (not served): a platform number picker from 1 to 31 whose labels
 * come from the b_2 label source. a(listener, labels, day) creates it, field a is the listener
 * (a_2), k() asks for the dark theme.
 */
public class c_2 extends DialogFragment
{
    /**
     * Listener for the picked day of the month.
     */
    public interface a_2
    {
        void a(c_2 dialog, int dayOfMonth);
    }

    /**
     * Label of a day of the month.
     */
    public interface b_2
    {
        String b(int day);
    }

    public a_2 a;
    private b_2 labels;
    private int day;
    private boolean darkTheme;

    public static c_2 a(a_2 listener, b_2 labels, int dayOfMonth)
    {
        c_2 dialog = new c_2();
        dialog.a = listener;
        dialog.labels = labels;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void k()
    {
        darkTheme = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final NumberPicker picker = new NumberPicker(getActivity());
        String[] names = new String[31];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = labels.b(i + 1);
        }
        picker.setMinValue(1);
        picker.setMaxValue(31);
        picker.setDisplayedValues(names);
        picker.setValue(day);
        return new AlertDialog.Builder(getActivity(), darkTheme ? android.R.style.Theme_DeviceDefault_Dialog : 0)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        a.a(c_2.this, picker.getValue());
                    }
                })
                .create();
    }
}
