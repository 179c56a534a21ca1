/*
 * Enumerates screen identifiers as plain constants with no fields or methods. The three
 * share-referral constants are declared last, after PhoneNumberRegistration, so they take the
 * highest ordinals, and adding constants anywhere earlier would shift theirs.
 */
package com.velnovel.android.da.client.common.data;

public enum Screen
{
    // Application UI screens
    Welcome, WebView, SurveyLanding, SummaryMobile, SummaryShared, SummaryWifi, SummaryRoaming, SetPlan, JoinPlan, AdditionalOptions, AdditionalOptionSetHour, AdditionalOptionDataAllocation, AdditionalOptionDataRollOver, AdditionalOptionSetZeroRatedApp, AdditionalOptionSetZeroRatedTime, ViewPlans, Apps, History, Settings, Alarms, CustomAlarms, About, Feedback, DataBufferSummary, DataBufferGate, DataBufferStore, DataBufferCheckIn, DataBufferInfoStore, DataBufferInfoGamble, DataBufferInfoUnavailable, DataBufferPointsSystem, DataBufferDailyStreakSystem, DataBufferDailyStreakRewardDialog, WebViewPP, WebViewTOU, PhoneNumberRegistration
    , DataBufferShareReferral
    , DataBufferShareReferralDialog
    , DataBufferCollectReferralRewardDialog
}
