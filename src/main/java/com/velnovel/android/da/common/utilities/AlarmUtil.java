/*
 * Turns a triggered alarm rule into notification text, and carries older numbered rule names over
 * to the suffix-based names built by AlarmTypeEnum. The title and description methods each
 * classify the triggered alert's rule name with AlarmTypeEnum.fromAlarmName and branch on the
 * kind. The title method picks a string-resource name, resolves it through ResourceUtil and, for
 * one kind, fills in a plan-mode label. The description method fills a caller-supplied format with
 * a byte count and, for one kind, a cycle end. The string constants are resource names, not
 * display text.
 */
package com.velnovel.android.da.common.utilities;

import android.content.Context;

import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;

/**
 * Utility class to provide helper methods for handling Alarm operations
 */
public class AlarmUtil 
{
    /**
     * Each constant is the name of a string resource looked up through ResourceUtil; a SHARED_PLAN
     * variant is chosen when the plan config reports that it is shared.
     */
    private static final String RULETRIGGEREDNOTIFICATION_TITLE_DAILY_MSG_TITLE =
            "RuleTriggeredNotification_Title_Daily";
    
    private static final String SHARED_PLAN_RULETRIGGEREDNOTIFICATION_TITLE_DAILY_MSG_TITLE =
        "RuleTriggeredNotification_Title_Daily_Group";

    private static final String SHARED_PLAN_USAGE_THRESHOLD_EXCEEDED_MSG_TITLE =
            "RuleTriggeredNotification_Title_Plan_Group";
    
    private static final String USAGE_THRESHOLD_EXCEEDED_MSG_TITLE =
            "Notification_UsageThresholdExceeded";
    
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_DAILYBUDGET_MSG_TITLE =
            "AutoTriggeredNotification_Title_DailyBudget";
    
    private static final String SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_DAILYBUDGET_MSG_TITLE =
            "AutoTriggeredNotification_Title_DailyBudget_Group";
    
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_PLANLIMIT_MSG_TITLE =
            "Alarm_Title_PlanLimitExceeded";
    
    private static final String SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_PLANLIMIT_MSG_TITLE =
            "AutoTriggeredNotification_Title_PlanLimit_Group";
    
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_PLANCRITICAL_MSG_TITLE =
            "AutoTriggeredNotification_Title_PlanCritical";
    
    private static final String SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_PLANCRITICAL_MSG_TITLE =
            "AutoTriggeredNotification_Title_PlanCritical_Group";
    
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_FORECASTUSAGE_MSG_TITLE =
            "AutoTriggeredNotification_Title_ForecastUsage";
    
    private static final String SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_FORECASTUSAGE_MSG_TITLE = 
            "AutoTriggeredNotification_Title_ForecastUsage_Group";
    
    /**
     * No shared variant exists for the lots-of-data or bill-cycle-summary titles, so those kinds
     * ignore the shared flag.
     */
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_PLANTYPE_LOTS_OF_DATA_MSG_TITLE =
            "Alarm_Title_LotsOfDataLeft";
    
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_MOBILEBILLCYCLESUMMARY_TITLE =
            "AlarmsScreen_Title_MobileBillCycleSummary";
    
    private static final String AUTOTRIGGEREDNOTIFICATION_TITLE_ROAMINGBILLCYCLESUMMARY_TITLE = 
            "AlarmsScreen_Title_RoamingBillCycleSummary";    
    
    /**
     * Plan-mode labels that are inserted into the lots-of-data title after that title has been
     * resolved.
     */
    private static final String TITLE_WIFI = "Title_Wifi";
    
    private static final String TITLE_MOBILE = "Title_Mobile";
    
    private static final String TITLE_ROAMING = "Title_Roaming";
    
    //-------------------------------------------------------------------------------------------
    
    /**
     * Maps legacy alert types to the new alert names
     * @param aPlanConfig The plan the alarm belongs to
     * @param aOldAlarmName The legacy alarm name
     * @return The new alarm name, or the given name if it is not a legacy one
     */
    public static String convertLegacyAlarmName(PlanConfig aPlanConfig, String aOldAlarmName)
    {
        // A name that matches none of the codes below is returned unchanged, so a name already in
        // the new form passes through; aOldAlarmName must not be null, because equals is called on
        // it.
        String newAlarmName = aOldAlarmName;
        
        // Codes come in pairs that map to the same kind: 1 or 4 give the lower plan rule, 2 or 5
        // the upper one, and 3 or 6 the daily one; for example, 5 is passed to getAlarmName with
        // LEGACY_RULE_PLAN_UPPER and this plan.
        if ((aOldAlarmName.equals("1")) || aOldAlarmName.equals("4"))
        {
            newAlarmName = AlarmTypeEnum.getAlarmName(aPlanConfig, AlarmTypeEnum.LEGACY_RULE_PLAN_LOWER);
        }
        else if ((aOldAlarmName.equals("2")) || aOldAlarmName.equals("5"))
        {
            newAlarmName = AlarmTypeEnum.getAlarmName(aPlanConfig, AlarmTypeEnum.LEGACY_RULE_PLAN_UPPER);
        }
        else if (aOldAlarmName.equals("3") || aOldAlarmName.equals("6"))
        {
            newAlarmName = AlarmTypeEnum.getAlarmName(aPlanConfig, AlarmTypeEnum.LEGACY_RULE_DAILY);
        }
        
        return newAlarmName;
    }
    
    //-------------------------------------------------------------------------------------------
    
    public static boolean deriveAlignmentFromLegacyAlarmName(String aOldRuleName)
    {
        // Agrees with convertLegacyAlarmName: only codes 3 and 6, which become the daily rule, are
        // not aligned to the plan, and every other name, including non-legacy ones, yields true.
        boolean isAlignedToPlan = true;
        
        if (aOldRuleName.equals("3") || aOldRuleName.equals("6"))
        {
            isAlignedToPlan = false;
        }

        return isAlignedToPlan;
    }

    //-------------------------------------------------------------------------------------------
    
    /**
     * Returns the appropriate notification title for the given plan mode, notification type and alignment
     * @param aContext The application context.
     * @param aTriggeredAlert The alert that triggered the status notification.
     * @return A notification title
     */
    public static String getTriggeredAlarmNotificationTitle(Context aContext, ITriggeredAlert aTriggeredAlert)
    {
        IAlertRule rule = aTriggeredAlert.getAlertRule();
        String ruleName = rule.getRuleName();
        IPlanConfig planConfig = rule.getPlanConfig();
        boolean isShared = planConfig.getIsShared();
        
        // The kind comes from the rule name's suffix alone, not from any type stored on the rule.
        AlarmTypeEnum alarmType = AlarmTypeEnum.fromAlarmName(ruleName);
        
        PlanModeTypeEnum planModeType = planConfig.getPlanModeType();
        
        String notifyMessage = "";
        switch (alarmType)
        {
        // For the four automatic kinds that have a shared form, the shared flag alone picks
        // between the two resource names.
        case AUTOMATIC_RULE_PLAN:
            if (isShared == true)
            {
                notifyMessage = SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_PLANLIMIT_MSG_TITLE;
            }
            else
            {
               notifyMessage = AUTOTRIGGEREDNOTIFICATION_TITLE_PLANLIMIT_MSG_TITLE;
            }
            break;
        case AUTOMATIC_RULE_DAILY:
            if (isShared == true)
            {
                notifyMessage = SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_DAILYBUDGET_MSG_TITLE;
            }
            else
            {
                notifyMessage = AUTOTRIGGEREDNOTIFICATION_TITLE_DAILYBUDGET_MSG_TITLE;
            }
            break;
        case AUTOMATIC_RULE_PLAN_FORECAST:
            if (isShared == true)
            {
                notifyMessage = SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_FORECASTUSAGE_MSG_TITLE;
            }
            else
            {
                notifyMessage = AUTOTRIGGEREDNOTIFICATION_TITLE_FORECASTUSAGE_MSG_TITLE;
            }
            break;
        case AUTOMATIC_RULE_PLAN_THRESHOLD:
            if (isShared == true)
            {
                notifyMessage = SHARED_PLAN_AUTOTRIGGEREDNOTIFICATION_TITLE_PLANCRITICAL_MSG_TITLE;
            }
            else
            {
                notifyMessage = AUTOTRIGGEREDNOTIFICATION_TITLE_PLANCRITICAL_MSG_TITLE;
            }
            break;
        // Lots-of-data uses one title whatever the shared flag says; its plan-mode label is added
        // after resolution below.
        case AUTOMATIC_RULE_PLAN_LOTS_OF_DATA:
            {
                notifyMessage = AUTOTRIGGEREDNOTIFICATION_TITLE_PLANTYPE_LOTS_OF_DATA_MSG_TITLE;
                break;
            }
        case AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY:
        {
            // Any plan mode other than Mobile, Wifi included, takes the roaming summary title.
            notifyMessage = planModeType == PlanModeTypeEnum.Mobile ? AUTOTRIGGEREDNOTIFICATION_TITLE_MOBILEBILLCYCLESUMMARY_TITLE:
                                                                      AUTOTRIGGEREDNOTIFICATION_TITLE_ROAMINGBILLCYCLESUMMARY_TITLE;
            break;
        }
        // Legacy kinds and UNKNOWN land here, and the choice rests on the shared flag and on the
        // rule's own alignment flag: an unaligned rule gets the daily title and an aligned one
        // gets the plan-threshold title.
        default:
            if (isShared == true)
            {
                if (rule.getIsAlignedToPlan() == true)
                {
                    notifyMessage = SHARED_PLAN_USAGE_THRESHOLD_EXCEEDED_MSG_TITLE;
                }
                else
                {
                    notifyMessage = SHARED_PLAN_RULETRIGGEREDNOTIFICATION_TITLE_DAILY_MSG_TITLE;
                }
            }
            else
            {
                if (rule.getIsAlignedToPlan() == true)
                {
                    notifyMessage = USAGE_THRESHOLD_EXCEEDED_MSG_TITLE;
                }
                else
                {
                    notifyMessage = RULETRIGGEREDNOTIFICATION_TITLE_DAILY_MSG_TITLE;
                }
            }
            break;
        }
        
        //Resolve the string resource by its name
        notifyMessage = ResourceUtil.getStringResourceByName(aContext,notifyMessage);
        
        if (alarmType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA)
        {
            String planModeTitle = "";
            // Maps the plan mode to its label resource; a mode outside Mobile, Wifi and Roaming
            // leaves planModeTitle as it was initialised.
            switch(planModeType)
            {
            case Mobile:
                planModeTitle = ResourceUtil.getStringResourceByName(aContext, TITLE_MOBILE);
                break;
            case Wifi:
                planModeTitle = ResourceUtil.getStringResourceByName(aContext, TITLE_WIFI);
                break;
            case Roaming:
                planModeTitle = ResourceUtil.getStringResourceByName(aContext, TITLE_ROAMING);
                break;
            default:
                break;
            }
            // String.format fills the resolved title with the label, and the rest of the title
            // comes from the resource.
            notifyMessage = String.format(notifyMessage, planModeTitle);
        }
        return notifyMessage;
    }

    //-------------------------------------------------------------------------------------------
    
    /**
     * Returns the appropriate notification description for the given triggered alert, description format
     * and limit.
     * @param aContext The application context
     * @param aTriggeredAlert The triggered alert
     * @param aDescriptionFormat The description format
     * @param aLimit The limit in bytes
     * @return The formatted description
     */
    public static String getTriggeredAlarmNotificationDescription(Context aContext, 
                                                                  ITriggeredAlert aTriggeredAlert, 
                                                                  String aDescriptionFormat,
                                                                  long aLimit)
    {        
        // Classifies the rule name the same way the title method does, so both methods take
        // matching branches for a given alert.
        AlarmTypeEnum triggeredAlertType = AlarmTypeEnum.fromAlarmName(aTriggeredAlert.getAlertRule().getRuleName());
        IPlanConfig planConfig = aTriggeredAlert.getAlertRule().getPlanConfig();
        String description = "";
        
        if (triggeredAlertType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_LOTS_OF_DATA)
        {
            String lotsOfDataDescFormat = aDescriptionFormat;
            // aLimit is treated as a byte count and rendered as text by BinaryUnitType using the
            // context.
            String lotsOfDataQuota = BinaryUnitType.byteCountToString(aContext, aLimit);
            // The cast requires the plan config to be a PlanConfig instance; any other IPlanConfig
            // implementation throws ClassCastException here.
            String cycleEnd = TimeUtils.getCycleEndForPlan((PlanConfig)planConfig, true);
            // The format receives two arguments, the quota first and then the cycle end, so the
            // caller's format must take them in that order.
            description = String.format(lotsOfDataDescFormat, lotsOfDataQuota, cycleEnd);
        }
        else if(triggeredAlertType == AlarmTypeEnum.AUTOMATIC_RULE_PLAN_BILLING_CYCLE_SUMMARY)
        {
            // The bill-cycle summary fills the format with the limit alone, which gives the same
            // result as the final branch.
            description = aDescriptionFormat;

            description = String.format(description, 
                                        BinaryUnitType.byteCountToString(aContext, aLimit));
        }
        else
        {
            // Every other kind, legacy and UNKNOWN included, gets the single byte-count argument.
            description = String.format(aDescriptionFormat,
                                        BinaryUnitType.byteCountToString(aContext, aLimit));
        }
        
        return description;
    }
    
    //-------------------------------------------------------------------------------------------

}
