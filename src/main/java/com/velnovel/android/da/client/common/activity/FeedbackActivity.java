/*
 * Hosts the feedback screen. The first updateTotals call installs a FeedbackFragment keyed by the
 * phone guid and asynchronously requests a debug package covering the current mobile plan period
 * up to now. The fetched file path is passed to the fragment, which may be waiting for it, and the
 * file is deleted when the activity is destroyed. A back press with unsent input opens a
 * confirmation dialog, and the dialog callbacks decide whether the screen closes. pause() shows
 * the Feedback_Submit_Success toast and finishes, while resume() shows an error dialog and keeps
 * the screen open.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.ErrorDialogFactory2;
import com.velnovel.android.da.client.common.databuffer.FeedbackFragment;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.interfaces.LifecycleHooks;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;

import java.io.File;
import java.util.Date;

public class FeedbackActivity extends DrawerActivity implements DialogListener, LifecycleHooks {
    /**
     * Path of the fetched debug package, kept so onDestroy can delete the file; it stays null
     * until onFetchedDebugPackage runs.
     */
    private String debugPackagePath;
    /**
     * Created lazily in updateTotals; its null value marks the first call there, so the fragment
     * and the debug package request are set up once.
     */
    private FeedbackFragment feedbackFragment;

    public FeedbackActivity() {
        super(R.string.Title_Feedback, true, false, R.layout.phone_layout_empty_no_scroll, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing is deleted if the package never arrived, and the exists check skips a file that
        // is already gone.
        if (debugPackagePath != null) {
            File debugPackage = new File(debugPackagePath);
            if (debugPackage.exists()) {
                debugPackage.delete();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.Feedback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.Feedback);
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate() {
        return false;
    }

    @Override
    protected final void reloadUsage() {
        // Clears the loading state at once, then leaves it to refreshIfIdle to decide whether a
        // refresh runs.
        setUsageLoading(false);
        refreshIfIdle();
    }

    @Override
    protected final void updateTotals() {
        // The guid keys the new fragment; an empty string is used when none is stored.
        String phoneGuid = syncFetchPreference("guid", "");
        if (feedbackFragment == null) {
            feedbackFragment = FeedbackFragment.newInstance(phoneGuid);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, feedbackFragment).commit();
            // Expects at least one mobile plan and uses only the first, to find where its current
            // period starts.
            PlanConfig mobilePlanConfig = (PlanConfig) syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
            long currentDate = System.currentTimeMillis();
            // The debug package covers the span from this period start boundary to the captured
            // current time, both in epoch milliseconds.
            Date periodStart = mobilePlanConfig.clampToPeriodBoundary(new Date(currentDate), BoundaryTypeEnum.StartBoundary);
            // The result comes back asynchronously through onFetchedDebugPackage.
            asyncFetchDebugPackage(periodStart.getTime(), currentDate);
        }
    }

    @Override
    public void onFetchedDebugPackage(String path) {
        super.onFetchedDebugPackage(path);
        // The path is stored on the activity for deletion in onDestroy and on the fragment for its
        // own use.
        debugPackagePath = path;
        FeedbackFragment fragment = feedbackFragment;
        fragment.debugPackagePath = path;
        // The fragment may be waiting for the debug package before it continues
        if (fragment.awaitingDebugPackage) {
            fragment.onDebugPackageReady();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a fragment there is no input to lose, so the normal back behaviour applies.
        if (feedbackFragment != null) {
            FeedbackFragment fragment = feedbackFragment;
            // Ask for confirmation before leaving with unsent input
            if (fragment.inputChanged || fragment.messageField.getText().length() > 0 || fragment.optionChanged) {
                // Returning here keeps the activity open, and the dialog callbacks below decide
                // whether it closes.
                showSingleDialog(BaseDialogFragment.createVerticalButtons(DialogType.ZendeskConfirmationDialog));
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public final void pause() {
        // Shows the success message as a long toast, then closes the screen.
        Toast.makeText(FeedbackActivity.this, R.string.Feedback_Submit_Success, Toast.LENGTH_LONG)
                .show();
        finish();
    }

    @Override
    public final void resume() {
         // Shows an error dialog built from the submit error text and leaves the activity open.
         showSingleDialog(ErrorDialogFactory2.create(getString(R.string.Feedback_Submit_Error)));
    }

    @Override
    public final void removeDialogListener(BaseDialogFragment baseDialogFragment) {
        // The base class handles the dialog first, then its type decides: the error dialog type
        // closes the activity, the confirmation type is dismissed, and other types need no action.
        super.removeDialogListener(baseDialogFragment);
        switch (baseDialogFragment.getDialogType()) {
            case ZendeskErrorDialog:
                finish();
                break;
            case ZendeskConfirmationDialog:
                baseDialogFragment.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public final void notifyDialogDismissed(BaseDialogFragment baseDialogFragment) {
        // Dismissing the confirmation dialog closes the activity and drops the unsent input; other
        // dialog types keep it open.
        super.notifyDialogDismissed(baseDialogFragment);
        switch (baseDialogFragment.getDialogType()) {
            case ZendeskConfirmationDialog:
                finish();
                break;
            default:
                break;
        }
    }
}
