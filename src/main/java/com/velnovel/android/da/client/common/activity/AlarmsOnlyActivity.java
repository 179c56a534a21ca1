package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanData;
import com.velnovel.android.da.client.common.databuffer.AddItemFragment;
import com.velnovel.android.da.client.common.databuffer.AlertRulesFragment;
import com.velnovel.android.da.client.common.interfaces.AlertRuleHost;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * "My alarms": every alert rule of a plan as a toggle row, with a row that opens the custom
 * alarms screen. The plan is the one of the "PlanType" extra, Mobile by default.
 */
public class AlarmsOnlyActivity extends DrawerActivity implements AlertRuleHost
{
    private PlanModeTypeEnum planType;
    private IPlanConfig planConfig;
    private List<IAlertRule> alertRules = new ArrayList<IAlertRule>();

    private AlertRulesFragment rulesFragment;
    private AddItemFragment addItemFragment;

    public AlarmsOnlyActivity()
    {
        super(R.string.Title_MyAlarms, true, true, R.layout.phone_layout_empty, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dateHeaderEnabled = false;
        legendEnabled = false;
        planSelectorEnabled = false;
        hasProgressBar = false;
        isPlanListLoaded = false;
        showAppUsage = false;

        planType = PlanModeTypeEnum.Mobile;
        if (getIntent().getExtras() != null && getIntent().getExtras().get("PlanType") != null)
        {
            planType = (PlanModeTypeEnum) getIntent().getExtras().get("PlanType");
        }

        rulesFragment = AlertRulesFragment.newInstance();
        addItemFragment = AddItemFragment.create();
        addFragment(rulesFragment);
        addFragment(addItemFragment);
    }

    @Override
    protected final void reloadUsage()
    {
        if (isEngineBound())
        {
            // Only a mobile plan can be shared.
            if (planType == PlanModeTypeEnum.Mobile && syncGetIsSharedPlanActive())
            {
                planConfig = syncFetchSharedPlanConfigForPlanModeType(planType);
            }
            else
            {
                planConfig = syncFetchPlanByType(planType).get(0);
            }

            alertRules.clear();
            if (planConfig.getIsShared())
            {
                alertRules.addAll(syncFetchSharedPlanAlertRulesForSharedPlan((SharedPlanPlanConfig) planConfig));
            }
            else
            {
                alertRules.addAll(syncFetchAlertRulesForPlan((PlanConfig) planConfig));
            }

            rulesFragment.populateRules();
            addItemFragment.refreshAddButton();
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
        // this view does not use the usage data
        return null;
    }

    @Override
    public final List<IAlertRule> getAlertRules()
    {
        return alertRules;
    }

    @Override
    public final PlanModeTypeEnum getPlanMode()
    {
        return planType;
    }

    @Override
    public final boolean isAlertEnabled()
    {
        return Boolean.parseBoolean(syncFetchPreference("alerts_enabled", "true"));
    }

    @Override
    public final void setAlertRuleEnabled(IAlertRule rule, boolean enabled)
    {
        rule.setEnabled(enabled);
        if (rule.getPlanConfig().getIsShared())
        {
            syncUpdateSharedPlanAlertRuleForSharedPlan((SharedPlanAlertRule) rule);
        }
        else
        {
            syncUpdateAlertRuleForPlan((AlertRule) rule);
        }
    }

    /**
     * The add row: custom alarms are set on the alarms screen; the rules here are read again when
     * this screen resumes.
     */
    @Override
    public final void refreshAlerts()
    {
        openAlarms(planType, planConfig != null && planConfig.getIsShared());
    }
}
