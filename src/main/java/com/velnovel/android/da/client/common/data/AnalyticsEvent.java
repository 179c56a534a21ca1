/*
 * Enumerates event identifiers as plain constants with no fields, constructors or methods, so
 * callers can use only each constant's name and ordinal. Ordinals follow declaration order across
 * all the grouped lines, so inserting a constant anywhere shifts every later ordinal.
 */
package com.velnovel.android.da.client.common.data;

public enum AnalyticsEvent {
    StartSurvey, SkipSurvey, SubmitSurvey, SetMobilePlan, SetSharedPlan, SetRoamingPlan

    // History and apps toggle events
    , HistoryToggleMobile, HistoryToggleWifi, HistoryToggleRoaming, HistoryToggleTimeScale, AppsToggleMobile, AppsToggleWifi, AppsToggleRoaming, AppsToggleDisplayType, AppsToggleTimeScale

    // Settings events
    , SettingsThemeDark, SettingsThemeLight, SettingsPersNotifOn, SettingsPersNotifOff, SettingsReportingOn, SettingsReportingOff, SettingsWifiAlignOn, SettingsWifiAlignOff

    ,AppUsageAccessToSettings

    , AddWidget

    , WelcomeContinue

    , WelcomeCheckbox, PhoneNumberEntered, VerificationCodeEntered,CarrierSelected

    //Data Buffer Events
    , TapSurvey, DataBufferUngated, ShareAppClicked, CollectCoins, ToolbarCoinsBalance, RobotFaceClicked, CheckInClicked

    , TouOptOut, TouOptIn

    //Referral
    , AcceptShareReferralDialog, DismissShareReferralDialog, UngateConfReferralBtnClicked, SubmitReferralCode

    , SDK_report_last_attempt_time,
    /**
     * Like the constant before it and the two after it, this name keeps its underscores, and
     * name() returns it exactly as spelled, unlike the camel-case constants around it.
     */
    SDK_report_send_failure,
    SDK_report_last_send_time,
    SDK_last_daily_heartbeat_time
    , DuibaLuckyWheel
    , DuibaStore
    , DataAndCreditStore
    , Referral
    , DataManagement
    , AboutUs
, CheckInPage ;



}
