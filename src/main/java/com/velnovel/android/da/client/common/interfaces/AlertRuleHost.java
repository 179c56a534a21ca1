package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

import java.util.List;

/**
 * Represents an entity that owns a list of alert rules.
 */
public interface AlertRuleHost {
    /**
     * Returns the alert rules.
     *
     * @return a list of {@link com.velnovel.android.da.common.sdk.interfaces.IAlertRule} objects.
     */
    List<IAlertRule> getAlertRules();

    /**
     * Returns the current plan mode type.
     */
    PlanModeTypeEnum getPlanMode();

    /**
     * Returns true if alert rules are enabled, or false otherwise.
     */
    boolean isAlertEnabled();

    /**
     * Sets the alert in the given rule to be enabled or disabled.
     *
     * @param rule the rule to change
     * @param b    true to enable the rule, false to disable it
     */
    void setAlertRuleEnabled(IAlertRule rule, boolean b);

    /**
     * Forces the alert rules to be refreshed.
     */
    void refreshAlerts();
}
