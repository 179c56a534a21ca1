/*
 * Debug form that builds test usage data and app installation events for automation testing. Each
 * unit dropdown stores its chosen unit string in the button's tag, and the parse helpers read that
 * tag to turn the typed values into bytes, minutes or days. The generate button passes these
 * values, an optional comma-separated package list and the start-today flag to
 * asyncStartDebugDataGeneration. The three event buttons send their package lists with an event
 * type ordinal. The status text shows WORKING when a task starts, and onDebugGenerateDataComplete
 * sets it to DONE.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.implementation.Callback;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEventTypeEnum;

/**
 * Activity for use in app data generation for automation testing.
 */
public class DebugAutomationDataGenerationActivity extends DrawerActivity
        implements View.OnClickListener {

    // View bindings
    private EditText                domesticDataInput;
    /**
     * The unit buttons keep the chosen unit in their tag, and the getUnitType, getFaceTimeMinutes
     * and getTotalTimePeriodDays helpers read it back.
     */
    private IcomoonIconButton       domesticDataUnitButton;
    private EditText                roamingDataInput;
    private IcomoonIconButton       roamingDataUnitButton;
    private EditText                domesticFaceTimeInput;
    private IcomoonIconButton       domesticFaceTimeUnitButton;
    private EditText                roamingFaceTimeInput;
    private IcomoonIconButton       roamingFaceTimeUnitButton;
    private EditText                timePeriodInput;
    private IcomoonIconButton       timePeriodUnitButton;
    private CheckBox                startTodayCheckBox;
    private Button                  generateButton;
    private EditText                packageNamesInput;
    private Button                  reinstallButton;
    private EditText                reinstallPackagesInput;
    private Button                  uninstallButton;
    private EditText                uninstallPackagesInput;
    private Button                  updateButton;
    private EditText                updatePackagesInput;
    private TextView                statusText;

    public DebugAutomationDataGenerationActivity() {
        super(R.string.OK, true, true, R.layout.phone_layout_empty, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("AUTOMATION DEBUG");
        // content_frame must be a LinearLayout here, or this cast throws.
        final LinearLayout contentFrame = (LinearLayout) findViewById(R.id.content_frame);

        // Inflate the activity layout
        final View root = LayoutInflater.from(this).inflate(R.layout.debug_automation_date_gen,
                contentFrame, false);
        // Inflating with attachToRoot false and then calling addView attaches the layout once,
        // under the frame's layout parameters.
        contentFrame.addView(root);

        // Capture UI elements
        domesticDataInput = (EditText) root.findViewById(R.id.domestic_data_input);
        domesticDataUnitButton = (IcomoonIconButton) root
                .findViewById(R.id.dropdown_domestic_data_unit);
        // Each dropdown starts on its first value, here "MB", as both its label and its tag.
        setupUnitDropdown(domesticDataUnitButton, "MB", "GB");

        roamingDataInput = (EditText) root.findViewById(R.id.roaming_data_input);
        roamingDataUnitButton = (IcomoonIconButton) root
                .findViewById(R.id.dropdown_roaming_data_unit);
        setupUnitDropdown(roamingDataUnitButton, "MB", "GB");

        domesticFaceTimeInput = (EditText) root.findViewById(R.id.domestic_face_time_input);
        domesticFaceTimeUnitButton = (IcomoonIconButton) root
                .findViewById(R.id.dropdown_domestic_face_time_unit);
        setupUnitDropdown(domesticFaceTimeUnitButton, "minutes", "hours");

        roamingFaceTimeInput = (EditText) root.findViewById(R.id.roaming_face_time_input);
        roamingFaceTimeUnitButton = (IcomoonIconButton) root
                .findViewById(R.id.dropdown_roaming_face_time_unit);
        setupUnitDropdown(roamingFaceTimeUnitButton, "minutes", "hours");

        timePeriodInput = (EditText) root.findViewById(R.id.time_period_input);
        timePeriodUnitButton = (IcomoonIconButton) root
                .findViewById(R.id.dropdown_time_period_unit);
        setupUnitDropdown(timePeriodUnitButton, "days", "weeks");

        packageNamesInput = (EditText) root.findViewById(R.id.package_names_input);

        uninstallPackagesInput = (EditText) root.findViewById(R.id.uninstall_packages);
        uninstallButton = (Button) root.findViewById(R.id.btn_uninstall_events);
        uninstallButton.setOnClickListener(this);

        reinstallPackagesInput = (EditText) root.findViewById(R.id.reinstall_packages);
        reinstallButton = (Button) root.findViewById(R.id.btn_reinstall_events);
        reinstallButton.setOnClickListener(this);

        updatePackagesInput = (EditText) root.findViewById(R.id.update_packages);
        updateButton = (Button) root.findViewById(R.id.btn_update_events);
        updateButton.setOnClickListener(this);

        statusText = (TextView) root.findViewById(R.id.generation_status);

        generateButton = (Button) root.findViewById(R.id.btn_generate_data);
        generateButton.setOnClickListener(this);

        startTodayCheckBox = (CheckBox) root.findViewById(R.id.cb_start_today);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.btn_generate_data:
                // The byte count uses the unit from the button tag, where "MB" maps to Mebibyte
                // and "GB" to Gibibyte.
                final long domesticBytes = BinaryUnitType.stringToByteCount(
                        domesticDataInput.getText().toString(),
                        getUnitType(domesticDataUnitButton));
                final long roamingBytes = BinaryUnitType.stringToByteCount(
                        roamingDataInput.getText().toString(),
                        getUnitType(roamingDataUnitButton));
                // The field should hold an integer. A non-integer entry is logged and gives 0, as
                // in getTotalTimePeriodDays.
                final int domesticFaceTimeMinutes = getFaceTimeMinutes(domesticFaceTimeInput,
                        domesticFaceTimeUnitButton);
                final int roamingFaceTimeMinutes = getFaceTimeMinutes(roamingFaceTimeInput,
                        roamingFaceTimeUnitButton);
                final int totalTimePeriodDays = getTotalTimePeriodDays();

                // An empty field gives null and not an array. Otherwise the text is split on
                // commas with no trimming, so "a, b" gives "a" and " b".
                final String[] packageName = !packageNamesInput.getText().toString().isEmpty()
                        ? packageNamesInput.getText().toString().split(",")
                        : null;
                asyncStartDebugDataGeneration(
                        domesticBytes,
                        roamingBytes,
                        domesticFaceTimeMinutes,
                        roamingFaceTimeMinutes,
                        packageName,
                        totalTimePeriodDays,
                        startTodayCheckBox.isChecked(),
                        Callback.getInstance());

                // Set after the async call starts; onDebugGenerateDataComplete changes it to DONE.
                statusText.setText("WORKING");

                break;
            case R.id.btn_uninstall_events:
                statusText.setText("WORKING");
                // Unlike the generate path, an empty field is still split, and "".split(",") gives
                // one empty string. The event type is passed as an ordinal, so the order of
                // AppInstallationEventTypeEnum decides its meaning.
                debugCreateInstallationEvents(uninstallPackagesInput.getText().toString().split(","),
                        AppInstallationEventTypeEnum.Uninstall.ordinal(), Callback.getInstance());
                break;
            case R.id.btn_update_events:
                statusText.setText("WORKING");
                debugCreateInstallationEvents(updatePackagesInput.getText().toString().split(","),
                        AppInstallationEventTypeEnum.Upgrade.ordinal(), Callback.getInstance());
                break;
            case R.id.btn_reinstall_events:
                statusText.setText("WORKING");
                debugCreateInstallationEvents(reinstallPackagesInput.getText().toString().split(","),
                        AppInstallationEventTypeEnum.Reinstall.ordinal(), Callback.getInstance());
                break;
        }
    }

    /**
     * Any tag other than "MB" or "GB", or a tag that is not a String, gives null.
     * setupUnitDropdown sets one of those two values as the tag.
     */
    private static BinaryUnitType getUnitType(IcomoonIconButton button) {
        try {
            switch ((String) button.getTag()) {
                case "MB":
                    return BinaryUnitType.Mebibyte;
                case "GB":
                    return BinaryUnitType.Gibibyte;
            }
        }
        catch (final ClassCastException ce) {
            Log.e("AutomationDataGen", ce.getMessage(), ce);
        }
        return null;
    }

    /**
     * Example: "2" with "hours" gives 120 and with "minutes" gives 2. Empty or non-integer text,
     * or any other tag, gives 0.
     */
    private static int getFaceTimeMinutes(EditText input, IcomoonIconButton button) {
        try {
            switch ((String) button.getTag()) {
                case "minutes":
                    return Integer.parseInt(input.getText().toString());
                case "hours":
                    return Integer.parseInt(input.getText().toString()) * 60;
            }
        }
        catch (final ClassCastException | NumberFormatException ce) {
            Log.e("AutomationDataGen", ce.getMessage(), ce);
        }
        return 0;
    }

    /**
     * Example: "3" with "weeks" gives 21, and with "days" it stays 3. The text is parsed before
     * the tag is read, so if the tag cast fails the parsed value is still returned.
     */
    private int getTotalTimePeriodDays() {
        int totalTimePeriodDays = 0;
        try {
            totalTimePeriodDays = Integer.parseInt(timePeriodInput.getText().toString());
            switch ((String) timePeriodUnitButton.getTag()) {
                case "weeks":
                    totalTimePeriodDays *= 7;
                    break;
                default:
                    break;
            }
        }
        catch (ClassCastException | NumberFormatException exception) {
            Log.e("AutomationDataGen", exception.getMessage(), exception);
        }
        return totalTimePeriodDays;
    }

    /**
     * Needs at least two values, since only values[0] and values[1] become menu items, and any
     * extra values are ignored.
     */
    private void setupUnitDropdown(final IcomoonIconButton button, String... values) {
        final PopupMenu menu = new PopupMenu(this, button, 0, android.R.attr.popupMenuStyle,
                R.style.PopupMenu);
        // Only the first two values are offered as options
        for (int i = 0; i < 2; i++) {
            menu.getMenu().add(values[i]);
        }
        button.setText(values[0]);
        button.setTag(values[0]);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Text and tag are both set from the menu item, so the value that is read always
                // matches the label shown.
                button.setText(item.getTitle().toString());
                button.setTag(item.getTitle().toString());
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });
    }

    @Override
    public void onDebugGenerateDataComplete(AutomationTaskEnum ate) {
        super.onDebugGenerateDataComplete(ate);
        // Both task types set DONE, and any other task type leaves the status text unchanged.
        switch (ate) {
            case GenerateDebugData:
                statusText.setText("DONE");
                break;
            case CreateInstallationEvent:
                statusText.setText("DONE");
                break;
        }
    }
}
