/*
 * Configures a fixed alert with the generic error title and body, no subtitle and a single OK
 * button.
 */
package com.velnovel.android.da.client.common.dialog;

import com.velnovel.android.da.R;

public final class ErrorDialog extends BaseAlertDialog {

	public ErrorDialog() {
		super();
	}

	@Override
	public void configure() {
		super.configure();

		prepareContent();
		setTitleText(getString(R.string.Error));
		setSubtitleText((CharSequence) null);
		setBodyText(getString(R.string.Error_Generic_Text));
		setButton(getResources().getString(R.string.OK), true);
	}
}
