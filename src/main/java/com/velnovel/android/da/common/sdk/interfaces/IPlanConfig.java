package com.velnovel.android.da.common.sdk.interfaces;

import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;

import java.util.Date;

/**
 * Plan settings read and changed across the SDK; alert rules reach one through
 * IAlertRule.getPlanConfig. Group, shared flag, expiration date and period duration have no setter
 * in this contract, so callers can only read them through it.
 */
public interface IPlanConfig {

    int getId();

    void setId(int id);

    /**
     * The subscriber for this plan config.
     * @return
     */
    MobileSubscriber getSubscriber();

    void setSubscriber(MobileSubscriber subscriber);

    /**
     * The group associated to this plan config.
     * @return
     */
    IGroup getGroup();

    IntervalTypeEnum getIntervalType();

    void setIntervalType(IntervalTypeEnum value);

    int getIntervalCount();

    void setIntervalCount(int value);

    /**
     * Flag indicating whether or not this plan config is configured.
     * @return
     */
    boolean getIsConfigured();

    void setIsConfigured(boolean value);

    /**
     * The start date for this plan config.
     * @return
     */
    Date getStartDate();

    void setStartDate(Date value);

    /**
     * The cost of this plan config.
     * @return
     */
    float getCost();

    void setCost(float value);

    /**
     * The maximum data usage of this plan config.
     * @return
     */
    long getUsageLimit();

    /**
     * The data limit is a long while the voice and text limits are int, so only the data limit can
     * go past 2,147,483,647.
     */
    void setUsageLimit(long value);

    /**
     * The maximum voice usage of this plan config.
     * @return
     */
    int getVoiceLimit();

    void setVoiceLimit(int value);

    /**
     * The maximum text message usage of this plan config.
     * @return
     */
    int getTextLimit();

    void setTextLimit(int value);

    /**
     * The usage limit adjustment.
     * @return
     */
    long getUsageLimitAdjustment();

    void setUsageLimitAdjustment(long value);

    /**
     * The date of the usage limit adjustment.
     * @return
     */
    Date getUsageLimitAdjustmentDate();

    void setUsageLimitAdjustmentDate(Date value);

    /**
     * The usage category of this plan config.
     * @return
     */
    UsageCategoryEnum getUsageCategory();

    void setUsageCategory(UsageCategoryEnum usageCategory);

    /**
     * The current mode of the plan.
     * @return
     */
    PlanModeTypeEnum getPlanModeType();

    void setPlanModeType(PlanModeTypeEnum value);

    /**
     * Flag indicating whether or not this plan config is recurring.
     * @return
     */
    boolean getIsRecurring();

    void setIsRecurring(boolean recurring);

    /**
     * Flag indicating whether or not this plan's usage credits roll over.
     * @return
     */
    boolean getIsRollover();

    void setIsRollover(boolean rollover);

    /**
     * Flag indicating whether or not this plan configuration is related to roaming data usage.
     * @return
     */
    boolean getIsRoaming();

    void setIsRoaming(boolean roaming);

    /**
     * Flag indicating whether or not this plan configuration is shared.
     * @return
     */
    boolean getIsShared();

    /**
     * The expiration date for this plan config.
     * @return
     */
    Date getExpirationDate();

    /**
     * The duration of this plan config.
     * @return
     */
    long getPlanPeriodDuration();

    /**
     * Gets a copy of the plan config.
     * @return
     */
    IPlanConfig copy();

    /**
     * Checks if this plan config is currently active.
     * @return true, if the plan config is active, otherwise false.
     */
    boolean isActive();

    /**
     * Checks if this plan config is active at the specified time.
     * @param date
     * @return true, if the plan config should be considered for the target date, otherwise false.
     */
    boolean isActiveAtTime(Date date);

    /**
     * Determines if the provided plan config is equivalent in billing period to this plan config.
     * @param other
     * @return
     */
    boolean isBillingPeriodEquivalentTo(IPlanConfig other);

    /**
     * Determines if the provided plan config is equivalent to this plan config.
     * @param other
     * @return
     */
    boolean isStateEqual(IPlanConfig other);

    /**
     * Clamps the provided date to the period of this plan config.
     * @param date
     * @param boundary
     * @param isClampStart
     * @return
     */
    Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundary, boolean isClampStart);

    /**
     * Clamps the provided date to the period of this plan config.
     * @param date
     * @param boundary
     * @return
     */
    Date clampToPeriodBoundary(Date date, BoundaryTypeEnum boundary);

    /**
     * Calculates the plan adjustment value at the specified time.
     * @param date
     * @return
     */
    long getPlanAdjustmentValueAtTime(Date date);
}
