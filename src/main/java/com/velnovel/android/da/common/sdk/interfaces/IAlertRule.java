package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;

import java.util.Date;

// An alert rule: a usage threshold that is used to trigger a notification when reached.
public interface IAlertRule
{
	/**
     * Gets the id.
     * @return
     */
	public int getId();
	
	/**
     * Sets the id.
     * @param id
     */
	public void setId(int id);
	
	/**
     * Gets the rulename.
     * @return
     */
	public String getRuleName();
	
	/**
     * Sets the rulename.
     * @param ruleName
     */
	public void setRuleName(String ruleName);
	
	/**
     * Gets the key.
     * @return
     */
	public String getKey();
	
	/**
     * Gets the ruleType.
     * @return
     */
	public RuleTypeEnum getRuleType();
	
	/**
     * Sets the ruleType.
     * @param ruleType
     */
	public void setRuleType(RuleTypeEnum ruleType);
	
	/**
     * The alert rule threshold.
     * @return
     */
	public long getThreshold();
	
	/**
     * The alert rule threshold.
     * @param threshold
     */
	public void setThreshold(long threshold);
	
	/**
     * The interval.
     * @return
     */
	public int getInterval();
	
	/**
     * The interval.
     * @param interval
     */
	public void setInterval(int interval);
	
	/**
     * The intervalType.
     * @return
     */
	public IntervalTypeEnum getIntervalType();
	
	/**
     * The intervalType.
     * @param intervalType
     */
	public void setIntervalType(IntervalTypeEnum intervalType);
	
	/**
     * The associated plan config.
     * @return
     */
	public IPlanConfig getPlanConfig();
	
	/**
     * The associated plan config.
     * @param planConfig
     */
	public void setPlanConfig(IPlanConfig planConfig);
	
	/**
     * The disable data setting (boolean).
     * @return
     */
	public boolean getDisableData();
	
	/**
     * The disable data setting (boolean).
     * @param disableData
     */
	public void setDisableData(boolean disableData);
	
	/**
     * The enabled setting (boolean)
     * @return
     */
	public boolean getEnabled();
	
	/**
     * The enabled setting (boolean)
     * @param enabled
     */
	public void setEnabled(boolean enabled);
	
	/**
     * The isAlignedToPlan setting (boolean)
     * Indicates if this rule is aligned with the plan period.
     * @return
     */
	public boolean getIsAlignedToPlan();
	
	/**
     * The isAlignedToPlan setting (boolean)
     * Indicates if this rule is aligned with the plan period.
     * @param isAlignedToPlan
     */
	public void setIsAlignedToPlan(boolean isAlignedToPlan);
	
	/**
     * Gets the alert rule threshold as a byte count value, instead of MB, GB, etc.
     * @return
     */
	public long getThresholdAsByteCount();
	
	/**
     * Clamps the provided date to the period of this alert rule.
     * @param date
     * @param boundary
     * @return
     */
	public Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundary);
	
	/**
     * This method checks if this alert rule is active at the specified time.
     * @param date
     * @return
     */
	public boolean isActiveAtTime(Date date);
	
	/**
     * Gets the associated plan's adjustment value at the specified time.
     * @param date
     * @return
     */
	public long getAssociatedPlanAdjustmentValueAtTime(Date date);
}
