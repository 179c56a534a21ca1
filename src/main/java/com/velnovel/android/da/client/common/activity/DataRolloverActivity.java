/*
 * Lets the user toggle data rollover for one plan and hosts a DataRolloverFragment whose checkbox
 * reads and writes through this activity as a CheckableItem. The plan is fetched on first use from
 * the intent's ARG_PLAN_MODE_TYPE extra and then cached. A toggle changes the cached PlanConfig
 * and syncs it. A usage reload only refreshes the checkbox and clears the loading state.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.DataRolloverFragment;
import com.velnovel.android.da.client.common.interfaces.CheckableItem;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

public class DataRolloverActivity extends DrawerActivity implements CheckableItem {

    /**
     * Instance of the data rollover child fragment
     */
    private DataRolloverFragment rolloverFragment;

    /**
     * Plan configuration object
     */
    private PlanConfig           planConfig;

    public DataRolloverActivity() {
        super(R.string.DataRollover_Title, true, false, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.rolloverFragment = new DataRolloverFragment();
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, rolloverFragment).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Here the exit animation is applied after super.onBackPressed(), sliding the screen out
        // to the bottom.
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.AdditionalOptionDataRollOver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.AdditionalOptionDataRollOver);
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate() {
        return false;
    }

    @Override
    protected final void reloadUsage() {
        // Needs rolloverFragment from onCreate and its view built, because refreshCheckBox reads
        // its checkBox field.
        refreshCheckBox();
        setUsageLoading(false);
        refreshIfIdle();
    }

    protected final void refreshCheckBox() {
        this.rolloverFragment.checkBox.setChecked(rolloverFragment.listener.isCheckedItem());
    }

    @Override
    public final boolean isCheckedItem() {
        return getPlanConfig().getIsRollover();
    }

    @Override
    public final void setCheckedItem(boolean isChecked) {
        // Changes the cached object and then syncs that same object, so later isCheckedItem calls
        // see the new value without fetching again.
        getPlanConfig().setIsRollover(isChecked);
        syncUpdatePlan(getPlanConfig());
    }

    private PlanConfig getPlanConfig() {
        if (this.planConfig == null) {
            // On first use this needs intent extras holding the mode type and a non-empty plan
            // list, because only the first plan is used. After that the cached config is returned.
            this.planConfig = syncFetchPlanByType((PlanModeTypeEnum) this.getIntent().getExtras()
                    .getParcelable("ARG_PLAN_MODE_TYPE")).get(0);
        }
        return this.planConfig;
    }
}
