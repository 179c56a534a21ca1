package com.velnovel.android.da.client.common.interfaces;

import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;

/**
 * Host of the alarm rows; it saves an edited alert rule.
 */
public interface AlarmRuleDelegate {
    void updateAlertRule(IAlertRule rule);
}
