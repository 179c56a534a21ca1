package com.velnovel.android.da.client.common.planconfig;

import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

/**
 * Mobile plan setup screen built on the shared plan config fragment.
 */
public final class MobilePlanFragment extends PlanConfigBaseFragment {
    public static MobilePlanFragment newInstance(PlanConfig planConfig) {
        MobilePlanFragment fragment = new MobilePlanFragment();
        Bundle args = PlanConfigBaseFragment.createArguments(planConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    final int getLayoutResId() {
        return R.layout.fragment_plan_setup_mobile;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PlanConfig planConfig = this.getPlanConfig();
        initPlanTypeSelector();
        initBillingCycleSelector();
        initCycleStartRow();
        initDataLimitRow();
        initDataUsedRow();
        initOptionalInfoRow();
        initUsageViews();

        modified = true;

        bindPlanConfig(planConfig);
    }
}
