package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Stand-in for the material date/time picker's date picker dialog (the library is not served),
 * under its shrunk name: the platform's date picker in a dialog fragment. a(listener, y, m, d)
 * creates it, field a is the listener (b_3), a(Calendar) sets the latest date, k() asks for the
 * dark theme.
 */
public class b_2 extends DialogFragment
{
    /**
     * Listener for the picked date; the month is 0-based.
     */
    public interface b_3
    {
        void a(b_2 view, int year, int monthOfYear, int dayOfMonth);
    }

    public b_3 a;
    protected int year;
    protected int month;
    protected int day;
    private Calendar maxDate;
    private boolean darkTheme;

    public static b_2 a(b_3 listener, int year, int monthOfYear, int dayOfMonth)
    {
        b_2 dialog = new b_2();
        dialog.a = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void a(Calendar latest)
    {
        maxDate = latest;
    }

    public void k()
    {
        darkTheme = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                darkTheme ? android.R.style.Theme_DeviceDefault_Dialog : 0, new android.app.DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(android.widget.DatePicker view, int pickedYear, int pickedMonth, int pickedDay)
            {
                a.a(b_2.this, pickedYear, pickedMonth, pickedDay);
            }
        }, year, month, day);
        if (maxDate != null)
        {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        return dialog;
    }
}
