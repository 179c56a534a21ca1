/*
 * Builds the alarms screen's rows, one for each of the delegate's alert rules that gets a label,
 * and shows them in a fixed order. onViewCreated must run before populateRules, because
 * populateRules fills the root layout found there. Each rule is given a display index, and its row
 * is stored in a sparse array under that index. The rows are then added in ascending index order,
 * and clicks go to AlertRuleToggleListener, which flips the checkbox and reports the new state
 * through the delegate.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

/**
 * A fragment which displays the user's alert rules
 */
public final class AlertRulesFragment extends AlarmsBaseFragment {
    /**
     * Creates a new instance of {@link AlertRulesFragment}
     */
    public static AlertRulesFragment newInstance() {
        return new AlertRulesFragment();
    }

    /**
     * Our view in the layout
     */
    private LinearLayout rootLayout;

    /**
     * Maps the display position of each shown alert rule to the view for it,
     * in the order that it should be shown to the user.
     */
    private SparseArray<View> ruleViews = new SparseArray<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView comes from the base fragment; this layout is the container that populateRules
        // clears and refills.
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the appropriate alert rule rows to the UI, based upon the user's alert rules
     */
    public void populateRules() {
        // This global alert switch sets each row's checkbox enabled state, its dimming, and
        // whether it gets a click listener at all.
        final boolean enabled = delegate.isAlertEnabled();

        // Custom rules are shown after the automatic rules, except in Wifi mode
        final int LEGACY_OFFSET = delegate.getPlanMode() == PlanModeTypeEnum.Wifi ? 0 : 6;

        // Clearing the map drops rows from an earlier call, so each call rebuilds the list from
        // the current rules.
        ruleViews.clear();
        int legacyRulesCount = 0;
        for (IAlertRule rule : delegate.getAlertRules()) {
            String label = null;
            String details = null;
            AlarmTypeEnum alarmTypeEnum = AlarmTypeEnum.fromAlarmName(rule.getRuleName());
            int ruleIndex = 0;
            // Alarm types that no case here handles leave label null, so no row is built for them.
            switch (alarmTypeEnum) {
                case LEGACY_RULE_PLAN_LOWER:
                case LEGACY_RULE_PLAN_UPPER:
                case LEGACY_RULE_DAILY: {
                    final long threshold = rule.getThresholdAsByteCount();
                    // A legacy rule with a threshold of zero or less gets no label, so no row is
                    // made for it and it does not use up a legacy slot.
                    if (threshold > 0) {
                        boolean disableData = rule.getDisableData();
                        label = String.format(
                                (alarmTypeEnum == AlarmTypeEnum.LEGACY_RULE_DAILY) ?
                                        resources.getString(R.string.AlarmsScreen_Title_CustomDailyAlert):
                                        resources.getString(R.string.AlarmsScreen_Title_CustomCycleAlert),
                                BinaryUnitType.byteCountToString(context, threshold));
                        // The extra detail line appears only when the rule also disables data;
                        // otherwise the row has no details.
                        details = disableData ? resources.getString(R.string.AlarmsScreen_Title_Custom_DisableData) : null;
                        // Post-increment uses the count before adding one: outside Wifi mode two
                        // legacy rules get indices 6 and 7, after the automatic indices 0 to 5,
                        // while in Wifi mode they get 0 and 1.
                        ruleIndex = LEGACY_OFFSET + legacyRulesCount++;
                    }
                    break;
                }
                case AUTOMATIC_RULE_PLAN:
                    label = resources.getString(R.string.AlarmsScreen_Title_PlanLimitReached);
                    break;
                case AUTOMATIC_RULE_PLAN_THRESHOLD:
                    // The inner format turns 90 into the text "90%", which fills the placeholder
                    // in the resource string.
                    label = String.format(resources.getString(R.string.AlarmsScreen_Title_90PercentOfLimit), String.format("%d%%", 90));
                    ruleIndex = 1;
                    break;
                case AUTOMATIC_RULE_DAILY:
                    label = resources.getString(R.string.AlarmsScreen_Title_DailyBudgetReached);
                    ruleIndex = 2;
                    break;
                case AUTOMATIC_RULE_PLAN_FORECAST:
                    label = resources.getString(R.string.AlarmsScreen_Title_ForecastUsageWarning);
                    ruleIndex = 3;
                    break;
                case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
                    label = resources.getString(R.string.Alarm_Title_LotsOfDataLeft);
                    ruleIndex = 4;
                    break;
                case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
                    label = resources.getString(R.string.AlarmsScreen_Title_BillCycleSummary);
                    ruleIndex = 5;
                    break;
            }
            // A row is built only for rules that received a label above.
            if (!StringUtil.isEmpty(label)) {
                View view = ThemeAttributes.createAlertRow(label, details, inflater);

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.setChecked(rule.getEnabled());
                checkBox.setEnabled(enabled);

                // The rule is kept as the row's tag because the shared toggle listener reads it
                // back from the clicked view.
                view.setTag(rule);

                // Rows stay visible but dimmed to a quarter of full opacity when alerts are off.
                view.setAlpha(enabled ? 1 : 0.25f);
                view.setEnabled(enabled);

                // SparseArray keeps its keys sorted, and a put on an index that is already present
                // replaces that view, so only one row per index is kept.
                ruleViews.put(ruleIndex, view);
            }
        }

        // Old rows are removed first so that repeated calls do not stack duplicate rows.
        rootLayout.removeAllViews();
        for (int i = 0; i < ruleViews.size(); i++) {
            final View view = ruleViews.valueAt(i);
            rootLayout.addView(view);
        }

        // Listeners are cleared on every row first, so when alerts are off the rows ignore clicks.
        for (int i = 0; i < ruleViews.size(); i++)
            ruleViews.valueAt(i).setOnClickListener(null);

        if (enabled) {
            // One listener instance serves all rows, because it reads the rule from the clicked
            // view's tag.
            final AlertRuleToggleListener onClickListener = new AlertRuleToggleListener(this);
            for (int i = 0; i < ruleViews.size(); i++)
                ruleViews.valueAt(i).setOnClickListener(onClickListener);
        }
    }
}
