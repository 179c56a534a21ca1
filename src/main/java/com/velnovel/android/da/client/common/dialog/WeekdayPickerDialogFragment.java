package com.velnovel.android.da.client.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day of the week, 0 = Sunday to 6 = Saturday. selectedDay is checked when the picker
 * opens; the chosen day goes to the listener as a Calendar day of the week, 1 = Sunday.
 */
public final class WeekdayPickerDialogFragment extends DialogFragment
{
    public interface OnWeekdaySetListener
    {
        void onWeekdaySet(int dayOfWeek);
    }

    public int selectedDay;
    public OnWeekdaySetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String[] names = new String[7];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < names.length; i++)
        {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + i);
            names[i] = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, selectedDay, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        selectedDay = which;
                        listener.onWeekdaySet(which + 1);
                        dismiss();
                    }
                })
                .create();
    }
}
