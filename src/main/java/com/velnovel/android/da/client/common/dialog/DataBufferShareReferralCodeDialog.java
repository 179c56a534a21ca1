/*
 * Custom-layout dialog asking whether to invite friends with a referral code, with invite and skip
 * buttons routed to onClick. Invite passes the fragment to the delegate's removeDialogListener and
 * leaves the dialog open. Skip calls notifyDialogDismissed and then dismisses. Both require a
 * delegate. onStart and onStop bracket an analytics page.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

/**
 * Dialog fragment to choose whether to invite friends
 */

public final class DataBufferShareReferralCodeDialog extends BaseDialogFragment implements OnClickListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle b) {
        dialog = super.onCreateDialog(b);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_buffer_share_referral_code);
        // Makes the window match the parent's width, with its height set by the content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final TextView inviteButton = (TextView) dialog.findViewById(R.id.go_to_invite);
        final TextView skipButton = (TextView) dialog.findViewById(R.id.skip_invite);

        inviteButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.go_to_invite:
                if (delegate != null) {
                    // Invite does not close the dialog here; it only hands the fragment to the
                    // delegate.
                    delegate.removeDialogListener(this);
                }
                break;
            case R.id.skip_invite:
                if (delegate != null) {
                    delegate.notifyDialogDismissed(this);
                    // Dismissing triggers onDismiss, which reports the fragment again through
                    // addDialogListener; without a delegate skip does nothing.
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // getActivity is null while detached, so the page is only recorded while attached.
        if (getActivity() != null) {
            AnalyticsHelper.startPage(getActivity(), Screen.DataBufferShareReferralDialog);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (getActivity() != null) {
            AnalyticsHelper.endPage(getActivity(), Screen.DataBufferShareReferralDialog);
        }
    }

}
