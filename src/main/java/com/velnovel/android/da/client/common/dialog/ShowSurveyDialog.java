package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.velnovel.android.da.R;

/**
 * Offers the on-boarding survey: taking it opens the survey, "no" only marks it presented.
 */
public final class ShowSurveyDialog extends BaseMessageDialog {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        setHeader(getString(R.string.ShowSurvey_Title));
        setBody(getString(R.string.ShowSurvey_Message));

        setFirstButton(getString(R.string.ShowSurvey_Button_Take));
        setSecondButton(getString(R.string.ShowSurvey_Button_NoThanks));

        return dialog;
    }
}
