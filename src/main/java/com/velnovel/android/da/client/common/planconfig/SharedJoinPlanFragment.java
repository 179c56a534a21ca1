/*
 * Walks a device through joining an existing shared plan, one step at a time. The step number from
 * the arguments decides which containers are visible when the view is created. After that,
 * callbacks from the plan state controller switch between PIN entry, device name entry and the
 * connected devices and all-set areas. The controller `planState` is taken from the hosting
 * activity in `onAttach`, so it must exist before `onViewCreated` runs. Text watchers write the
 * PIN and the display name into it, and the buttons call its `advanceSharedPlanState`. `onDetach`
 * clears both references.
 */
package com.velnovel.android.da.client.common.planconfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.controller.PlanStateController;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.dialog.AlreadyPartOfAPlanDialog;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.SharedPlanNameDialog;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.utilities.Log;

/**
 * Lets the device join an existing shared plan. Covers:
 *
 * 1) the Enter PIN Area
 * 2) the Shared Plan Device Name Entry
 * 3) the Connected Devices visibility
 * 4) the All Set Area
 *
 */
public final class SharedJoinPlanFragment extends BaseSetPlanFragment
{
    /*******************************************************
     * Members
     *******************************************************/

    private int sharedPlanState = 0;
    /**
     * PIN passed in through the arguments. In the PIN entry step it fills the PIN field and
     * enables Verify; in steps 2 and 3 it opens the already-part-of-a-plan dialog. Null and empty
     * both mean there is no preset PIN.
     */
    private String presetPin = null;
    /**
     * Steps 1, 2 and 3 read the group PIN from this config without a null check, so those steps
     * need the config argument to be present.
     */
    private SharedPlanPlanConfig planConfig = null;

    private View enterPinContainer;
    private TextView pinText;
    private View pinContainer;
    private View pinTagline;
    private View deviceContainer;
    private BaseSetPlanFragment.EditTextUnitRow enterPinRow;
    private BaseSetPlanFragment.EditTextUnitRow deviceNameRow;
    private View connectedDevices;
    private View allDoneContainer;
    private Button verifyPinButton;
    private Button joinButton;

    /**
     * Creates the fragment with the plan config, shared plan state and preset PIN.
     */
    public static SharedJoinPlanFragment newInstance(SharedPlanPlanConfig planConfig, int sharedPlanState, String presetPin)
    {
        // The bundle keys here must match the keys read back in `onViewCreated`; a key that is
        // missing there is logged or left at its default.
        SharedJoinPlanFragment fragment = new SharedJoinPlanFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra.plan.config", planConfig);
        arguments.putInt("extra.shared.plan.state", sharedPlanState);
        arguments.putString("extra.shared.plan.preset.pin", presetPin);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reads the passed in arguments and sets up the views for the current shared plan state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments every field keeps its default, so `sharedPlanState` stays 0 and the
        // PIN entry branch of the switch is taken.
        Bundle arguments = getArguments();

        /** Retrieve information from bundle */
        if (arguments != null) {
            if (arguments.containsKey("extra.plan.config")) {
                this.planConfig = arguments.getParcelable("extra.plan.config");
            } else {
                Log.e("SharedJoinPlanFragment", "EXTRA_PLAN_CONFIG expected");
            }

            if (arguments.containsKey("extra.shared.plan.state")) {
                this.sharedPlanState = arguments.getInt("extra.shared.plan.state");
            } else {
                Log.e("SharedJoinPlanFragment", "EXTRA_SHARED_PLAN_STATE expected");
            }

            if (arguments.containsKey("extra.shared.plan.preset.pin")) {
                this.presetPin = arguments.getString("extra.shared.plan.preset.pin");
            }
        }

        deviceContainer = rootView.findViewById(R.id.device_container);
        deviceNameRow = new BaseSetPlanFragment.EditTextUnitRow(R.id.row_device_name, R.string.PlanConfigScreen_Shared_Device_Name);
        ViewHelper.hideKeyboardOnDone(deviceNameRow.editText);
        deviceNameRow.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        deviceNameRow.editText.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit goes straight into the controller, so the name dialog opened by Join
                // starts with the latest text.
                planState.setUserDisplayName(editable.toString());
            }
        });

        joinButton = (Button)rootView.findViewById(R.id.join_shared_plan_button);
        joinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Join is disabled before the dialog opens so that a second tap cannot open
                // another dialog; `onDialogDismissed` enables it again unless a remote request is
                // pending.
                setJoinEnabled(false);
                context_.showDialog(SharedPlanNameDialog.newInstance(planState.userDisplayName));
            }
        });

        enterPinContainer = rootView.findViewById(R.id.enter_pin_container);
        enterPinRow = new BaseSetPlanFragment.EditTextUnitRow(R.id.row_enter_pin, R.string.OnBoarding_Shared_PlanPin);
        // The tag holds the label as it was when the view was created; the visible text is filled
        // in later by the default branch of the switch.
        enterPinRow.editText.setTag(planState.planLabel);
        ViewHelper.hideKeyboardOnDone(enterPinRow.editText);
        enterPinRow.editText.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
                // The local variable hides the field for the rest of this method. The label is
                // trimmed before the cycle status is refreshed, so " 1234 " is stored as "1234".
                PlanStateController planState = SharedJoinPlanFragment.this.planState;
                planState.planLabel = editable.toString().trim();
                planState.refreshCycleStatus();
            }
        });

        verifyPinButton = (Button)rootView.findViewById(R.id.verify_pin_button);
        verifyPinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // A roaming-only device gets a warning dialog and does not advance the step.
                if (planState.isRoamingOnlyDevice()) {
                    context_.showDialog(BaseDialogFragment.create(DialogType.OnBoardingRoamingWarningDialog));
                } else {
                    planState.advanceSharedPlanState();
                }
            }
        });

        pinContainer = rootView.findViewById(R.id.pin_container);
        pinText = (TextView)pinContainer.findViewById(R.id.text_pin);
        pinTagline = pinContainer.findViewById(R.id.text_tagline);

        // The info button is always hidden in the join flow.
        rootView.findViewById(R.id.info_shared_plan).setVisibility(View.GONE);

        connectedDevices = rootView.findViewById(R.id.connected_devices);
        setViewVisible(connectedDevices, false, false);
        allDoneContainer = rootView.findViewById(R.id.all_done_container);

        modified = true;

        // Final local copies of the fields. Cases 1 to 3 dereference
        // `planConfig.getSharedPlanGroup()` through them.
        final SharedPlanPlanConfig planConfig = this.planConfig;
        final int sharedPlanState = this.sharedPlanState;
        setViewVisible(allDoneContainer, false, false);

        // Step-specific handling
        switch (sharedPlanState) {
            // Step 1: the PIN has been accepted and is now displayed, and the device name is
            // entered below it. Verify stays off here.
            case 1: {
                setViewVisible(enterPinContainer, false, false);
                setViewVisible(connectedDevices, false, false);
                pinText.setText(planConfig.getSharedPlanGroup().getGroupPin());
                setViewVisible(deviceContainer, true, false);
                deviceNameRow.editText.setText(planState.userDisplayName);
                focusAndShowKeyboard(deviceNameRow.editText);
                setVerifyEnabled(false);
                // If the step holder is null, Join stays disabled.
                PlanStateController controller = planState;
                // Join starts enabled only when the current step accepts the name.
                setJoinEnabled(controller.sharedPlanStateHolder != null ? controller.sharedPlanStateHolder.isActive() : false);
            } break;
            case 2:
            case 3: {
                setViewVisible(enterPinContainer, false, false);
                setViewVisible(deviceContainer, false, false);
                // `&&` binds tighter than `||`, so this reads (pending not 0 and not 2) or state
                // is 2. For example, pending 1 shows the area; pending 0 with state 3 hides it.
                setViewVisible(allDoneContainer,
                        planState.pendingRequestState != 0 && planState.pendingRequestState != 2 || planState.getSharedPlanState() == 2,
                        false);
                pinText.setText(planConfig.getSharedPlanGroup().getGroupPin());
                setViewVisible(connectedDevices, true, false);

                ViewGroup devicesContainer = (ViewGroup)connectedDevices.findViewById(R.id.devices_container);
                // In the join flow the device list stays hidden even though its container is
                // shown.
                setGroupVisible(devicesContainer, false);
                // Tapping the shown PIN goes to `onClick`, which shares it.
                pinContainer.setOnClickListener(this);
                if (presetPin != null && !presetPin.isEmpty()) {
                    context_.showDialog(AlreadyPartOfAPlanDialog.newInstance(presetPin));
                }
            } break;
            // Step 0 and any other unlisted value show PIN entry.
            default: {
                setViewVisible(enterPinContainer, true, false);
                setViewVisible(deviceContainer, false, false);
                setViewVisible(connectedDevices, false, false);
                setJoinEnabled(false);
                // A preset PIN takes priority over a saved label and enables Verify right away. A
                // saved label enables Verify only if no remote request is pending; with neither,
                // Verify stays off.
                if (presetPin != null && !presetPin.isEmpty()) {
                    enterPinRow.editText.setText(presetPin);
                    setVerifyEnabled(true);
                } else if (planState.planLabel != null && !planState.planLabel.isEmpty()) {
                    enterPinRow.editText.setText(planState.planLabel);
                    setVerifyEnabled(!planState.remoteRequestPending);
                } else {
                    setVerifyEnabled(false);
                }
                focusAndShowKeyboard(enterPinRow.editText);
            } break;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The host activity must implement IPlanSetup, otherwise attaching throws; the controller
        // is fetched here for use by every later callback.
        if (activity instanceof BaseSetPlanFragment.IPlanSetup) {
            context_ = (BaseSetPlanFragment.IPlanSetup)activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement IPlanSetup");
        }

        planState = context_.getPlanState();

        // Paired with endPage in onDetach.
        AnalyticsHelper.startPage(activity, Screen.JoinPlan);
    }

    @Override
    public void onDetach()
    {
        // `endPage` runs only while an activity is still present. The references are cleared after
        // `super.onDetach`.
        if (getActivity() != null) {
            AnalyticsHelper.endPage(getActivity(), Screen.JoinPlan);
        }
        super.onDetach();
        context_ = null;
        planState = null;
    }

    @Override
    public void onPinReceived(String groupPin)
    {
        // The `groupPin` argument is not read here. The name entry is hidden and the connected
        // devices and all-set areas are shown, while the device list inside stays hidden.
        ViewGroup devicesContainer = (ViewGroup)connectedDevices
                .findViewById(R.id.devices_container);
        setGroupVisible(devicesContainer, false);
        setViewVisible(deviceContainer, false, true);
        setViewVisible(connectedDevices, true, true);
        setViewVisible(allDoneContainer, true, true);
    }

    @Override
    public void onVerifyEnabledChanged(boolean enabled)
    {
        setVerifyEnabled(enabled);
    }

    @Override
    public void onJoinEnabledChanged(boolean enabled)
    {
        setJoinEnabled(enabled);
    }

    @Override
    public void onDialogDismissed(BaseDialogFragment fragment) {

        // Any dismissed dialog enables Join again, unless a remote request is still pending.
        if (!planState.remoteRequestPending) {
            setJoinEnabled(true);
        }
    }


    @Override
    public void onDisplayNameEntered(String displayName)
    {
        // `displayName` is not read; only the controller's step is advanced.
        planState.advanceSharedPlanState();
    }

    @Override
    public void onNextStep()
    {
        planState.advanceSharedPlanState();
    }

    /**
     * Returns to PIN entry when the state is reset to idle.
     */
    @Override
    public void onStateReset(int newServerState)
    {
        // Only a reset to 0 is handled; other states are ignored. Clearing the text also makes the
        // PIN watcher store an empty label and refresh the cycle status.
        if (newServerState == 0) {
            setViewVisible(enterPinContainer, true, true);
            enterPinRow.editText.setText("");
            enterPinRow.editText.requestFocus();
            setViewVisible(connectedDevices, false, false);
            setViewVisible(deviceContainer, false, false);
            setViewVisible(allDoneContainer, false, false);
            setVerifyEnabled(false);
            setJoinEnabled(false);
        }
    }

    @Override
    final int getLayoutResId() { return R.layout.fragment_plan_setup_shared_join; }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        // Only the PIN container is handled here. The PIN comes from the controller's config,
        // which is cast to SharedPlanPlanConfig.
        switch (v.getId()) {
            case R.id.pin_container:
                ViewHelper.sharePin(getActivity(),
                        ((SharedPlanPlanConfig)planState.planConfig).getSharedPlanGroup().getGroupPin());
                break;
        }
    }

    private void setVerifyEnabled(boolean isEnabled)
    {
        // The null check lets controller callbacks arrive before `onViewCreated` has assigned the
        // button. A disabled button is drawn at half opacity.
        if (verifyPinButton != null) {
            verifyPinButton.setEnabled(isEnabled);
            verifyPinButton.setClickable(isEnabled);
            verifyPinButton.setAlpha(isEnabled ? 1.0f : 0.5f);
        }
    }

    final void setJoinEnabled(boolean isEnabled)
    {
        if (joinButton != null) {
            joinButton.setEnabled(isEnabled);
            joinButton.setClickable(isEnabled);
            joinButton.setAlpha(isEnabled ? 1.0f : 0.5f);
        }
    }


    @Override
    public void showPinState()
    {
        // Turns PIN entry into PIN display, followed by device name entry with the keyboard open.
        pinTagline.setVisibility(View.GONE);

        // Change from Enter Pin to Displaying the Pin
        setViewVisible(enterPinContainer, false, true);
        pinText.setText(((SharedPlanPlanConfig)planState.planConfig).getSharedPlanGroup().getGroupPin());
        setViewVisible(deviceContainer, true, true);

        focusAndShowKeyboard(deviceNameRow.editText);
    }

    @Override
    public void setInputsEnabled(boolean enabled)
    {
        // TYPE_NULL stops keyboard input. Enabling sets plain TYPE_CLASS_TEXT, which drops the
        // no-suggestions flag the name row got in `onViewCreated`. The buttons only change their
        // enabled state, not their alpha.
        enterPinRow.editText.setInputType(!enabled ? InputType.TYPE_NULL : InputType.TYPE_CLASS_TEXT);
        deviceNameRow.editText.setInputType(!enabled ? InputType.TYPE_NULL : InputType.TYPE_CLASS_TEXT);
        enterPinRow.editText.setEnabled(enabled);
        deviceNameRow.editText.setEnabled(enabled);
        verifyPinButton.setEnabled(enabled);
        joinButton.setEnabled(enabled);
    }

    /********************************************
     * Local Methods
     ********************************************/

    /**
     * Focuses the View and displays the soft keyboard
     */
    private void focusAndShowKeyboard(final EditText view)
    {
        // The field must have focus before `showSoftInput`, because the keyboard attaches to the
        // focused view; SHOW_IMPLICIT is a weaker request than a forced show.
        view.requestFocus();
        ((InputMethodManager)getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
