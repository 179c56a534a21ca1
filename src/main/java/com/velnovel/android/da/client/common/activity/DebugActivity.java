/*
 * Debug screen that hosts a DebugFragment and exposes public handlers taking a View for its
 * controls. These handlers reset the first mobile or roaming plan, throw a deliberate crash, and
 * open debug dialogs and info-page screens. The force-update and ungate handlers start their
 * screens in a cleared task and finish this one.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.databuffer.DebugFragment;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * Debug activity
 */
public class DebugActivity extends DrawerActivity {

    /**
     * Debug fragment
     */
    private DebugFragment debugFragment;

    public DebugActivity() {
        super(R.string.OK, true, true, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("DEBUG");

        this.debugFragment = new DebugFragment();

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        transaction.replace(R.id.content_frame, debugFragment);
        transaction.commit();

        // Ensure the fragment manager instantly creates the fragment
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Clears the underlying tables of mobile plan related data on user req
     */
    public void onClearMobilePlan(View view) {
        // Resets the first plan returned for the mobile mode type; this needs that list to hold at
        // least one plan.
        syncResetPlan(syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0));
    }

    /**
     * Clears the underlying tables of roaming plan related data on user req
     */
    public void onClearRoamingPlan(View view) {
        syncResetPlan(syncFetchPlanByType(PlanModeTypeEnum.Roaming).get(0));
    }

    /**
     * Causes a deliberate exception to be thrown to test crash handler
     */
    public void onCrashTheApp(View view) {
        throw new RuntimeException("User initiated crash");
    }

    public void onDisplayDialogs(View view) {
        startActivity(new Intent(this, DebugDialogActivity.class));
    }

    public void onGoToInfoPageActivity(View view) {
        startActivity(new Intent(this, DebugInfoPageActivity.class));
    }

    public void onForceUpdateActivity(View view) {
        final Intent showForceUpdate = new Intent(this, DataBufferForceUpdateActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole task with the force-update screen, so there
        // is nothing to go back to. finish() then closes this screen as well.
        showForceUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(showForceUpdate);

        finish();
    }

    public void onUngateConfirmation(View view) {
        final Intent intent = new Intent(this, DataBufferUngateConfirmationActivity.class);
        // Starts the ungate confirmation the same way: it becomes the only screen in a fresh task,
        // and this one finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        finish();
    }
}
