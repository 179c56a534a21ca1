/*
 * Alert warning that a shared-plan change will reset certain settings, and asking whether to
 * continue. Two booleans from newInstance decide which warnings come before the closing question.
 * setupButtons clears the title and subtitle and sets the Cancel and OK labels.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.velnovel.android.da.R;

public final class SharedPlanWarningDialog extends BaseAlertDialog
{

    private static final String ARG_HAS_ZERO_RATED_RESET_WARNING = "ARG_HAS_ZERO_RATED_RESET_WARNING";

    private static final String ARG_HAS_DAILY_ALARMS_RESET_WARNING = "ARG_HAS_DAILY_ALARMS_RESET_WARNING";

    public static SharedPlanWarningDialog newInstance(boolean pHasZeroRatedResetWarning, boolean pHasDailyAlarmResetWarning)
    {
        SharedPlanWarningDialog instance = (SharedPlanWarningDialog) BaseDialogFragment.createWithOrientation(DialogType.SharedPlanWarningDialog,
                1, null);

        Bundle bundle = instance.getArguments();
        bundle.putBoolean(ARG_HAS_ZERO_RATED_RESET_WARNING, pHasZeroRatedResetWarning);
        bundle.putBoolean(ARG_HAS_DAILY_ALARMS_RESET_WARNING, pHasDailyAlarmResetWarning);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle b)
    {
        dialog = super.onCreateDialog(b);

        // getBoolean returns false for a missing key, so absent flags add no warning.
        boolean hasZeroRatedResetWarning = getDialogArguments().getBoolean(ARG_HAS_ZERO_RATED_RESET_WARNING);
        boolean hasDailyAlarmResetWarning = getDialogArguments().getBoolean(ARG_HAS_DAILY_ALARMS_RESET_WARNING);

        // Example: both flags true give the zero-rated warning, a blank line, the daily-alarm
        // warning, a blank line, then the question; both false give only the question.
        String dialogBody = "";

        if (hasZeroRatedResetWarning)
        {
            dialogBody += getResources().getString(R.string.ChangePlanZeroAppsReset) + "\n\n";
        }
        if (hasDailyAlarmResetWarning)
        {
            dialogBody += getResources().getString(R.string.Notification_SharePlanDailyAlarmDisabled) + "\n\n";
        }

        dialogBody += getResources().getString(R.string.AreYouSureContinue);

        setMessageText(dialogBody);

        return dialog;
    }

    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        // resetButtons runs after the base setup, and the titles and labels are applied after it.
        resetButtons();
        setTitleText((CharSequence)null);
        setSubtitleText((CharSequence)null);

        final Resources res = getResources();
        setNegativeButtonText(res.getString(R.string.Cancel));
        setPositiveButtonText(res.getString(R.string.OK));
    }

}
