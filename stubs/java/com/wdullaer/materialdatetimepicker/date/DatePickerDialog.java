package com.wdullaer.materialdatetimepicker.date;

/**
 * Stand-in for the material date/time picker's DatePickerDialog (the library is not served), the
 * same dialog as its shrunk name b_2.
 */
public class DatePickerDialog extends b_2
{
    /**
     * Listener for the picked date.
     */
    public interface OnDateSetListener extends b_2.b_3
    {
    }
}
