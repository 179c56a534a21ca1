package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.AlarmUtil;

/**
 * An alarm that went off. The alert travels in the arguments as BundledTriggerAlert; the positive
 * button opens the alarms, the negative one only acknowledges.
 */
public final class TriggeredAlertDialog extends BaseMessageDialog
{
    public static BaseDialogFragment fromAlert(ITriggeredAlert alert)
    {
        Bundle args = new Bundle();
        args.putParcelable("BundledTriggerAlert", (Parcelable) alert);
        return BaseDialogFragment.createWithBundle(DialogType.AlarmDialog, args);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        ITriggeredAlert alert = (ITriggeredAlert) getDialogArguments().getParcelable("BundledTriggerAlert");
        setTitleText(AlarmUtil.getTriggeredAlarmNotificationTitle(context, alert));
        setBodyText(alert.getDescription());
        setPositiveButtonText(getString(R.string.TriggeredAlert_Button_View));
        setNegativeButtonText(getString(R.string.OK));
        return dialog;
    }
}
