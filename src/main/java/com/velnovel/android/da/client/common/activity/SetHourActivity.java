/*
 * Lets the user change the hour at which a plan starts. It shows a SetHourFragment, gives it the
 * plan config from the launching Intent through getPlanConfig2, and receives the new start date in
 * setPlanStartDate. A non-shared plan is saved at once. A shared plan is sent to its group as an
 * update request, and the fragment's updated indicator is shown when the matching reply reaches
 * handleSharedPlanSuccess. Automation tasks step the fragment's hour picker by one.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.SetHourFragment;
import com.velnovel.android.da.client.common.interfaces.PlanStartDateHolder;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Activity to set the hour at which the plan begins
 */
public class SetHourActivity extends DrawerActivity implements PlanStartDateHolder {
	// Fragments
	private SetHourFragment hourFragment;

	// Plan Config
	private IPlanConfig     planConfig;

	public SetHourActivity() {
		super(R.string.Additional_Option_Set_Hours, true, false, R.layout.phone_layout_standard, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new fragment is created on each onCreate and replaces whatever the content container
		// holds.
		hourFragment = SetHourFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_container, hourFragment).commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out-bottom animation as the activity finishes.
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.startPage(this, Screen.AdditionalOptionSetHour);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.endPage(this, Screen.AdditionalOptionSetHour);
	}

	@Override
	public final IPlanConfig getPlanConfig2() {
		// Read from the Intent once; PLAN_CONFIG wins over SHARED_PLAN_CONFIG. With neither
		// present, an error is logged, null is returned and the next call tries again.
		if (planConfig == null) {
			if (getIntent().hasExtra("PLAN_CONFIG")) {
				planConfig = (IPlanConfig) getIntent().getExtras().getSerializable(
						"PLAN_CONFIG");
			} else if (getIntent().hasExtra("SHARED_PLAN_CONFIG")) {
				planConfig = (IPlanConfig) getIntent().getExtras().getSerializable(
						"SHARED_PLAN_CONFIG");
			} else {
				Log.e("SetHourActivity", "PlanConfig not found in Intent");
			}
		}

		return planConfig;
	}

	@Override
	protected final void handleSharedPlanSuccess(SharedPlanResponse response) {
		// Only a group update reply shows the indicator; every other reply goes to the superclass.
		if (response.getRequestType() == SharedPlanRequestTypeEnum.SendGroupUpdateRequest) {
			hourFragment.setUpdatedVisible(true);
		} else {
			super.handleSharedPlanSuccess(response);
		}
	}

	@Override
	public final void setPlanStartDate(Date newStartDate) {
		Log.format("<--> onTimeUpdated(%d)", newStartDate.getTime());
		// copy is the cached config itself, so the new start date also stays in planConfig for
		// later calls.
		IPlanConfig copy = getPlanConfig2();
		if (!copy.getIsShared()) {
			copy.setStartDate(newStartDate);

			// A non-shared plan is saved synchronously, so the indicator can be shown right away.
			syncUpdatePlan((PlanConfig) copy);
			hourFragment.setUpdatedVisible(true);
		} else {
			// If the usage-limit adjustment date fell in the current cycle before the change but
			// not after it, it is moved to the start of the new cycle.
			boolean originallyInCycle = TimeUtils.isDateInCurrentPlanCycle(copy,
					copy.getUsageLimitAdjustmentDate());
			copy.setStartDate(newStartDate);
			boolean inCycle = TimeUtils.isDateInCurrentPlanCycle(copy,
					copy.getUsageLimitAdjustmentDate());
			if (originallyInCycle && !inCycle) {
				copy.setUsageLimitAdjustmentDate(TimeUtils
						.getCycleStartForPlan(copy));
			}
			// The last flag tells the request whether the group's quota type is Relative.
			asyncSendGroupUpdateRequest(getStoredGuid(), null, (SharedPlanPlanConfig) copy, ((SharedPlanPlanConfig) copy)
					.getSharedPlanGroup().getQuotaType().equals(SharedPlanQuotaTypeEnum.Relative), null);
		}
	}

	@Override
	public void onAutomationHelper(AutomationTaskEnum ate) throws RemoteException {
		super.onAutomationHelper(ate);
		if (this.hourFragment != null) {
			SetHourFragment sHF = this.hourFragment;
			switch (ate) {
				case DecrementHour:
					NumberPicker hour = sHF.hourPicker;
					// Lowers the picker value by one; when the result is below field a, field b is
					// passed instead.
					int value = hour.getValue() - 1;
					hour.a(value < hour.a ? hour.b : value, true);
					break;
				case IncrementHour:
					hour = sHF.hourPicker;
					// Raises the value by one; when the result is above field b, field a is passed
					// instead.
					value = hour.getValue() + 1;
					hour.a(value > hour.b ? hour.a : value, true);
					break;
				default:
					break;
			}
		}
	}
}
