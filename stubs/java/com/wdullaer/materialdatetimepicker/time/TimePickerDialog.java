package com.wdullaer.materialdatetimepicker.time;

/**
 * Stand-in for the material date/time picker's TimePickerDialog (the library is not served), the
 * same dialog as its shrunk name f.
 */
public class TimePickerDialog extends f
{
    /**
     * Listener for the picked time.
     */
    public interface OnTimeSetListener extends f.c_2
    {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode)
    {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.a = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24Hour = is24HourMode;
        return dialog;
    }
}
