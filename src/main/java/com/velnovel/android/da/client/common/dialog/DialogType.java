/*
 * Lists the kinds of popup that the dialog layer can build, one constant per dialog, with the
 * buffer-reward dialogs grouped first. The treasure chest dialog passes
 * DataBufferTreasureChestDialog when it creates itself through
 * BaseDialogFragment.createWithOrientation.
 */
package com.velnovel.android.da.client.common.dialog;

/**
 * Enumeration detailing a list of possible popup windows
 */
public enum DialogType {
    //Buffer Dialogs
    /*0*/
    DataBufferRedeemDialog,
    /**
     * Constants take ordinals in declaration order, starting at 0 with DataBufferRedeemDialog, so
     * this one is 1. Adding or moving a constant above another shifts that constant's ordinal()
     * and its index in values().
     */
    DataBufferPhoneVerificationDialog,
    DataBufferSuccessfulRedeemDialog,
    DataBufferPromotionalUpdateDialog,
    DataBufferShareReferralCodeDialog,
    DataBufferCollectReferralRewardDialog,
    DataBufferCollectRefereeRewardDialog,
    DataBufferTreasureChestDialog,

    AlarmDialog,
    ClearPlanConfirmationDialog,
    PlanNotSetDialog,
    HourPickerDialog,
    EnableDataDialog,
    PersistentNotificationDialog,
    RoamingMapDialog,
    GPSDisabledDialog,
    NewThemeDialog,
    RenewalDialog,
    OnBoardingNoPlanConfigured,
    NoInternetDialog,
    DatabaseMigrationProgressDialog,
    SharedPlanOptInToJoinDialog,
    SharedPlanLeaveToOptOutDialog,
    SharedPlanEnterNameDialog,
    SharedPlanPinNotRecognisedDialog,
    SharedPlanServerErrorDialog,
    Simple,
    LoadingSpinner,
    AbandonSharePlan,
    SharedPlanRemovePlanIfPickingMobileDialog,
    SharedPlansAvailableDialog,
    SharedPlanWarningDialog,
    UpgradeWidgetDialog,
    RateTheAppDialog,
    MissingDataDialog,
    AlreadyPartOfAPlanDialog,
    ZeroRatingAvailableDialog,
    ZeroRatedTimeSlotHourPickerDialog,
    ResetZeroRatedAppsDialog,
    ZendeskErrorDialog,
    ShowSurveyDialog,
    UsagePermissionDialog,
    LocationPermissionDialog,
    DataAllocationDialog,
    NewSharedPlanDeviceDialog,
    ZendeskConfirmationDialog,
    OnBoardingRoamingWarningDialog,
    MyPlansRoamingWarningDialog,
    DataAllocationChangeNoSaveDialog,
    SharedPlanNoLongerInGroupDialog,
    SharedPlanRemoveMemberConfirmationDialog,
    ErrorGenericDialog,
    SetPlanDiscardChangesDialog,
    SetPlanOptionalInfoDialog,
    SetPlanCostDialog,
    SharedPlanPinInfoDialog,
    /**
     * The semicolon ends the constant list, and the enum declares no fields or methods.
     */
    AvailablePlanFeatureDialog;
}
