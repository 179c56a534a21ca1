/*
 * Roaming plan setup screen: it supplies its own layout, builds every form row once the view
 * exists, then binds the PlanConfig passed in through the arguments.
 */
package com.velnovel.android.da.client.common.planconfig;

import android.os.Bundle;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;

public final class RoamingPlanConfigFragment extends PlanConfigBaseFragment {
    /**
     * Arguments are built by the base class's createArguments, and getPlanConfig reads the config
     * back in onViewCreated.
     */
    public static RoamingPlanConfigFragment newInstance(PlanConfig planConfig) {
        RoamingPlanConfigFragment fragment = new RoamingPlanConfigFragment();
        Bundle args = PlanConfigBaseFragment.createArguments(planConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    final int getLayoutResId() {
        return R.layout.fragment_plan_setup_roaming;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PlanConfig planConfig = this.getPlanConfig();
        // first, initialize view elements
        initPlanTypeSelector();
        initBillingCycleSelector();
        initCycleStartRow();
        initDataLimitRow();
        initDataUsedRow();
        initOptionalInfoRow();
        initUsageViews();

        // now that all view elements have been initialized, update view state with planConfig values.
        modified = true;

        // Binding runs last because the setters it calls use the rows created above.
        bindPlanConfig(planConfig);

    }
}
