package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;

/**
 * Error of a shared plan request. The request type and the response travel in the arguments
 * (ARG_REQUEST_TYPE, ARG_RESPONSE) so the host can handle the failure once the dialog is gone.
 */
public final class ErrorDialogFactory extends BaseMessageDialog
{
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static BaseDialogFragment create(String message, SharedPlanRequestTypeEnum requestType, SharedPlanResponse response)
    {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putParcelable("ARG_REQUEST_TYPE", requestType);
        args.putParcelable("ARG_RESPONSE", response);
        return BaseDialogFragment.createWithBundle(DialogType.SharedPlanServerErrorDialog, args);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        setTitleText(getString(R.string.Error));
        setBodyText(getDialogArguments().getString(ARG_MESSAGE));
        setPositiveButtonText(getString(R.string.OK));
        return dialog;
    }
}
