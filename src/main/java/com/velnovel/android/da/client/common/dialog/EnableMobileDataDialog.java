/*
 * Builds a message dialog that asks the user to turn on mobile data. It picks the confirm label by
 * whether Util.getSetMobileDataEnabledMethod returns non-null for the application context. A
 * static flag goes true when the dialog is created and false when it is dismissed.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.utilities.Util;

public final class EnableMobileDataDialog extends BaseMessageDialog {
	/**
	 * Static, so one value is shared by every instance of this dialog.
	 */
	private static boolean isShowing = false;

	public EnableMobileDataDialog() {
		super();
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		setAlertMessage(context.getString(R.string.EnableDataDialog_AlertMessage));

		if ( Util.getSetMobileDataEnabledMethod(getActivity().getApplicationContext()) != null ) {
			setConfirmButtonText(context.getString(R.string.EnableDataDialog_EnableDataButton));
		}
		else {
			setConfirmButtonText(context.getString(R.string.Title_Settings_Camel));
		}
		
		setDismissButtonText(context.getString(R.string.PlanConfigScreen_Button_DismissTitle));
		isShowing = true;
		return dialog;
	}

    @Override
	public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	isShowing = false;
	}
}
