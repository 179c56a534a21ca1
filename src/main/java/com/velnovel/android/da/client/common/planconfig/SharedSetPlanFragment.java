/*
 * Lets the device create a shared plan: data limit, cycle start, device name, and afterwards the
 * plan PIN and member list. The step number from the arguments decides, when the view is created,
 * whether the form is editable (0), read-only (2) or editable with a locked name (3). The create
 * button leads to `submitPlan`, which asks for a display name through a dialog until
 * `optionalShown` is set, and only then applies the changes on `planState` and advances its step.
 * The device list comes from the controller's sync helper. A group owner can tap another member's
 * row to ask for its removal, and `onDeviceRemoved` takes that row away.
 */
package com.velnovel.android.da.client.common.planconfig;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.dialog.AlreadyPartOfAPlanDialog;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.ErrorDialogFactory;
import com.velnovel.android.da.client.common.dialog.SharedPlanNameDialog;
import com.velnovel.android.da.client.common.interfaces.TextInputSink;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.utilities.Log;

/**
 * Lets the device create a shared plan. Covers:
 *
 * 1) the Plan PIN Area
 * 2) the Data Limit Row (or Unlimited)
 * 3) the Plan Cycle
 * 4) the Shared Plan Device Name
 * 5) the Connected Devices Visibility and visible elements
 *
 */
public final class SharedSetPlanFragment extends BaseSetPlanFragment implements TextInputSink
{
    /*******************************************************
     * Members
     *******************************************************/

    private int sharedPlanState = 0;
    /**
     * Only step 3 reads this, to open the already-part-of-a-plan dialog.
     */
    private String presetPin = null;
    private SharedPlanPlanConfig planConfig = null;

    private View optionalContainer;
    private ViewGroup connectedDevices;
    private ViewGroup devicesContainer;
    private View planPinView;
    private View connectedDevicesDivider;
    private BaseSetPlanFragment.EditTextUnitRow deviceNameRow;
    /**
     * Set once by `setNameRowLocked`. Once it is true, `submitPlan` skips the name dialog and
     * `setInputsEnabled` no longer touches the name field.
     */
    private boolean optionalShown;
    private Button createButton;


    /**
     * Creates the fragment with the plan config, shared plan state and preset PIN.
     */
    public static SharedSetPlanFragment newInstance(SharedPlanPlanConfig planConfig, int sharedPlanState, String presetPin)
    {
        SharedSetPlanFragment fragment = new SharedSetPlanFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("extra.plan.config", planConfig);
        arguments.putInt("extra.shared.plan.state", sharedPlanState);
        arguments.putString("extra.shared.plan.preset.pin", presetPin);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        /** Retrieve information from bundle */
        if(arguments != null){
            if (arguments.containsKey("extra.plan.config")) {
                this.planConfig = arguments.getParcelable("extra.plan.config");
            } else {
                Log.e("SharedSetPlanFragment", "EXTRA_PLAN_CONFIG expected");
            }

            if (arguments.containsKey("extra.shared.plan.state")) {
                this.sharedPlanState = arguments.getInt("extra.shared.plan.state");
            }

            if (arguments.containsKey("extra.shared.plan.preset.pin")) {
                this.presetPin = arguments.getString("extra.shared.plan.preset.pin");
            } else {
                Log.e("SharedSetPlanFragment", "EXTRA_SHARED_PLAN_STATE expected");
            }
        }

        // The rows have to exist before their values are set below. The overridden
        // `initOptionalInfoRow` hides `optionalContainer`, which steps 2 and 3 then show again.
        initDataLimitRow();
        initCycleStartRow();
        deviceNameRow = new BaseSetPlanFragment.EditTextUnitRow(R.id.row_device_name, R.string.PlanConfigScreen_Shared_Device_Name);
        ViewHelper.hideKeyboardOnDone(deviceNameRow.editText);
        deviceNameRow.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        deviceNameRow.editText.addTextChangedListener(new TextWatcherAdapter()
        {
            @Override
            public void afterTextChanged(Editable editable) {
                planState.setUserDisplayName(editable.toString());
            }
        });

        initDataUsedRow();
        initOptionalInfoRow();


        View infoButton = rootView.findViewById(R.id.info_shared_plan);
        // The info button has no tag, so in `onClick` only the base class handling applies to it.
        infoButton.setOnClickListener(this);
        connectedDevicesDivider = rootView.findViewById(R.id.connected_devices_divider);
        connectedDevices = (ViewGroup)rootView.findViewById(R.id.connected_devices);
        devicesContainer = (ViewGroup)connectedDevices.findViewById(R.id.devices_container);
        setViewVisible(connectedDevices, false, false);
        // Besides hiding the PIN, this assigns `planPinView` and its listener, which
        // `onPinReceived` and `onClick` depend on.
        setPinVisible(false);
        createButton = (Button)rootView.findViewById(R.id.btn_create_plan);
        createButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The roaming warning is shown here through the fragment manager, not through
                // `context_.showDialog`.
                if (planState.isRoamingOnlyDevice()) {
                    BaseDialogFragment dialog = BaseDialogFragment.create(DialogType.OnBoardingRoamingWarningDialog);
                    dialog.show(getFragmentManager().beginTransaction(), "roaming");
                } else {
                    submitPlan();
                }
            }
        });

        modified = true;

        // Set inline values and cycle information
        final SharedPlanPlanConfig planConfig = this.planConfig;
        setDataUsed(planState.getEffectiveUsageLimit());
        updateStartDate(planState.getCycleStartDate(false), false);
        // A usage limit of -1 means unlimited, and the limit field is then left unfilled. With 500
        // the box is unchecked and the limit is set to 500.
        setUnlimited(planConfig.getUsageLimit() == -1, false);
        if (!unlimited) {
            setDataLimit(planConfig.getUsageLimit());
        }

        // Step-specific handling
        switch (sharedPlanState) {
            // Step 0 only fills in the name. Step 1 and unlisted values leave the form as
            // initialised.
            case 0: {
                deviceNameRow.editText.setText(planState.userDisplayName);
            } break;
            case 2: {
                // `setInputsEnabled` runs first, while `optionalShown` is still false, so it
                // changes the name field too. `setNameRowLocked` then hides the row and sets the
                // flag.
                setInputsEnabled(false);
                setNameRowLocked(false);
                setViewVisible(optionalContainer, true, false);
                setViewVisible(connectedDevicesDivider, true, false);
                setViewVisible(connectedDevices, true, false);

                ViewGroup devicesContainer = (ViewGroup)connectedDevices.findViewById(R.id.devices_container);
                setGroupVisible(devicesContainer, true);
                showDevices();
                deviceNameRow.editText.setText(planState.getSharedPlanDeviceName());
                deviceNameRow.editText.setInputType(InputType.TYPE_NULL);
                createButton.setVisibility(View.GONE);

                setPinVisible(true);
            } break;
            case 3: {
                // Like step 2, but the data and cycle inputs stay editable, the info button is
                // hidden and a preset PIN opens a dialog.
                setInputsEnabled(true);
                setNameRowLocked(false);
                setViewVisible(optionalContainer, true, false);
                setViewVisible(connectedDevicesDivider, true, false);
                setViewVisible(connectedDevices, true, false);

                ViewGroup devicesContainer = (ViewGroup)connectedDevices.findViewById(R.id.devices_container);
                setGroupVisible(devicesContainer, true);
                showDevices();
                deviceNameRow.editText.setText(planState.getSharedPlanDeviceName());
                deviceNameRow.editText.setInputType(InputType.TYPE_NULL);
                createButton.setVisibility(View.GONE);

                setPinVisible(true);
                rootView.findViewById(R.id.info_shared_plan).setVisibility(View.GONE);
                if (presetPin != null && !presetPin.isEmpty()) {
                    context_.showDialog(AlreadyPartOfAPlanDialog.newInstance(presetPin));
                }
            } break;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (activity instanceof BaseSetPlanFragment.IPlanSetup) {
            context_ = (BaseSetPlanFragment.IPlanSetup)activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement IPlanSetup");
        }

        planState = context_.getPlanState();
    }

    @Override
    public void onDetach()
    {
        // The references are cleared before `super.onDetach`.
        context_ = null;
        planState = null;
        super.onDetach();
    }

    @Override
    protected void initOptionalInfoRow() {
        super.initOptionalInfoRow();
        optionalContainer = rootView.findViewById(R.id.optional_container);
        setViewVisible(optionalContainer, false, false);
    }

    /**
     * Shows or hides the plan PIN and fills it in when shown.
     */
    private void setPinVisible(boolean visible)
    {
        // The view is looked up and its listener attached again on every call. The tag
        // R.id.plan_pin is how `onClick` recognises the view.
        planPinView = rootView.findViewById(R.id.plan_pin);
        planPinView.setTag(R.id.plan_pin);
        planPinView.setOnClickListener(this);
        setViewVisible(planPinView, visible, false);
        if (visible) {
            ((TextView)planPinView.findViewById(R.id.text_pin))
                .setText(((SharedPlanPlanConfig)planState.planConfig).getSharedPlanGroup().getGroupPin());
        }

    }


    @Override
    public void onPinReceived(String pin)
    {
        // Unlike `setPinVisible`, this shows the PIN from the argument rather than the one in the
        // controller's config.
        setInputsEnabled(false);
        ((TextView)planPinView.findViewById(R.id.text_pin)).setText(pin);
        ViewGroup devicesContainer = (ViewGroup)connectedDevices.findViewById(R.id.devices_container);
        setGroupVisible(devicesContainer, true);
        showDevices();
        createButton.setVisibility(View.GONE);
        setViewVisible(planPinView, true, true);
        setViewVisible(optionalContainer, true, true);
        setViewVisible(connectedDevicesDivider, true, false);
        setViewVisible(connectedDevices, true, false);
    }

    /**
     * Lists the group's devices as the engine holds them, one row each tagged with its server
     * device id. The owner removes another device by tapping its row and confirming.
     */
    private void showDevices()
    {
        // The list is cleared first so that repeated calls do not add duplicate rows. Both device
        // fetches are synchronous calls on the thread running this method.
        devicesContainer.removeAllViews();
        SharedPlanDevice ownDevice = planState.getSyncHelper().syncFetchSharedPlanDevice();
        boolean owner = ((SharedPlanPlanConfig)planState.planConfig).getSharedPlanGroup().getAmGroupOwner();
        for (final SharedPlanDevice device : planState.getSyncHelper().syncFetchAllSharedPlanDevices()) {
            TextView row = (TextView)getLayoutInflater().inflate(R.layout.row_shared_plan_device, devicesContainer, false);
            row.setText(device.getDisplayName());
            // The server device id tag is what `onDeviceRemoved` matches against.
            row.setTag(device.getServerDeviceId());
            // Only the owner gets click handlers, and never on its own row, which is found through
            // SharedPlanDevice `equals`.
            if (owner && !device.equals(ownDevice)) {
                row.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The chosen device is stored on the controller before the confirmation
                        // dialog, so that the device can be found from there after confirming.
                        planState.sharedPlanDevice = device;
                        Bundle arguments = new Bundle();
                        arguments.putString("device_to_delete", device.getDisplayName());
                        context_.showDialog(BaseDialogFragment.createWithBundle(DialogType.SharedPlanRemoveMemberConfirmationDialog, arguments));
                    }
                });
            }
            devicesContainer.addView(row);
        }
    }

    @Override
    public void onCreateEnabledChanged(boolean enabled)
    {
        setCreateEnabled(enabled);
    }

    @Override
    public void onDialogDismissed(BaseDialogFragment fragment) {

        // Dismissing the name or error dialog
        if (fragment instanceof SharedPlanNameDialog || fragment instanceof ErrorDialogFactory) {
            if (!planState.remoteRequestPending) {
                setCreateEnabled(true);
            }
        }
    }

    @Override
    public void onDisplayNameEntered(String text)
    {
        // Locking first sets `optionalShown`, so any later `submitPlan` applies and advances
        // without asking for a name again. `text` is not read.
        setNameRowLocked(true);
        planState.applyPlanChanges();
        planState.advanceSharedPlanState();
    }

    @Override
    public void onDeviceRemoved(SharedPlanDevice device) {

        // Searches the rows linearly by tag and removes the first match before showing a snackbar.
        // If no row matches, nothing happens.
        for (int i = 0; i < devicesContainer.getChildCount(); i++) {
            View child = devicesContainer.getChildAt(i);
            if (device.getServerDeviceId().equals(child.getTag())) {
                devicesContainer.removeView(child);

                String template = getString(R.string.Device_Removed);
                Snackbar snackbar = Snackbar.make(rootView, String.format(template, device.getDisplayName()), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            }
        }
    }

    @Override
    public void onNextStep() {
        submitPlan();
    }

    @Override
    final int getLayoutResId() { return R.layout.fragment_plan_setup_shared_create; }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        if (v.getTag() != null) {
            // The tag is cast to int. Rows with server id tags have their own listeners, so this
            // handler only matches the PIN view.
            switch((int)v.getTag()) {
                case R.id.plan_pin:
                    ViewHelper.sharePin(getActivity(), ((SharedPlanPlanConfig)planState.planConfig).getSharedPlanGroup().getGroupPin());
                    break;
            }
        }
    }

    private void setCreateEnabled(boolean isEnabled)
    {
        if (createButton != null) {
            createButton.setEnabled(isEnabled);
            createButton.setClickable(isEnabled);
            createButton.setAlpha(isEnabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Once the name row is locked, applies the plan changes and advances;
     * otherwise shows the display name dialog first.
     */
    final void submitPlan()
    {
        // Create is disabled first. It comes back through `onDialogDismissed` or
        // `onCreateEnabledChanged`.
        setCreateEnabled(false);
        if (optionalShown) {
            planState.applyPlanChanges();
            planState.advanceSharedPlanState();
        } else {
            BaseDialogFragment dialog = SharedPlanNameDialog.newInstance(planState.userDisplayName);
            dialog.show(getFragmentManager().beginTransaction(), "name");
        }
    }

    @Override
    public void setInputsEnabled(boolean enabled)
    {
        // `setRawInputType` sets the keyboard class without replacing the field's key listener.
        // When enabled it allows decimal numbers.
        dataLimitRow.editText.setRawInputType(enabled
                ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                : InputType.TYPE_NULL);
        dataLimitRow.editText.setEnabled(enabled);
        dataLimitRow.dropdown.setClickable(enabled);
        dataLimitRow.dropdown.setEnabled(enabled);
        dataUnlimitedRow.checkBox.setEnabled(enabled);
        cycleStartRow.dropdown.setClickable(enabled);
        cycleStartRow.dropdown.setEnabled(enabled);
        // Once the name row is locked, its input type is left as it is.
        if (!optionalShown) {
            deviceNameRow.editText.setInputType(!enabled
                    ? InputType.TYPE_NULL
                    : InputType.TYPE_CLASS_TEXT
            );
        }
    }

    /**
     * Hides the device name row once, the first time it is called.
     */
    private void setNameRowLocked(boolean isLocked)
    {
        // Runs only on the first call. `isLocked` is passed only as the last argument of
        // `setViewVisible`, and later calls do nothing whatever they pass.
        if (!optionalShown) {
            setViewVisible(deviceNameRow.rowView, false, isLocked);
            optionalShown = true;
        }

    }


}
