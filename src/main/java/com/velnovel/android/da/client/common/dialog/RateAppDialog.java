/*
 * Runs a short multi-step rating prompt inside one alert dialog: it first asks whether the user
 * enjoys the app, then either offers feedback or asks for a store rating, reusing the same title
 * and button views at each step. The step field records which question is on screen, and the
 * positive and negative handlers switch on it to pick the next screen or the final action. Each
 * final answer goes through recordRatePrefs, which stores the choice and its time as preferences
 * and logs a check-in event.
 */
package com.velnovel.android.da.client.common.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.FeedbackActivity;
import com.velnovel.android.da.client.common.utils.AppHelper;
import com.velnovel.android.da.common.general.Constants;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public final class RateAppDialog extends BaseAlertDialog {
    // ------------------------------------------------------------------------------------------------------------------------------------------------
    // Enum
    // -------------------------------------------------------------------------------------------------------------------------------------------------
    public enum RatePromptStep {
        /**
         * DoYouEnjoyMDM is the first screen; a No there leads to Feedback and a Yes leads to
         * RateTheApp.
         */
        DoYouEnjoyMDM, Feedback, RateTheApp
    }

    // -------------------------------------------------------------------------------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------------------------------------------------------------------------------
    private RatePromptStep step;

    /**
     * Restyles the base views and resets the prompt to its first step, so each time the views are
     * set up the flow starts again from the enjoyment question.
     */
    @Override
    public final void setupViews() {
        super.setupViews();

        applyDialogStyle();
        setHeaderImage(null);

        // Lay the buttons out vertically with equal margins
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        // These values go straight to setMargins, which takes pixels, so the margins are 8 px
        // rather than 8 dp.
        final int l = 8;
        final int t = 8;
        final int r = 8;
        final int b = 8;

        ViewGroup.MarginLayoutParams halftextViewLayoutParams = (ViewGroup.MarginLayoutParams) halfTextView.getLayoutParams();
        halftextViewLayoutParams.setMargins(l, t, r, b);
        halfTextView.setLayoutParams(halftextViewLayoutParams);

        ViewGroup.MarginLayoutParams leftButtonLayoutParams = (ViewGroup.MarginLayoutParams) leftButton.getLayoutParams();
        leftButtonLayoutParams.setMargins(l, t, r, b);
        leftButton.setLayoutParams(leftButtonLayoutParams);

        ViewGroup.MarginLayoutParams rightButtonLayoutParams = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
        rightButtonLayoutParams.setMargins(l, t, r, b);
        rightButton.setLayoutParams(rightButtonLayoutParams);

        // First ask whether the user enjoys the app
        step = RatePromptStep.DoYouEnjoyMDM;
        setTitleText(getResources().getText(R.string.Notification_RateApp_Message_AreYouEnjoying));
        setSubtitleText("");
        setNegativeButtonText(getResources().getString(R.string.No_CAPS));
        setPositiveButtonText(getResources().getString(R.string.Yes_CAPS));

        // Record analytics
        recordCheckIn(CheckInReasonEnum.DoYouEnjoyAppPromptOpened);
    }

    /**
     * Records the LATER choice after the base handling has run.
     */
    @Override
    protected final void onLaterPressed() {
        super.onLaterPressed();
        recordRatePrefs(Constants.RatePrefs.LATER);
    }

    @Override
    protected final void onNegativePressed() {
        // No on the first screen moves to the feedback question without running the base handling;
        // on RateTheApp it records NEVER and then falls through to the base handling, which the
        // Feedback step reaches directly.
        switch (step) {
            case DoYouEnjoyMDM:
                // "No" selected, ask if user would like to give feedback
                step = RatePromptStep.Feedback;

                setTitleText(getResources().getString(R.string.Notification_RateApp_Message_WouldYouLikeToProvideFeedback));
                setSubtitleText("");
                setNegativeButtonText(getResources().getString(R.string.No_CAPS));
                setPositiveButtonText(getResources().getString(R.string.Yes_CAPS));

                // Record analytics
                recordRatePrefs(Constants.RatePrefs.DONTENJOYAPP);
                break;

            case RateTheApp:
                // User does not want to rate the app, record "NEVER" preference and continue with the default handling
                recordRatePrefs(Constants.RatePrefs.NEVER);

            default:
                super.onNegativePressed();
                break;
        }
    }

    @Override
    protected final void onPositivePressed() {
        // Yes on the first screen switches to the rating screen and returns early; the RateTheApp
        // and Feedback steps perform their action and then reach the base handling at the end.
        switch (step) {
            case DoYouEnjoyMDM:
                // "Yes" selected, ask if user would like to rate the app
                step = RatePromptStep.RateTheApp;

                setTitleText(getResources().getString(R.string.RateTheApp_Message));
                setSubtitleText(getResources().getString(R.string.RateTheApp_Message_Description));

                setNegativeButtonText(getResources().getString(R.string.RateTheApp_Button_NoThanks));
                setPositiveButtonText(getResources().getString(R.string.RateTheApp_Button));
                // The remind-me-later button is added only on this step, giving a third choice
                // besides rating and declining.
                setNeutralButton(getResources().getString(R.string.RateTheApp_Button_RemindMeLater), false);

                // Record analytics
                recordCheckIn(CheckInReasonEnum.DoYouEnjoyAppYesSelected);

                // Skip the base handling for this step
                return;

            case RateTheApp:
                // Open the app's store page
                recordRatePrefs(Constants.RatePrefs.OK);

                final Context activity = getActivity();

                // The market scheme opens the store app's page for this package; if no app can
                // handle it, the catch opens a web page for the same package name instead.
                final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    activity.startActivity(goToMarket);
                } catch (final ActivityNotFoundException e) {
                    // No market app available, open the web store page instead
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName="
                            + activity.getPackageName())));
                }

                break;

            case Feedback:
                // Uses the in-app feedback screen when the support SDK has been initialized, and
                // falls back to composing a feedback email otherwise.
                if (ZendeskConfig.INSTANCE.isInitialized())
                    startActivity(new Intent(getActivity().getBaseContext(), FeedbackActivity.class));
                else
                    AppHelper.sendFeedbackEmail(getActivity());
                break;

            default:
                break;
        }

        super.onPositivePressed();
    }

    /**
     * Stores the answer under rate_app_user_preference as the decimal string of its enum ordinal
     * and logs the matching check-in; any other value is stored as the UNKNOWN ordinal with no
     * check-in. Because ordinals are saved, reordering the RatePrefs constants changes the meaning
     * of values already stored.
     */
    private static void recordRatePrefs(Constants.RatePrefs ratePrefs) {
        switch (ratePrefs) {
            case OK:
                savePreference("rate_app_user_preference", String
                        .valueOf(Constants.RatePrefs.OK.ordinal()));
                recordCheckIn(CheckInReasonEnum.RateAppYesSelected);
                break;

            case LATER:
                savePreference("rate_app_user_preference", String
                        .valueOf(Constants.RatePrefs.LATER.ordinal()));
                recordCheckIn(CheckInReasonEnum.RateAppLaterSelected);
                break;

            case NEVER:
                savePreference("rate_app_user_preference", String
                        .valueOf(Constants.RatePrefs.NEVER.ordinal()));
                recordCheckIn(CheckInReasonEnum.RateAppNeverSelected);
                break;

            case DONTENJOYAPP:
                savePreference("rate_app_user_preference", String
                        .valueOf(Constants.RatePrefs.DONTENJOYAPP.ordinal()));
                recordCheckIn(CheckInReasonEnum.DoYouEnjoyAppNoSelected);
                break;

            default:
                savePreference("rate_app_user_preference", String
                        .valueOf(Constants.RatePrefs.UNKNOWN.ordinal()));
                break;
        }

        // Record when the preference was set
        savePreference("rate_app_epoch_time", String.valueOf(System
                .currentTimeMillis()));
    }
}
