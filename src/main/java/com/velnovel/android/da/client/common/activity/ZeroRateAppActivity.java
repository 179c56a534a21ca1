/*
 * Lets the user mark installed apps as zero rated for one plan. reloadUsage builds one entry per
 * installed app, sorted and excluding super apps, then attaches the plan's stored rules by app id;
 * updateTotals binds those entries to the fragment's list through an AppCheckboxAdapter. Tapping
 * an app without a rule creates and saves one, while tapping one with a rule opens a reset dialog
 * whose dismissal saves the pending rule as unchecked. After each successful save the rules are
 * fetched again, so entries follow the stored state.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.AppCheckboxAdapter;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.data.AppRuleEntry;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.databuffer.ZeroRateAppFragment;
import com.velnovel.android.da.client.common.databuffer.AppItemClickListener;
import com.velnovel.android.da.client.common.interfaces.CheckBoxListView;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.SuperApps;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZeroRateAppActivity extends DrawerActivity implements
		CheckBoxListView {
	private ZeroRateAppFragment zeroRateFragment;
	/**
	 * Rule and checkbox waiting on the reset dialog; set by bindCheckBox and read when that dialog
	 * is dismissed.
	 */
	private ZeroRatedAppRule pendingRule;
	private CheckBox pendingCheckBox;
	/**
	 * Entries indexed by list position; bindCheckBox looks rows up by this index.
	 */
	private List<AppRuleEntry> appRules;
	private PlanConfig planConfig;

	public ZeroRateAppActivity() {
		super(R.string.SetZeroRatedApps, true, false,
				R.layout.phone_layout_standard, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		zeroRateFragment = new ZeroRateAppFragment();
		addFragment(zeroRateFragment);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation so the screen slides out toward the bottom.
		overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.startPage(ZeroRateAppActivity.this,
				Screen.AdditionalOptionSetZeroRatedApp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.endPage(ZeroRateAppActivity.this,
				Screen.AdditionalOptionSetZeroRatedApp);
	}

	@Override
	protected final boolean shouldRefreshOnUsageUpdate() {
		return false;
	}

	@Override
	protected final void reloadUsage() {
		// When the engine is not bound the list is left as it is, but loading is still cleared and
		// a refresh requested.
		if (isEngineBound()) {
            final List<AppVersion> installedApps = syncFetchAllAppVersions();
			final List<AppRuleEntry> appRules = new ArrayList<AppRuleEntry>();
            // Sorts the fetched list in place by AppVersion's natural ordering, which fixes the
            // row order and so the indexes.
            Collections.sort(installedApps);
            for (AppVersion app : installedApps) {
				// Super apps are excluded by uid and never get a row.
				if (!SuperApps.isSuperApp(app.getApp().getUid())) {
					AppRuleEntry entry = new AppRuleEntry();
					entry.appVersion = app;
					// A null rule means not zero rated; applyRules fills it in from the stored
					// rules.
					entry.rule = null;
					appRules.add(entry);
				}
			}
			this.appRules = appRules;
			applyRules(syncFetchZeroRatedAppRulesForPlanConfig(getPlanConfig()));
		}
		setUsageLoading(false);
		refreshIfIdle();
	}

	@Override
	protected final void updateTotals() {
		ZeroRateAppFragment fragment = this.zeroRateFragment;
		// Entries come from the fragment's host, and a fresh adapter and click listener are
		// attached on every call.
		List<AppRuleEntry> entries = fragment.appSelectionHost.getAppRuleEntries();
		fragment.appAdapter = new AppCheckboxAdapter(fragment.getActivity(), entries);
		fragment.appList.setAdapter(fragment.appAdapter);
		fragment.appAdapter.notifyDataSetChanged();
		fragment.appList.setOnItemClickListener(new AppItemClickListener(fragment));
		fragment.appList.setVisibility(View.VISIBLE);
	}

	@Override
	public final void addDialogListener(BaseDialogFragment fragment) {
		super.addDialogListener(fragment);
		// Clears any pending row when the reset dialog's listener is added.
		if (fragment.getDialogType() == DialogType.ResetZeroRatedAppsDialog) {
			pendingCheckBox = null;
			pendingRule = null;
		}
	}

	@Override
	public final void notifyDialogDismissed(BaseDialogFragment fragment) {
		super.notifyDialogDismissed(fragment);
		if (fragment.getDialogType() == DialogType.ResetZeroRatedAppsDialog) {
			// Dismissing the reset dialog saves the pending rule as unchecked.
			saveRule(pendingRule, false, pendingCheckBox);
		}
	}

	@Override
	public final List<AppRuleEntry> getAppRuleEntries() {
		return appRules;
	}

	@Override
	public final void bindCheckBox(int appRuleIndex, CheckBox checkBox) {
		AppRuleEntry entry = appRules.get(appRuleIndex);
		ZeroRatedAppRule rule = entry.rule;
		// No stored rule: a new rule for this app and plan is saved as checked; an existing rule
		// instead goes through the reset dialog.
		if (rule == null) {
			rule = new ZeroRatedAppRule();
			rule.setApp(entry.appVersion.getApp());
			rule.setPlanConfig(getPlanConfig());
			saveRule(rule, true, checkBox);
		} else {
			pendingRule = rule;
			pendingCheckBox = checkBox;
			showSingleDialogOfType(DialogType.ResetZeroRatedAppsDialog);
		}
	}

	/**
	 * Returns the plan config for the plan mode type passed in the intent,
	 * fetching it on first use.
	 * 
	 * @return the plan config.
	 */
	private PlanConfig getPlanConfig() {
        // Fetched once and cached; the first plan returned for the intent's plan mode type is
        // used.
        if (planConfig == null) {
			final PlanModeTypeEnum planModeType = getIntent().getExtras()
					.getParcelable("ARG_PLAN_MODE_TYPE");
			planConfig = syncFetchPlanByType(planModeType).get(0);
		}
		return planConfig;
	}

	/**
	 * Attaches each rule to the entry of its app.
	 * 
	 * @param rules
	 *            the zero rated app rules of the plan.
	 */
	private void applyRules(List<ZeroRatedAppRule> rules) {
		// Keyed by app id; if two rules share an app id the later one wins, and apps without a
		// rule get null.
		SparseArray<ZeroRatedAppRule> array = new SparseArray<ZeroRatedAppRule>();
		for (ZeroRatedAppRule rule : rules) {
			array.put(rule.getApp().getId(), rule);
		}
		for (AppRuleEntry appRule : appRules) {
			appRule.rule = array.get(appRule.appVersion.getApp().getId());
		}
	}

	private void saveRule(ZeroRatedAppRule rule, boolean checked,
			CheckBox checkBox) {
		// The checkbox shows the requested state at once; entries are reloaded from storage only
		// when the save reports success.
		checkBox.setChecked(checked);
		if (syncCreateOrUpdateZeroRatedAppRule(rule, checked)) {
			applyRules(syncFetchZeroRatedAppRulesForPlanConfig(getPlanConfig()));
		}
	}
}
