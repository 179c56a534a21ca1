/*
 * Runs the gate screen shown before the data buffer can be used. It hosts a GateFragment and
 * implements GateView over the data-buffer manager, the database and AppHelper's usage-prompt
 * check. On each resume it re-applies the fragment's step states from those callbacks. When the
 * gate state is Available, it tracks DataBufferUngated, finishes, and opens the ungate
 * confirmation screen. toggleGate opens the usage permission dialog, and registering any
 * PermissionDialog syncs two preferences through getPhoenixHelper.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.PermissionDialog;
import com.velnovel.android.da.client.common.databuffer.GateFragment;
import com.velnovel.android.da.client.common.interfaces.GateView;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.AppHelper;

public class DataBufferGateActivity extends BaseDataBufferActivity implements GateView {
    // Instance variables
    private GateFragment gateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the gate view
        gateFragment = new GateFragment();
        // commit is scheduled rather than run at once, which is why onResume checks isAdded before
        // touching the fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, gateFragment).commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Do nothing
        return false;
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final int getToolbarLayoutId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Slide out
        overridePendingTransition(0, R.anim.slide_out_bottom);

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update the states
        GateFragment gateFragment = this.gateFragment;
        // Before the fragment is attached, the step refresh and the Available check are both
        // skipped for this resume.
        if (gateFragment.isAdded()) {
            GateFragment.setViewsShown(gateFragment.headerView, gateFragment.contentView, true, false);
            gateFragment.selectStep(gateFragment.stepViews.get(GateFragment.KEY_CURRENT_STEP), false);
            // When the phone-verified key is absent, phone verification shows false and both steps
            // get true as their second argument. When the key is present, verification shows true
            // and both steps get false.
            if (!gateFragment.host.isGatePending()) {
                gateFragment.setPhoneVerified(false);
                gateFragment.setRegistrationStep(gateFragment.host.isDataBufferSupported(), true);
                gateFragment.setPermissionStep(gateFragment.host.isGateLocked(), true);
            } else {
                gateFragment.setPhoneVerified(true);
                gateFragment.setRegistrationStep(gateFragment.host.isDataBufferSupported(), false);
                gateFragment.setPermissionStep(gateFragment.host.isGateLocked(), false);
            }
            // Leave the gate once the data buffer is available.
            if (gateFragment.host.getGateState() == GateStateEnum.Available) {
                // Only the analytics call is guarded by this null check.
                if (gateFragment.getActivity() != null) {
                    AnalyticsHelper.trackEvent(gateFragment.getActivity(), AnalyticsEvent.DataBufferUngated);
                }
                gateFragment.getActivity().finish();
                gateFragment.startActivity(new Intent(gateFragment.getActivity(), DataBufferUngateConfirmationActivity.class));
            }
        }

        // Track analytics screen view.
        AnalyticsHelper.startPage(this, Screen.DataBufferGate);
    }

    @Override
    protected void onPause() {
        // Remove the intent extra
        Intent intent = getIntent();
        // Drops the usage_permission_popup extra so that later reads of this same intent no longer
        // see it.
        if (intent != null) {
            intent.removeExtra("usage_permission_popup");
        }

        // Track analytics screen end.
        AnalyticsHelper.endPage(this, Screen.DataBufferGate);

        super.onPause();
    }

    //region UI
    // GateView
    @Override
    public final boolean isDataBufferSupported() {
        return ApiProvider.getInstance().getDataBufferManager().isSupported();
    }

    @Override
    public final boolean isGateLocked() {
        // The gate counts as locked whenever the usage prompt does not need to be shown.
        return !AppHelper.shouldShowUsagePrompt(this);
    }

    @Override
    public final boolean isGatePending() {
        // Pending is decided only by whether the key exists, not by its stored value.
        return ApiProvider.getInstance().getDatabaseManager().containsKey("registered_phone_number_verified");
    }

    @Override
    public final void toggleGate() {
        showDialogOfType(DialogType.UsagePermissionDialog);
    }

    @Override
    public final GateStateEnum getGateState() {
        return ApiProvider.getInstance().getDataBufferManager().getGateState();
    }
    //endregion

    @Override
    public final void addDialogListener(BaseDialogFragment dialogFragment) {
        super.addDialogListener(dialogFragment);
        // Records this activity's class name under auto_return_class_name and sets
        // show_data_usage_popup_summary to "0".
        if (dialogFragment instanceof PermissionDialog) {
            getPhoenixHelper().syncUpdatePreference("auto_return_class_name", this.getClass().getName());
            getPhoenixHelper().syncUpdatePreference("show_data_usage_popup_summary", "0");
        }
    }

    // Abstract methods
    @Override
    protected final boolean shouldShowPromotion() {
        return false;
    }
}
