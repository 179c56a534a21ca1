/*
 * Builds a yes/no alert telling the user they already belong to a shared plan, with the plan PIN
 * formatted into its message. newInstance stores the PIN in the fragment arguments, and
 * onCreateDialog reads it back through getDialogArguments. After recreation, getDialogArguments
 * returns the saved-state bundle, which BaseDialogFragment fills with a copy of the arguments.
 * setupButtons clears the subtitle and sets the No and Yes labels.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;

import com.velnovel.android.da.R;

/**
 * This dialog is displayed when the user is already part of a shared plan
 */
public final class AlreadyPartOfAPlanDialog extends BaseAlertDialog
{

    /**
     * Key for the PIN, shared by newInstance and onCreateDialog.
     */
    private static final String ARG_SHARED_PLAN_PIN = "ARG_SHARED_PLAN_PIN";

    public static AlreadyPartOfAPlanDialog newInstance(String pPin)
    {
        AlreadyPartOfAPlanDialog instance = (AlreadyPartOfAPlanDialog) BaseDialogFragment
                .createWithOrientation(DialogType.AlreadyPartOfAPlanDialog, 1, null);

        // createWithOrientation always attaches a non-null bundle, so the PIN can be added to it
        // directly.
        Bundle bundle = instance.getArguments();
        bundle.putString(ARG_SHARED_PLAN_PIN, pPin);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final void setupButtons()
    {
        super.setupButtons();

        resetButtons();

        final Resources res = getResources();
        setSubtitleText((CharSequence)null);

        setNegativeButtonText(res.getString(R.string.No_CAPS));
        setPositiveButtonText(res.getString(R.string.Yes_CAPS));
    }

    @Override
    public final Dialog onCreateDialog(Bundle b)
    {
        // Assigns the inherited dialog field, so the base class and the returned value refer to
        // the same Dialog.
        dialog = super.onCreateDialog(b);
        Bundle arguments = getDialogArguments();
        final String pin = arguments.getString(ARG_SHARED_PLAN_PIN);

        setTitleText((CharSequence)null);

        // This makes the links clickable
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The PIN fills the placeholder of the format resource; the title was cleared above, so
        // this message carries all the text.
        setMessageText(String.format(getResources().getString(R.string.AlreadyPartOfSharedPlanPin_Format), pin));

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

}
