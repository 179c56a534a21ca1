package com.velnovel.android.da.service.engine.manager.alarm;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.ForecastUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IExternalSharedPlanManager;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;

import java.util.Arrays;
import java.util.Date;

/**
 * Keeps a plan's automatic alert rules in step with its settings. A rule whose id is 0 has not
 * been stored yet; a budget or limit of -1 means unlimited, and the rule is then deleted instead
 * of saved.
 */
public final class AlertRuleManager {

    private AlarmController alertManager;

    IExternalSharedPlanManager sharedPlanManager;

    IPersistentStore persistentStore;

    /**
     * Keep track of the last time we updated the daily alert rule, so we can guarantee that
     * it stays in sync with the date
     */
    private Date lastDailyDate;

    private IEngine engine;

    AlertRuleManager(AlarmController AlarmController, IExternalSharedPlanManager iExternalSharedPlanManager,
                     IPersistentStore persistentStore, IEngine engine) {
        this.alertManager = AlarmController;
        this.sharedPlanManager = iExternalSharedPlanManager;
        this.persistentStore = persistentStore;
        // Starting at the epoch makes the first updateDailyAlertRule call rebuild the daily rule,
        // since the current date is never the same day.
        this.lastDailyDate = new Date(0);
        this.engine = engine;
    }

    /**
     * Creates or updates the automatic alert rules of a plan. Wi-Fi plans get none.
     */
    public void createOrUpdateAutomaticAlertRules(IPlanConfig planConfig, boolean forceUpdate) {
        new StringBuilder("createOrUpdateAllAutomaticAlertRulesForPlanConfig for planConfig: ").append(planConfig);

        boolean removeSummaryCycleAlert = false;
        // Set when no automatic alert rules should be handled for this plan
        boolean performReturn = false;

        if (planConfig.getPlanModeType() == PlanModeTypeEnum.Wifi) {
            performReturn = true;
        }

        if (!performReturn) {
            // Should auto-enable an alert if one doesn't exist already
            boolean shouldAutoEnableAlert = true;

            Date now = new Date();
            String autoEnableAlertString = persistentStore.fetchPersistentContextAsString(
                    "automatic_alerts_enabled", "-1");
            // The stored value is a one-shot flag: "0" turns auto-enabling off for this pass, and
            // any other value except "-1" turns it on.
            if (!"-1".equals(autoEnableAlertString)) {
                // A stored value of "0" disables auto-enabling of new automatic alerts. The stored
                // value is reset to -1 once it has been read.
                shouldAutoEnableAlert = !"0".equals(autoEnableAlertString);

                persistentStore.updatePersistentContext("automatic_alerts_enabled",
                        "-1");
            }

            // ########### Constant usage (anytime rule) ################
            String name = AlarmTypeEnum.getAlarmName(planConfig, AlarmTypeEnum.AUTOMATIC_RULE_PLAN);
            IAlertRule anytimeRule = getOrCreateAlertRule(planConfig, name);
            // The threshold is the full usage limit; an unlimited plan deletes this rule instead.
            if ((anytimeRule.getId() == 0 || !forceUpdate)
                    && !removeRuleIfUnlimited(anytimeRule, planConfig.getUsageLimit())) {
                anytimeRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                anytimeRule.setRuleName(name);
                anytimeRule.setPlanConfig(planConfig);
                anytimeRule.setIntervalType(planConfig.getIntervalType());
                anytimeRule.setInterval(planConfig.getIntervalCount());
                anytimeRule.setIsAlignedToPlan(true);
                // Only new rules get an enabled state, so a user's earlier on or off choice
                // survives later updates.
                if (anytimeRule.getId() == 0) {
                    anytimeRule.setEnabled(shouldAutoEnableAlert);
                }
                anytimeRule.setThreshold(planConfig.getUsageLimit());
                saveAlertRule(anytimeRule, planConfig.getIsShared());
            }

            // ########### 90% usage alert ################
            name = AlarmTypeEnum.getAlarmName(planConfig,
                    AlarmTypeEnum.AUTOMATIC_RULE_PLAN_THRESHOLD);
            anytimeRule = getOrCreateAlertRule(planConfig, name);
            if ((anytimeRule.getId() == 0 || !forceUpdate)
                    && !removeRuleIfUnlimited(anytimeRule, planConfig.getUsageLimit())) {
                anytimeRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                anytimeRule.setRuleName(name);
                anytimeRule.setPlanConfig(planConfig);
                anytimeRule.setIntervalType(planConfig.getIntervalType());
                anytimeRule.setInterval(planConfig.getIntervalCount());
                anytimeRule.setIsAlignedToPlan(true);
                // The product is computed in float, so it is approximate: a limit of 1,000,000,000
                // gives about 900,000,000.
                anytimeRule.setThreshold((long) (planConfig.getUsageLimit() * 0.9f));
                if (anytimeRule.getId() == 0) {
                    anytimeRule.setEnabled(shouldAutoEnableAlert);
                }
                saveAlertRule(anytimeRule, planConfig.getIsShared());
            }

            // The daily, forecast and lots-of-data rules are kept only for plans that are not
            // shared.
            if (!planConfig.getIsShared()) {
                // ########### Remaining allowance per day ################
                createOrUpdateDailyAlertRule(planConfig, now, shouldAutoEnableAlert, forceUpdate);

                // ########### Remaining allowance per billing cycle ################
                name = AlarmTypeEnum.getAlarmName(planConfig,
                        AlarmTypeEnum.AUTOMATIC_RULE_PLAN_FORECAST);
                anytimeRule = getOrCreateAlertRule(planConfig, name);
                // The remaining allowance is fetched before the unlimited check because it, not
                // the raw limit, decides whether this rule is removed.
                if (anytimeRule.getId() == 0 || !forceUpdate) {
                    long remainingAllowance = getRemainingAllowance(planConfig, now);
                    if (!removeRuleIfUnlimited(anytimeRule, remainingAllowance)) {
                        anytimeRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                        anytimeRule.setRuleName(name);
                        anytimeRule.setPlanConfig(planConfig);
                        anytimeRule.setIntervalType(planConfig.getIntervalType());
                        anytimeRule.setInterval(planConfig.getIntervalCount());
                        anytimeRule.setIsAlignedToPlan(true);
                        if (anytimeRule.getId() == 0) {
                            anytimeRule.setEnabled(shouldAutoEnableAlert);
                        }
                        // Add the remaining allowance at this time to the remaining allowance for
                        // the plan
                        anytimeRule.setThreshold(remainingAllowance
                                + planConfig.getPlanAdjustmentValueAtTime(now));
                        saveAlertRule(anytimeRule, planConfig.getIsShared());
                    }
                }

                // A plan that renews every single day gets no lots-of-data rule, and any stored
                // one is deleted.
                if (!isDailyRecurring(planConfig)) {
                    // ########### (if plan is not daily) LOTS OF DATA ################
                    name = AlarmTypeEnum.getAlarmName(planConfig,
                            AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);
                    anytimeRule = getOrCreateAlertRule(planConfig, name);
                    if ((anytimeRule.getId() == 0 || !forceUpdate)
                            && !removeRuleIfUnlimited(anytimeRule, planConfig.getUsageLimit())) {
                        anytimeRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                        anytimeRule.setRuleName(name);
                        anytimeRule.setPlanConfig(planConfig);
                        anytimeRule.setIntervalType(planConfig.getIntervalType());
                        anytimeRule.setInterval(planConfig.getIntervalCount());
                        anytimeRule.setIsAlignedToPlan(true);
                        anytimeRule.setThreshold((long) (planConfig.getUsageLimit() * 0.8f));
                        if (anytimeRule.getId() == 0) {
                            // Unlike the other automatic rules, a new lots-of-data rule always
                            // starts disabled.
                            anytimeRule.setEnabled(false);
                        }
                        saveAlertRule(anytimeRule, planConfig.getIsShared());
                    }
                } else {
                    deleteAutomaticAlertRule(planConfig, AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA);
                }
            }

            if (!isDailyRecurring(planConfig)) {
                // ########### SUMMARY BILLING CYCLE ALERT ################
                name = AlarmTypeEnum.getAlarmName(planConfig,
                        AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY);
                anytimeRule = getOrCreateAlertRule(planConfig, name);
                if (anytimeRule.getId() == 0 || !forceUpdate) {
                    // An unconfigured plan loses its stored summary rule, and the flag stops it
                    // from being rebuilt below.
                    if (planConfig != null && !planConfig.getIsConfigured()) {
                        // Need to delete it
                        if (anytimeRule.getId() != 0) {
                            if (anytimeRule.getPlanConfig().getIsShared()) {
                                persistentStore.deleteSharedPlanAlertRule(
                                        (SharedPlanAlertRule)anytimeRule);
                            } else {
                                persistentStore.deleteAlertRule((AlertRule)anytimeRule);
                            }
                        }
                        // Set flag to not re-create
                        removeSummaryCycleAlert = true;
                    }

                    if (!removeSummaryCycleAlert
                            && !removeRuleIfUnlimited(anytimeRule, planConfig.getUsageLimit())) {
                        // This is a time rule: its threshold is the cycle end in epoch
                        // milliseconds, not a byte count.
                        anytimeRule.setRuleType(RuleTypeEnum.Time);
                        anytimeRule.setRuleName(name);
                        anytimeRule.setPlanConfig(planConfig);
                        anytimeRule.setIntervalType(planConfig.getIntervalType());
                        anytimeRule.setInterval(planConfig.getIntervalCount());
                        anytimeRule.setIsAlignedToPlan(true);
                        anytimeRule.setThreshold(TimeUtils.getCycleEndForPlan(planConfig)
                                .getTime());
                        if (anytimeRule.getId() == 0) {
                            anytimeRule.setEnabled(shouldAutoEnableAlert);
                        }
                        saveAlertRule(anytimeRule, planConfig.getIsShared());
                    }
                }
            } else {
                deleteAutomaticAlertRule(planConfig,
                        AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY);
            }

        }
    }

    /**
     * Returns the predicted plan usage at the very end of the plan's current time period, based on
     * recent usage.
     */
    public long getForecastUsage(IPlanConfig planConfig) {
        Date now = new Date();

        // Find the end of today
        Date endOfDay = TimeUtils.clampDateToEndOfDay(now);

        // Determine our averaging window start date.
        Date earliestUsageDate;
        if (!planConfig.getIsShared()) {

            // If this isn't a shared plan, fetch the earliest usage record for the plan
            earliestUsageDate = persistentStore.fetchEarliestUsageDate(Arrays.asList((PlanConfig) planConfig),
                    UsageCategoryEnum.Data, false);

        } else {
            // Fetch the start date of the shared plan
            earliestUsageDate = planConfig.getStartDate();
        }
        Date averagingWindowStartDate = ForecastUtil.getAveragingWindowStartDate(planConfig, now,
                earliestUsageDate);

        new StringBuilder("now: ").append(now).append(". earliestUsageDate: ")
                .append(earliestUsageDate).append(". averagingWindowStartDate: ")
                .append(averagingWindowStartDate);

        long totalUsageForAveragingWindow = getTotalUsage(planConfig,
                averagingWindowStartDate.getTime(), endOfDay.getTime());

        // Fetch the usage for the current plan period
        Date dayStart = planConfig
                .clampToPeriodBoundary(now, BoundaryTypeEnum.StartBoundary);
        Date dayEnd = planConfig
                .clampToPeriodBoundary(now, BoundaryTypeEnum.EndBoundary);

        long todayUsage = getTotalUsage(planConfig, dayStart.getTime(), dayEnd.getTime());

        return ForecastUtil.getForecastUsageWithoutAdjustment(planConfig, now,
                averagingWindowStartDate, todayUsage, totalUsageForAveragingWindow);
    }

    /**
     * Does nothing if the daily rule was already rebuilt on the current calendar day. Shared plans
     * never get a daily rule.
     */
    public void updateDailyAlertRule(IPlanConfig planConfig) {
        Date now = new Date();
        // Once a day (when we pass midnight), we want to update the daily budget alert for each
        // plan so that we are consistent with the date
        if (!TimeUtils.isSameDay(now, lastDailyDate)) {
            if (!planConfig.getIsShared()) {
                createOrUpdateDailyAlertRule(planConfig, now, true, false);
            }
        }
    }

    /**
     * If the rule is the billing cycle summary rule, set its threshold to the cycle end time, or
     * to 0 once the cycle of a non-recurring plan has ended, and save it.
     */
    public void updateBillingCycleAlertRule(IAlertRule ruleAlert) {
        AlarmTypeEnum alarmType = AlarmTypeEnum.fromAlarmName(ruleAlert.getRuleName());
        if (alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY) {
            IPlanConfig planConfig = ruleAlert.getPlanConfig();
            long endOfCycle = TimeUtils.getCycleEndForPlan(planConfig).getTime();
            long now = System.currentTimeMillis();
            // A recurring plan always gets the current cycle end. A non-recurring plan past its
            // end gets threshold 0.
            if (planConfig.getIsRecurring() || now <= endOfCycle) {
                ruleAlert.setThreshold(endOfCycle);
            } else {
                ruleAlert.setThreshold(0L);
            }
            saveAlertRule(ruleAlert, planConfig.getIsShared());
        }
    }

    /**
     * Create or update the "remaining allowance per day" alert
     */
    private void createOrUpdateDailyAlertRule(IPlanConfig planConfig, Date now,
            boolean shouldAutoEnableAlert, boolean forceUpdate) {
        String name = AlarmTypeEnum.getAlarmName(planConfig,
                AlarmTypeEnum.AUTOMATIC_RULE_DAILY);
        IAlertRule anytimeRule = getOrCreateAlertRule(planConfig, name);
        // With forceUpdate set, an existing daily rule is kept, and lastDailyDate is not moved
        // either.
        if (anytimeRule.getId() == 0 || !forceUpdate) {
            // Fetch the start of today boundary
            Date todayStart = TimeUtils.clampDateToIntervalBoundary(now, IntervalTypeEnum.Daily,
                    1, null, BoundaryTypeEnum.StartBoundary);

            Date firstDayOfCycle = planConfig.clampToPeriodBoundary(now,
                    BoundaryTypeEnum.StartBoundary);

            // Compute the rollover adjustment and apply it
            long adjustment = DataRolloverUtil.getAdjustment(planConfig,
                    engine.getHostingService()
                            .getRolloverSource());
            long remainingAllowance = getRemainingAllowance(planConfig, now)
                    + adjustment;

            long newUsage = 0;
            // Usage up to today in this period
            if (remainingAllowance != -1) {
                // Usage counts up to the start of today only, so today's own usage does not shrink
                // today's budget.
                newUsage = getTotalUsage(planConfig, firstDayOfCycle
                        .getTime(), todayStart.getTime());
                // There must not be a negative budget
                remainingAllowance = Math.max(0, remainingAllowance - newUsage);
            }

            long dailyBudget = ForecastUtil.getDailyBudget(planConfig, now, remainingAllowance);

            if (!removeRuleIfUnlimited(anytimeRule, dailyBudget)) {
                anytimeRule.setRuleType(RuleTypeEnum.AbsoluteThreshold);
                anytimeRule.setRuleName(name);
                anytimeRule.setPlanConfig(planConfig);
                // Unlike the plan-aligned rules, this rule rolls over at each local midnight,
                // whatever the plan's cycle.
                anytimeRule.setIntervalType(IntervalTypeEnum.Daily);
                // Roll over once per day
                anytimeRule.setInterval(1);
                // Do not align to plan for this one
                anytimeRule.setIsAlignedToPlan(false);
                if (anytimeRule.getId() == 0) {
                    anytimeRule.setEnabled(shouldAutoEnableAlert);
                }
                anytimeRule.setThreshold(dailyBudget);

                saveAlertRule(anytimeRule, planConfig.getIsShared());
            }

            // Store the date in memory so we can update the alarm once a day
            lastDailyDate = now;
        }
    }

    /**
     * Delete an automatic alert rule based on its alarm type
     */
    private void deleteAutomaticAlertRule(IPlanConfig planConfig, AlarmTypeEnum alarmType) {
        // Looking the rule up by name returns a new unsaved rule when none exists. That rule has
        // id 0, so nothing is deleted.
        IAlertRule rule = getOrCreateAlertRule(planConfig,
                AlarmTypeEnum.getAlarmName(planConfig, alarmType));
        if (rule.getId() != 0) {
            if (!planConfig.getIsShared()) {
                persistentStore.deleteAlertRule((AlertRule)rule);
            } else {
                persistentStore.deleteSharedPlanAlertRule((SharedPlanAlertRule)rule);
            }
        }
    }

    /**
     * Returns -1 for an unlimited plan. Otherwise the limit minus the adjustment, never below 0:
     * limit 5000 with adjustment 1200 gives 3800, and with adjustment 6000 gives 0. A shared plan
     * instead uses this device's own limit.
     */
    private long getRemainingAllowance(IPlanConfig planConfig, Date date) {
        long remainingAllowance = -1;
        long usageLimit = planConfig.getUsageLimit();
        if (usageLimit != -1) {
            // Remaining allowance after the plan adjustment
            remainingAllowance = Math.max(0,
                    usageLimit - planConfig.getPlanAdjustmentValueAtTime(date));

            // If we have a shared plan, use the usage limit of this device instead of the
            // remaining allowance for the plan
            if (planConfig.getIsShared()) {
                SharedPlanDevice device = sharedPlanManager.fetchSharedPlanDevice();

                remainingAllowance = sharedPlanManager.getUsageLimitForDevice(device);
            }
        }
        return remainingAllowance;
    }

    /**
     * Fetches the total usage amount for a plan for a particular date range
     *
     * @param planConfig the PlanConfig to calculate usage across
     * @param startDate the start date of the period to sum usage for
     * @param endDate the end date of the period to sum usage for
     */
    final long getTotalUsage(IPlanConfig planConfig, long startDate, long endDate) {
        long totalForDay;

        // If this is a shared plan, fetch the device profile usage
        if (planConfig.getIsShared()) {
            SharedPlanDevice device = sharedPlanManager.fetchSharedPlanDevice();

            totalForDay = persistentStore.fetchTotalSharedPlanUsageForDevice(startDate, endDate,
                    device);
        } else {
            totalForDay = persistentStore.fetchTotalUsage(startDate, endDate, Arrays.asList(
                    (PlanConfig) planConfig), UsageFilterEnum.NonZeroRatedOnly, UsageCategoryEnum.Data);
        }
        return totalForDay;
    }

    /**
     * Gets or creates an alert rule based on whether the PlanConfig is a shared plan
     *
     * @param name the name of the alert rule
     */
    private IAlertRule getOrCreateAlertRule(IPlanConfig planConfig, String name) {
        IAlertRule rule;
        if (planConfig.getIsShared()) {
            rule = persistentStore.fetchSharedPlanAlertRuleForSharedPlanConfigByName(
                    (SharedPlanPlanConfig)planConfig, name);
            if (rule == null) {
                rule = new SharedPlanAlertRule();
            }
        } else {
            rule = persistentStore.fetchAlertRuleForPlanConfigByName((PlanConfig)planConfig, name);
            if (rule == null) {
                rule = new AlertRule();
            }
        }
        return rule;
    }

    /**
     * Saves an alert rule
     */
    private void saveAlertRule(IAlertRule rule, boolean isSharedPlan) {
        if (rule.getId() != 0) {
            if (isSharedPlan) {
                persistentStore.updateSharedPlanAlertRule((SharedPlanAlertRule)rule);
            } else {
                persistentStore.updateAlertRule((AlertRule)rule);
            }
            new StringBuilder("Updated alert rule: ").append(rule);
        } else {
            if (isSharedPlan) {
                persistentStore.createSharedPlanAlertRule((SharedPlanAlertRule)rule);
            } else {
                persistentStore.createAlertRule((AlertRule)rule);
            }
            new StringBuilder("Created alert rule: ").append(rule);
        }
    }

    /**
     * Returns true whenever the budget is -1, even if nothing was stored. Callers then skip
     * setting up the rule.
     */
    private boolean removeRuleIfUnlimited(IAlertRule rule, long budget) {
        if (budget == -1) {
            if (rule.getId() != 0) {
                if (rule.getPlanConfig().getIsShared()) {
                    persistentStore.deleteSharedPlanAlertRule((SharedPlanAlertRule)rule);
                } else {
                    persistentStore.deleteAlertRule((AlertRule)rule);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * @param planConfig
     * @return true if the plan is recurring on a daily interval
     */
    private static boolean isDailyRecurring(IPlanConfig planConfig) {
        return planConfig.getIntervalType() == IntervalTypeEnum.Daily &&
                planConfig.getIntervalCount() == 1 &&
                planConfig.getIsRecurring();
    }
}
