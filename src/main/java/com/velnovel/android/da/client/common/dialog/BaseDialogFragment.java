/*
 * Base fragment for the app's dialogs, with a factory that maps each DialogType to its concrete
 * fragment class. Every instance carries its type name and button orientation in its arguments.
 * onAttach keeps the hosting activity as a DialogListener when it implements that interface, and
 * onDismiss reports the fragment to it. Arguments are read lazily through getDialogArguments.
 * onSaveInstanceState copies them into the saved state, and onCreateDialog swaps that bundle in on
 * recreation, so subclasses see the same keys before and after.
 */
package com.velnovel.android.da.client.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.velnovel.android.da.client.common.interfaces.DialogListener;

/**
 * Base class for all dialog subclasses
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * Filled from the arguments by getDialogType on its first call, then cached.
     */
    protected DialogType dialogType;

    /**
     * Either the fragment arguments or, after recreation, the saved-state bundle installed by
     * onCreateDialog; read it through getDialogArguments.
     */
    protected Bundle dialogArguments;

    /**
     * Set by onCreateDialog here and reassigned by subclasses that call super, so their click
     * handlers can dismiss it.
     */
    protected Dialog dialog;

    /**
     * Null when the host activity does not implement DialogListener; the calls made on it here and
     * in the subclasses shown check for null first.
     */
    protected DialogListener delegate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface only logs a warning; delegate stays null, and every
            // listener call guarded by a null check is skipped.
            delegate = (DialogListener) activity;
        } catch (ClassCastException e) {
            Log.w("BaseDialogFragment", "Activity must implement IAbstractBaseDialogDelegate!");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including those triggered by subclasses' own buttons, and
        // passes this fragment to the listener's addDialogListener.
        if (delegate != null) {
            delegate.addDialogListener(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On recreation the saved-state bundle replaces any cached arguments; because
        // onSaveInstanceState stored a copy of the arguments there, subclasses find the same keys.
        if (savedInstanceState != null) {
            this.dialogArguments = savedInstanceState;
        }

        // A plain Dialog bound to the activity; subclasses set its content after calling super.
        dialog = new Dialog(getActivity());
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved-state bundle stands in for the arguments after recreation, so it carries them.
        if (getArguments() != null) {
            outState.putAll(getArguments());
        }
    }

    /*
     * Static instance creation with button orientation 1
     */
    public static BaseDialogFragment create(DialogType type) {
        return BaseDialogFragment.createWithOrientation(type, 1, null);
    }

    /*
     * Static instance creation with button orientation 0
     */
    public static BaseDialogFragment createVerticalButtons(DialogType type) {
        return BaseDialogFragment.createWithOrientation(type, 0, null);
    }

    /*
     * Factory for instances of Dialog creation with Bundle values set from passing a Bundle
     */
    public static BaseDialogFragment createWithBundle(DialogType type, Bundle bundle) {
        return BaseDialogFragment.createWithOrientation(type, 1, bundle);
    }

    /*
     * Static instance creation method that sets the button orientation
     */
    public static BaseDialogFragment createWithOrientation(DialogType type, int buttonOrientation, Bundle arguments) {
        // New instance to return, defaulting to a plain BaseDialogFragment if we don't match
        BaseDialogFragment newDialog = null;

        // Fill with the passed arguments, if any
        Bundle newArguments = (arguments != null) ? arguments : new Bundle();

        // The type is stored by name so getDialogType can restore it with DialogType.valueOf. When
        // a bundle is passed in, these two keys are written into that same object.
        newArguments.putString("ARG_DIALOG_TYPE", type.name());
        // 1 comes from create and createWithBundle, 0 from createVerticalButtons.
        newArguments.putInt("button_orientation", buttonOrientation);

        // Some types share a class: both roaming-warning types build RoamingWarningDialog, and
        // both collect-reward types build DataBufferCollectRewardDialog, which tells them apart by
        // the type its newInstance stores.
        switch (type) {
            case OnBoardingNoPlanConfigured:
                newDialog = new OnBoardingNoPlanConfiguredDialog();
                break;
            case AbandonSharePlan:
                newDialog = new AbandonSharePlanDialog();
                break;

            case ClearPlanConfirmationDialog:
                newDialog = new ClearPlanConfirmationDialog();
                break;

            case AlarmDialog:
                newDialog = new TriggeredAlertDialog();
                break;

            case DatabaseMigrationProgressDialog:
                newDialog = new DatabaseMigrationDialog();
                break;

            case EnableDataDialog:
                newDialog = new EnableMobileDataDialog();
                break;

            case GPSDisabledDialog:
                newDialog = new GPSDisabledDialog();
                break;

            case HourPickerDialog:
                newDialog = new HourPickerDialog();
                break;

            case LoadingSpinner:
                newDialog = new LoadingDialog();
                break;

            case NewThemeDialog:
                newDialog = new NewThemeDialog();
                break;

            case NoInternetDialog:
                newDialog = new NoInternetDialog();
                break;

            case PersistentNotificationDialog:
                newDialog = new PersistentNotificationDialog();
                break;

            case PlanNotSetDialog:
                newDialog = new PlanNotSetDialog();
                break;

            case RoamingMapDialog:
                newDialog = new RoamingMapDialog();
                break;

            case SharedPlanEnterNameDialog:
                newDialog = new SharedPlanNameDialog();
                break;

            case SharedPlanLeaveToOptOutDialog:
                newDialog = new SharePlanLeaveDialog();
                break;

            case SharedPlanOptInToJoinDialog:
                newDialog = new SharedPlanOptInDialogFactory();
                break;

            case SharedPlanPinNotRecognisedDialog:
                newDialog = new SharedPlanPinErrorDialog();
                break;

            case SharedPlanServerErrorDialog:
                newDialog = new ErrorDialogFactory();
                break;

            case Simple:
                newDialog = new MessageDialog();
                break;

            case SharedPlanRemovePlanIfPickingMobileDialog:
                newDialog = new SharedPlanRemovePlanIfPickingMobileDialog();
                break;

            case SharedPlansAvailableDialog:
                newDialog = new SharedPlansAvailableDialog();
                break;

            case SharedPlanWarningDialog:
                newDialog = new SharedPlanWarningDialog();
                break;

            case UpgradeWidgetDialog:
                newDialog = new UpgradeWidgetDialog();
                break;

            case RateTheAppDialog:
                newDialog = new RateAppDialog();
                break;

            case MissingDataDialog:
                newDialog = new MissingDataDialog();
                break;

            case AlreadyPartOfAPlanDialog:
                newDialog = new AlreadyPartOfAPlanDialog();
                break;

            case ZeroRatingAvailableDialog:
                newDialog = new ZeroRatingAvailableDialog();
                break;

            case ResetZeroRatedAppsDialog:
                newDialog = new ZeroRatedWarningDialog();
                break;

            case ZendeskErrorDialog:
                newDialog = new ErrorDialogFactory2();
                break;

            case ZendeskConfirmationDialog:
                newDialog = new ZendeskConfirmationDialog();
                break;

            case ShowSurveyDialog:
                newDialog = new ShowSurveyDialog();
                break;

            case UsagePermissionDialog:
                newDialog = new PermissionDialog();
                break;

            case LocationPermissionDialog:
                newDialog = new LocationPermissionDialog();
                break;

            case DataAllocationDialog:
                newDialog = new DataAllocationDialog();
                break;

            case NewSharedPlanDeviceDialog:
                newDialog = new NewSharedPlanDeviceDialog();
                break;

            case OnBoardingRoamingWarningDialog:
                newDialog = new RoamingWarningDialog();
                break;

            case MyPlansRoamingWarningDialog:
                newDialog = new RoamingWarningDialog();
                break;

            case DataAllocationChangeNoSaveDialog:
                newDialog = new DataAllocationChangeNoSaveDialog();
                break;

            case SharedPlanNoLongerInGroupDialog:
                newDialog = new DeviceRemovedDialog();
                break;

            case ErrorGenericDialog:
                newDialog = new ErrorDialog();
                break;

            case SharedPlanRemoveMemberConfirmationDialog:
                newDialog = new RemoveDeviceDialog();
                break;

            case SetPlanDiscardChangesDialog:
                newDialog = new LeaveWithoutSavingDialog();
                break;

            case SetPlanOptionalInfoDialog:
                newDialog = new OptionalInfoDialog();
                break;

            case SetPlanCostDialog:
                newDialog = new SetPlanCostDialog();
                break;
            case SharedPlanPinInfoDialog:
                newDialog = new SharedPlanInstructionsDialog();
                break;

            case AvailablePlanFeatureDialog:
                newDialog = new AvailablePlanFeatureDialog();
                break;

            case DataBufferRedeemDialog:
                newDialog = new DataBufferRedeemDialog();
                break;

            case DataBufferPhoneVerificationDialog:
                newDialog = new DataBufferPhoneVerificationDialog();
                break;

            case DataBufferSuccessfulRedeemDialog:
                newDialog = new DataBufferSuccessfulRedeemDialog();
                break;

            case DataBufferPromotionalUpdateDialog:
                newDialog = new DataBufferPromotionalUpdateDialog();
                break;

            case DataBufferTreasureChestDialog:
                newDialog = new TreasureChestDialog();
                break;

            case DataBufferShareReferralCodeDialog:
                newDialog = new DataBufferShareReferralCodeDialog();
                break;

            case DataBufferCollectReferralRewardDialog:
                newDialog = new DataBufferCollectRewardDialog();
                break;

            case DataBufferCollectRefereeRewardDialog:
                newDialog = new DataBufferCollectRewardDialog();
                break;

            // Any DialogType without a case yields a plain BaseDialogFragment showing an empty
            // Dialog, so a subclass newInstance that casts the result needs its type listed above.
            default:
                newDialog = new BaseDialogFragment();
                break;
        }

        newDialog.setArguments(newArguments);
        return newDialog;
    }

    /**
     * Falls back to Simple when the arguments lack the type key, for example for a fragment not
     * built by the factory.
     */
    public final DialogType getDialogType() {
        if (dialogType == null) {
            dialogType = DialogType.valueOf(getDialogArguments().getString("ARG_DIALOG_TYPE", DialogType.Simple.name()));
        }

        return dialogType;
    }

    /**
     * The first call caches getArguments unless onCreateDialog has already installed the
     * saved-state bundle; after that the cached bundle is kept.
     */
    protected final Bundle getDialogArguments() {
        if (dialogArguments == null) {
            dialogArguments = getArguments();
        }

        return dialogArguments;
    }
}
