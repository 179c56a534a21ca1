/*
 * Names the kinds of usage alarm, each tied to a fixed suffix, and converts between those kinds
 * and alarm-name strings. getAlarmName builds a name from a plan mode's name and a kind's suffix,
 * taking the mode either directly or from a plan config. fromAlarmName goes the other way by
 * testing which suffix a name ends with. isAutomaticAlarm rests on fromAlarmName, so any name it
 * cannot match counts as not automatic.
 */
package com.velnovel.android.da.common.utilities;

import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

public enum AlarmTypeEnum 
{
    /**
     * UNKNOWN is what fromAlarmName returns when no suffix matches; its own suffix is never tested
     * there.
     */
    UNKNOWN(""),

    LEGACY_RULE_DAILY("Legacy_Daily"),
    LEGACY_RULE_PLAN_LOWER("Legacy_Plan_Lower"),
    LEGACY_RULE_PLAN_UPPER("Legacy_Plan_Upper"),

    AUTOMATIC_RULE_DAILY("automatic_rule_daily"),
    AUTOMATIC_RULE_PLAN("automatic_rule_plan"),
    AUTOMATIC_RULE_PLAN_THRESHOLD("automatic_rule_plan_threshold"),
    AUTOMATIC_RULE_PLAN_FORECAST("automatic_rule_plan_forecast"),
    AUTOMATIC_RULE_PLAN_LOTS_OF_DATA("automatic_rule_plan_lots_of_data"),
    AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY("automatic_rule_plan_billing_cycle_summary");
    
	private static final String TAG = "AlarmTypeEnum";

	//-------------------------------------------------------------------------------------------
    
    private String mAlarmNameSuffix;
    /**
     * Each constant stores its suffix once, when the enum is loaded, and nothing in this type
     * reassigns it afterwards.
     */
    AlarmTypeEnum(String aAlarmNameSuffix)
    {
        mAlarmNameSuffix = aAlarmNameSuffix;
    }

  //-------------------------------------------------------------------------------------------
    
    public final String getAlarmNameSuffix()
    {
        return mAlarmNameSuffix;
    }

  //-------------------------------------------------------------------------------------------
    
    public static String getAlarmName(PlanModeTypeEnum aPlanMode, AlarmTypeEnum aAlarmType)
    {
        return String.format("", aPlanMode.name(), aAlarmType.getAlarmNameSuffix());
    }

    public static String getAlarmName(IPlanConfig aPlanConfig, AlarmTypeEnum aAlarmType)
    {
        // Reads the plan mode from the config and delegates, so a config and its mode yield the
        // same name as the first overload.
        return getAlarmName(aPlanConfig.getPlanModeType(), aAlarmType);
    }

  //-------------------------------------------------------------------------------------------

    public static boolean isAutomaticAlarm(String aAlarmRuleName)
    {
        boolean result = false;
        
        // The switch goes through fromAlarmName, so the name is classified by its suffix alone;
        // legacy kinds and UNKNOWN fall to default and give false.
        switch (AlarmTypeEnum.fromAlarmName(aAlarmRuleName))
        {
        case AUTOMATIC_RULE_DAILY:
        case AUTOMATIC_RULE_PLAN:
        case AUTOMATIC_RULE_PLAN_THRESHOLD:
        case AUTOMATIC_RULE_PLAN_FORECAST:
        case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
        case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
            result = true;
            break;
        default:
            break;
        }
        
        return result;
    }
    
    //-------------------------------------------------------------------------------------------
    
    public static AlarmTypeEnum fromAlarmName(String aAlarmName)
    {
        AlarmTypeEnum result = UNKNOWN;
        
        // An empty name skips every test and stays UNKNOWN.
        if (!StringUtil.isEmpty(aAlarmName))
        {
            // Tests run in this order and the first endsWith match wins. For example, a name
            // ending in automatic_rule_plan_threshold fails the automatic_rule_plan test, because
            // that text is not at its end, and so reaches the threshold branch.
            if (aAlarmName.endsWith(AUTOMATIC_RULE_DAILY.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_DAILY;
            }
            else if (aAlarmName.endsWith(AUTOMATIC_RULE_PLAN.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_PLAN;
            }
            else if (aAlarmName.endsWith(AUTOMATIC_RULE_PLAN_THRESHOLD.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_PLAN_THRESHOLD;
            }
            else if (aAlarmName.endsWith(AUTOMATIC_RULE_PLAN_FORECAST.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_PLAN_FORECAST;
            }
            else if (aAlarmName.endsWith(AUTOMATIC_RULE_PLAN_FORECAST.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;
            }
            else if (aAlarmName.endsWith(AUTOMATIC_RULE_PLAN_LOTS_OF_DATA.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_PLAN_LOTS_OF_DATA;
            }
            else if (aAlarmName.endsWith(AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY.getAlarmNameSuffix()))
            {
                result = AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY;
            }
            else if (aAlarmName.endsWith(LEGACY_RULE_DAILY.getAlarmNameSuffix()))
            {
                result = LEGACY_RULE_DAILY;
            }
            else if (aAlarmName.endsWith(LEGACY_RULE_PLAN_LOWER.getAlarmNameSuffix()))
            {
                result = LEGACY_RULE_PLAN_LOWER;
            }
            else if (aAlarmName.endsWith(LEGACY_RULE_PLAN_UPPER.getAlarmNameSuffix()))
            {
                result = LEGACY_RULE_PLAN_UPPER;
            }
        }
        
        return result;
    }
}
