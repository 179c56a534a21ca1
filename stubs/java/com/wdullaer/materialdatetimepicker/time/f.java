package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the material date/time picker's time picker dialog (the library is not served),
 * under its shrunk name: the platform's time picker in a dialog fragment. a is the listener (c_2),
 * f_3 the selectable times (when set, the picked time moves to the nearest of them), c, d_3 and
 * e_3 the display flags the app sets.
 */
public class f extends DialogFragment
{
    /**
     * Listener for the picked time.
     */
    public interface c_2
    {
        void a(int hourOfDay, int minute);
    }

    public c_2 a;
    public boolean c = true;
    public boolean d_3;
    public boolean e_3;
    public Timepoint[] f_3;
    protected int hour;
    protected int minute;
    protected boolean is24Hour;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minuteOfHour)
            {
                Timepoint picked = nearest(new Timepoint(hourOfDay, minuteOfHour, 0));
                a.a(picked.getHour(), picked.getMinute());
            }
        }, hour, minute, is24Hour);
    }

    private Timepoint nearest(Timepoint time)
    {
        if (f_3 == null || f_3.length == 0)
        {
            return time;
        }
        Timepoint best = f_3[0];
        for (Timepoint candidate : f_3)
        {
            if (Math.abs(candidate.compareTo(time)) < Math.abs(best.compareTo(time)))
            {
                best = candidate;
            }
        }
        return best;
    }
}
