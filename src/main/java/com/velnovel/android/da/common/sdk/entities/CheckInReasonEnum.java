/*
 * Defines the reasons a check-in can carry, and lets each reason travel through an Android Parcel
 * as a single int. writeToParcel writes the constant's ordinal, and CREATOR.createFromParcel turns
 * that int back into a constant by indexing values(). The declaration order below is therefore
 * what both sides of a parcel agree on.
 */
package com.velnovel.android.da.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public enum CheckInReasonEnum implements Parcelable
{
    /**
     * Each constant is parcelled by its ordinal, so the order of this list works as a numbering.
     * For example, NewPreLoad is written as 0, NewInstall as 1 and Heartbeat as 8. Moving a
     * constant, or inserting one above an existing one, shifts every later number. Appending after
     * the last constant keeps the earlier numbers.
     */
    NewPreLoad,
    NewInstall,
    MdmUpdate,
    OsUpdate,
    NewSim,
    SimChange,
    EnableReporting,
    DisableReporting,
    Heartbeat,
    IosBug,
    ReferrerInstall,
    TosAccepted,
    PlanConfigured24Hours,
    PlanConfigured3Days,
    UserReturnedAfter7Days,
    InstalledForMoreThan28Days,
    DatabaseRestored,
    SurveyNotificationDelivered,
    SurveyOpened,
    SurveyCompleted,
    SharedPlanConfigured24Hours,
    SharedPlanConfigured3Days,
    PlanConvertedToSharedPlan,
    StartDateConfigured,
    DataUsedConfigured,
    PlanConfigurationFlowCompleted,
    Day1UserRetention,
    Day7UserRetention,
    RoamingPlanConfigured24Hours,
    RoamingPlanConfigured3Days,
    MobilePlanConfigurationStarted,
    SetIndividualPlanTapped,
    SetSharedPlanTapped,
    JoinSharedPlanTapped,
    MobilePlanLimitConfigured,
    PrePhoenixAppStatsAttribution,
    PhoenixAppStatsAttribution,
    DoYouEnjoyAppPromptOpened,
    DoYouEnjoyAppYesSelected,
    DoYouEnjoyAppNoSelected,
    RateAppYesSelected,
    RateAppLaterSelected,
    RateAppNeverSelected,
    ChineseNewYearNotificationPresented,
    ChineseNewYearNotificationTapped,
    ChineseNewYearActivityDisplayed,
    ChineseNewYearShareButtonTapped,
    PingCarrierPromptAppears,
    PingCarrierCtaTapped,
    MobileZeroRateAppOn,
    MobileZeroRateAppOff,
    Day14UserRetention,
    Day28UserRetention,
    SurveyLanded,
    SurveySkipped,
    ReinstalledOnDevice,
    EngineStarted,
    PersistentNotificationOn,
    PersistentNotificationOff,
    LocationOn,
    LocationOff,
    IOSBackgroundAppRefreshOn,
    IOSBackgroundAppRefreshOff,
    IOSDailyAppleWatchPaired,
    UsageStatsPermissionGranted,
    PhoneStatePermissionGranted,
    CoarseLocationPermissionGranted,
    UsageStatsPermissionNotGranted,
    PhoneStatePermissionNotGranted,
    CoarseLocationPermissionNotGranted,
    ZeroRateTimeSlotSet,
    HomeScreenWidgetAdded,
    HomeScreenWidgetRemoved,
    UsageAccessSettingUnreachable,
    PlanMatcherScreenLanded,
    MonthlyCostConfigured,
    PlanMatcherNotifyOnMatch,
    PlanDetailsScreenLanded,
    CarrierWebsiteLinkTapped,
    MoreThan10PercentSavings,
    MoreThan20PercentSavings,
    CAPIConnected,
    LDAFixedIncentiveTapped,
    LDAChanceIncentiveTapped,
    LDADailyCheckinIncentiveTapped,
    HasUsedPlanMatcher,
    PlanMatcherWelcomeScreenLanded,
    OnBoardingCompleted,
    DataBufferRedeemSuccess,
    DataBufferFortuneWheelTapped,
    NetworkStatsAttribution,

    // PPM UAP Misc Reasons
    UAPRequestSkippedOrCanceled,
    NetworkStatsAttributionException,


    // PPM UAP Positive Actions
    EnableUAPSelected,
    UAPContinueSelected,
    AstroOnBoardingDoneSelected,

    // PPM Tos Actions
    AstroAcceptToSScreenShown,
    AstroReacceptToSScreenShown,
    /**
     * The semicolon ends the constant list. A new reason placed after this constant leaves every
     * existing ordinal unchanged.
     */
    ToSUpdatedLocalNotificationPresented;

    @Override
    public int describeContents() {
        // Zero tells Parcelable that the parcel holds no file descriptors, only the ordinal int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, with no name. createFromParcel reads it back as an index
        // into values().
        dest.writeInt(ordinal());
    }

    public static final Creator<CheckInReasonEnum> CREATOR = new Creator<CheckInReasonEnum>() {

        @Override
        public CheckInReasonEnum createFromParcel(Parcel source)
        {
            // Uses the int from writeToParcel as an index into values(). A number below 0, or one
            // not less than the constant count, throws ArrayIndexOutOfBoundsException. values()
            // builds a new array on each call.
            return CheckInReasonEnum.values()[source.readInt()];
        }

        @Override
        public CheckInReasonEnum[] newArray(int size) {
            // The slots of the returned array start as null.
            return new CheckInReasonEnum[size];
        }
    };
}
