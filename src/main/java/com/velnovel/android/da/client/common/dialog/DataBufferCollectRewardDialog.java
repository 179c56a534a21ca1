/*
 * Custom-layout dialog congratulating the user on earned referral points, with the point count in
 * bold in the heading and a collect button. newInstance accepts only the two collect-reward types
 * and stores the points and type in the arguments. onCreate reads them into fields before
 * onCreateDialog builds the views from them. Pressing collect passes the fragment to the
 * delegate's removeDialogListener, and updateCollectButton lets the host disable the button and
 * swap its label for a spinner. onStart and onStop bracket an analytics page.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Dialog fragment to congratulate user on referral points earned and button to redeem points
 */

public final class DataBufferCollectRewardDialog extends BaseDialogFragment implements OnClickListener {
    private static final String ARG_POINTS = "argument.points";

    private static final String ARG_TYPE = "argument.type";

    /**
     * Zero when the arguments lack the points key.
     */
    private int points;

    private TextView collectButton;

    private CircularProgressBar progressBar;

    /**
     * Chooses the body text; read from the arguments in onCreate.
     */
    private DialogType rewardType;

    public static DataBufferCollectRewardDialog newInstance(final DialogType type, final int points) {
        DataBufferCollectRewardDialog instance = null;
        // Any other type logs an error and returns null, so callers must check the result before
        // showing it.
        if (type == DialogType.DataBufferCollectRefereeRewardDialog || type == DialogType.DataBufferCollectReferralRewardDialog) {
            instance = (DataBufferCollectRewardDialog) BaseDialogFragment.createWithOrientation(type, 1, null);
            final Bundle bundle = instance.getArguments();
            bundle.putInt(ARG_POINTS, points);
            // The enum is stored as a Serializable, next to the name the factory saved, so
            // onCreate can cast it back directly.
            bundle.putSerializable(ARG_TYPE, type);
            instance.setArguments(bundle);
        } else {
            Log.e("DBRewardPointsDialog", "Passed dialog type must be of type DataBufferCollectRefereeRewardDialog or DataBufferCollectReferralRewardDialog");
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate precedes onCreateDialog in the fragment lifecycle, and the framework restores
        // arguments after recreation, so the fields are always filled before the views are built.
        final Bundle b = getArguments();
        if (b != null) {
            points = b.getInt(ARG_POINTS, 0);
            rewardType = (DialogType) b.getSerializable(ARG_TYPE);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle b) {
        dialog = super.onCreateDialog(b);

        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_buffer_collect_referral_reward);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        collectButton = (TextView) dialog.findViewById(R.id.collect_referral_reward);
        progressBar = (CircularProgressBar) dialog.findViewById(R.id.progress_collect);

        collectButton.setOnClickListener(this);
        // Example: with 150 points the formatted header contains "150", and the bold span runs
        // from the first index of "150" to that index plus 3; only the first occurrence is bolded.
        final String headerText = String.format(getString(R.string.DataBuffer_EnterReferral_Points_Earned), points);
        final String subString = String.valueOf(points);

        final SpannableStringBuilder str = new SpannableStringBuilder(headerText);
        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), headerText.indexOf(subString), headerText.indexOf(subString)
                + subString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView headerView = (TextView) dialog.findViewById(R.id.heading);
        headerView.setText(str);

        // Same view ID as collectButton, so this sets the initial collect label that
        // updateCollectButton later replaces.
        TextView collectView = (TextView) dialog.findViewById(R.id.collect_referral_reward);
        collectView.setText(getString(R.string.DataBuffer_EnterReferral_Collect));

        TextView bodyTextView = (TextView) dialog.findViewById(R.id.body_text);
        // The referee type gets the referee reason; the referral type, the only other one
        // newInstance accepts, gets the general reason.
        bodyTextView.setText(rewardType.equals(DialogType.DataBufferCollectRefereeRewardDialog) ? getString(R.string.DataBuffer_EnterReferral_Referee_Reward_Reason) : getString(R.string.DataBuffer_EnterReferral_Reward_Reason));

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
            case R.id.collect_referral_reward:
                if (delegate != null) {
                    // Collect does not dismiss the dialog here; it only hands the fragment to the
                    // delegate.
                    delegate.removeDialogListener(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // getActivity is null while the fragment is detached, so the analytics call is skipped
            // then.
            AnalyticsHelper.startPage(getActivity(), Screen.DataBufferCollectReferralRewardDialog);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (getActivity() != null) {
            AnalyticsHelper.endPage(getActivity(), Screen.DataBufferCollectReferralRewardDialog);
        }
    }

    /**
     * Valid only after onCreateDialog has assigned collectButton and progressBar. Example: (false,
     * true) greys the button to 40% alpha, makes it unclickable, blanks its label and shows the
     * spinner; (true, false) restores full alpha and sets the daily-streak reward label, not the
     * initial collect label.
     */
    public final void updateCollectButton(boolean enabled, boolean isLoading) {
        collectButton.setClickable(enabled);
        collectButton.setEnabled(enabled);
        collectButton.setAlpha(enabled ? 1.0f : 0.4f);

        if (isLoading) {
            collectButton.setText("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            collectButton.setText(R.string.DataBuffer_Redeem_Daily_Streak_Reward);
            progressBar.setVisibility(View.GONE);
        }
    }

}
