/*
 * Hosts the custom alarm settings for one plan type: mobile, roaming or Wi-Fi. onCreate reads the
 * type and shared flag from saved state or the launching intent and attaches an AlarmsFragment,
 * and onPostCreate sets the action bar title for that type. reloadUsage fetches the plan's lower,
 * upper and daily alert rules, caches them and hands them to the fragment. When the fragment
 * reports an edited rule through updateAlertRule, the rule is saved through the shared-plan or
 * single-plan path, a per-rule preference is written, and the global alerts flag is recomputed
 * from the cached rules, so reloadUsage must have run first.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.PlanData;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.AlarmsFragment;
import com.velnovel.android.da.client.common.interfaces.AlarmRuleDelegate;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Util;

import java.util.List;

/** Class representing the custom alarms view */
public class AlarmsActivity extends DrawerActivity implements AlarmRuleDelegate
{

    /** The plan type for this activity */
    private PlanModeTypeEnum planType;

    /**
     * The shared state for this activity.
     */
    private boolean shared;

    /** The Alerts Fragment associated with this activity */
    private AlarmsFragment alarmsFragment;

    /** The lower, upper and daily rules for this activity */
    private IAlertRule lowerPlanRule, upperPlanRule, dailyRule;

    /**
     * Resources cached in onCreate for the title lookups in onPostCreate.
     */
    private Resources resources2;

    /** Constructor */
    public AlarmsActivity()
    {
        super(R.string.PlansAndAlarms_Mobile_Header_CustomAlarms, true, false, R.layout.phone_layout_empty, false);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Turns off the date header, legend, plan selector, progress bar and app-usage section,
        // none of which this screen uses.
        dateHeaderEnabled = false;
        legendEnabled = false;
        planSelectorEnabled = false;
        hasProgressBar = false;
        isPlanListLoaded = false;
        showAppUsage = false;

        resources2 = getResources();

        // With no saved state the intent extras supply PlanType and Shared; with neither, the
        // screen falls back to a non-shared mobile plan.
        if (savedInstanceState == null)
        {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null)
        {
            // Retrieve the plan type
            planType = (PlanModeTypeEnum) savedInstanceState.get("PlanType");

            // Retrieve shared state
            shared = savedInstanceState.getBoolean("Shared");
        }
        else
        {
            planType = PlanModeTypeEnum.Mobile;
            shared = false;
        }

        alarmsFragment = new AlarmsFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, alarmsFragment)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Any plan type other than these three leaves the title unchanged.
        switch (planType)
        {
            case Mobile:
                getSupportActionBar().setTitle(resources2.getString(R.string.PlansAndAlarms_MobileAlarms));
                break;
            case Roaming:
                getSupportActionBar().setTitle(resources2.getString(R.string.PlansAndAlarms_RoamingAlarms));
                break;
            case Wifi:
                getSupportActionBar().setTitle(resources2.getString(R.string.PlansAndAlarms_WiFiAlarms));
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the plan type so onCreate can restore it after recreation.
        outState.putParcelable("PlanType", planType);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.CustomAlarms);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.CustomAlarms);
    }

    @Override
    protected final void reloadUsage()
    {
        // Without a bound engine nothing is fetched, but the loading state is still cleared at the
        // end.
        if (isEngineBound())
        {
            IPlanConfig planConfig;

            // Only mobile supports shared plans
            if ((planType == PlanModeTypeEnum.Mobile) && syncGetIsSharedPlanActive())
            {
                    planConfig = syncFetchSharedPlanConfigForPlanModeType(planType);
            }
            else
            {
                // Otherwise the first plan config of this type is used, so the fetched list must
                // hold at least one entry.
                List<PlanConfig> planConfigs = syncFetchPlanByType(planType);

                planConfig = planConfigs.get(0);
            }

            // Shared and single plans store alert rules separately, so the config's own shared
            // flag, not the branch taken above, picks the fetch method and the cast.
            if (planConfig.getIsShared())
            {
                // Each rule is looked up by the name AlarmTypeEnum derives from this config and
                // the legacy rule type.
                lowerPlanRule = syncFetchSharedPlanAlertRuleForSharedPlanByName((SharedPlanPlanConfig) planConfig,
                        AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER), true);
                upperPlanRule = syncFetchSharedPlanAlertRuleForSharedPlanByName((SharedPlanPlanConfig) planConfig,
                        AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER), true);
                dailyRule = syncFetchSharedPlanAlertRuleForSharedPlanByName((SharedPlanPlanConfig) planConfig,
                        AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.LEGACY_RULE_DAILY), true);
            }
            else
            {
                lowerPlanRule = syncFetchAlertRuleForPlanByName((PlanConfig) planConfig,
                        AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER), true);
                upperPlanRule = syncFetchAlertRuleForPlanByName((PlanConfig) planConfig,
                        AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER), true);
                dailyRule = syncFetchAlertRuleForPlanByName((PlanConfig) planConfig,
                        AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.LEGACY_RULE_DAILY), true);
            }

            // Displays the alert rules
            alarmsFragment.customAlarm1Rule = lowerPlanRule;
            alarmsFragment.customAlarm2Rule = upperPlanRule;
            alarmsFragment.dailyAlarmRule = dailyRule;
            // Rules are paired with rows in order: lower with row 1, upper with row 2 and daily
            // with row 3, each with its matching disable row.
            alarmsFragment.loadAlarmRule(alarmsFragment.customAlarm1Rule, alarmsFragment.customAlarm1Row,
                    alarmsFragment.disableRow1);
            alarmsFragment.loadAlarmRule(alarmsFragment.customAlarm2Rule, alarmsFragment.customAlarm2Row,
                    alarmsFragment.disableRow2);
            alarmsFragment.loadAlarmRule(alarmsFragment.dailyAlarmRule, alarmsFragment.dailyAlarmRow,
                    alarmsFragment.disableRow3);
            // The fragment's root becomes visible only after all three rows are filled.
            alarmsFragment.rootView.setVisibility(View.VISIBLE);

            // Hide the daily alarm for shared plans
            if (alarmsFragment.customAlarm1Rule.getPlanConfig().getIsShared())
            {
                alarmsFragment.dailyAlarmRow.setVisibility(View.GONE);
                alarmsFragment.disableRow3.setVisibility(View.GONE);
            }

            // True only below Lollipop for non-Wi-Fi plans. For example, a mobile plan on API 19
            // gives true, while a Wi-Fi plan or any plan on API 21 gives false.
            boolean overrideAppUsageAlarm = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (planType != PlanModeTypeEnum.Wifi);
            // updateRowVisibility runs only when the flag actually changes, so repeated reloads
            // don't redo it.
            if (alarmsFragment.rowsVisible != overrideAppUsageAlarm)
            {
                alarmsFragment.rowsVisible = overrideAppUsageAlarm;
                alarmsFragment.updateRowVisibility();
            }
        }

        setUsageLoading(false);
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate()
    {
        return false;
    }

    @Override
    protected final PlanData createDataKey()
    {
        // this view does not use the usage data so returning null
        return null;
    }

    @Override
    public final void updateAlertRule(IAlertRule alertRule)
    {
        // The confirmation toast appears only in debug builds; the save below happens in every
        // build.
        if (Util.getIsDebugBuild(getApplicationContext()))
        {
            String message = "Alarm has been removed";

            if (alertRule.getEnabled())
            {
                // The threshold is a byte count, formatted by BinaryUnitType for the message.
                String threshold = BinaryUnitType.byteCountToString(this, alertRule.getThreshold());
                message = String.format("Alarm has been saved with a threshold of %s", threshold);
            }

            // Debug Toast message to let the developer know this is the action when saving
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

        // The rule's own plan config decides the save path, and the rule must be the matching
        // concrete type for the cast.
        if (alertRule.getPlanConfig().getIsShared())
        {
            syncUpdateSharedPlanAlertRuleForSharedPlan((SharedPlanAlertRule) alertRule);
        }
        else
        {
            syncUpdateAlertRuleForPlan((AlertRule) alertRule);
        }

        // The key joins hashed IMSI, plan mode name and rule name with slashes, for example
        // abc/Mobile/<rule name> for a mobile rule.
        String key = String.format("%s/%s/%s", alertRule
                .getPlanConfig().getSubscriber().getHashedIMSI(), alertRule.getPlanConfig().getPlanModeType().name(),
                alertRule.getRuleName());

        // Each save writes "0" under that key, whether the rule was enabled or disabled.
        syncUpdatePreference(key, String.valueOf("0"));

        DataAssistantApplication dataAssistantApplication = DataAssistantApplication.getInstance();

        // When this rule is disabled, check whether any other rule is still enabled
        if (!alertRule.getEnabled())
        {
            // Turning a rule off clears the global alerts flag only when none of the cached lower,
            // upper and daily rules is still enabled; turning one on sets the flag without
            // checking.
            boolean anyEnabled = false;

            // Index 1 checks the lower rule, 2 the upper rule and every later index the daily
            // rule. The loop stops at the first enabled rule, so the result is true if any of the
            // three is enabled.
            for (int i = 1; i <= 9; i++)
            {
                IAlertRule alertRuleCheck;

                if (i == 1)
                {
                    alertRuleCheck = lowerPlanRule;
                }
                else if (i == 2)
                {
                    alertRuleCheck = upperPlanRule;
                }
                else
                {
                    alertRuleCheck = dailyRule;
                }

                if (alertRuleCheck.getEnabled())
                {
                    anyEnabled = true;
                    break;
                }
            }

            // The flag is stored as a global preference and mirrored on the application instance
            // so both hold the same value.
            setGlobalBoolPref("GaAlertsState", anyEnabled);

            dataAssistantApplication.gaAlertsState = anyEnabled;
        }
        else
        {
            setGlobalBoolPref("GaAlertsState", true);

            dataAssistantApplication.gaAlertsState = true;
        }
    }
}
