/*
 * Edits three data alarm rules, two custom thresholds and one daily limit. Each is shown as an
 * amount row with an MB/GB switch, followed by a disable-data checkbox row. loadAlarmRule fills a
 * row from its rule and from the stored unit choice, and any user change marks the row dirty
 * through its tag. On pause, each dirty row is turned back into a byte threshold, its unit is
 * persisted and the rule is handed to the host's AlarmRuleDelegate. The row tag (dirty flag) and
 * the edit text tag (chosen BinaryUnitType) are the state that ties loading, editing and saving
 * together.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.AlarmRuleDelegate;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.client.common.view.CustomEditText;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RuleTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IAlertRule;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

public final class AlarmsFragment extends BaseFragment
{
    private Context context;

    public View rootView;
    private AlarmRuleDelegate listener;

    private LinearLayout rowsLayout;
    /**
     * When false, updateRowVisibility hides all three disable-data rows.
     */
    public boolean rowsVisible;

    public View customAlarm1Row;
    public View customAlarm2Row;
    public View dailyAlarmRow;
    public View disableRow1;
    public View disableRow2;
    public View disableRow3;

    public IAlertRule customAlarm1Rule;
    public IAlertRule customAlarm2Rule;
    public IAlertRule dailyAlarmRule;

    //-------------------------------------------------------------------------
    // LifeCycle Management
    //-------------------------------------------------------------------------

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.linear_layout_vertical, container, false);
        resources = getResources();
        context = getActivity();

        rowsLayout = (LinearLayout)rootView.findViewById(R.id.root);

        customAlarm1Row = ThemeAttributes.createInputRow(context, R.string.PlansAndAlarms_Custom_Alarm1, inflater);
        customAlarm2Row = ThemeAttributes.createInputRow(context, R.string.PlansAndAlarms_Custom_Alarm2, inflater);
        dailyAlarmRow = ThemeAttributes.createInputRow(context, R.string.PlansAndAlarms_Custom_DailyAlarm, inflater);
        disableRow1 = ThemeAttributes.createCheckboxRow(context, R.string.PlansAndAlarms_Alarms_Disable, inflater);
        disableRow2 = ThemeAttributes.createCheckboxRow(context, R.string.PlansAndAlarms_Alarms_Disable, inflater);
        disableRow3 = ThemeAttributes.createCheckboxRow(context, R.string.PlansAndAlarms_Alarms_Disable, inflater);

        // Each amount row is followed by its own disable row. bindRow and saveAlarmRule use the
        // same pairings: custom 1 with row 1, custom 2 with row 2, daily with row 3.
        rowsLayout.addView(customAlarm1Row);
        rowsLayout.addView(disableRow1);
        rowsLayout.addView(customAlarm2Row);
        rowsLayout.addView(disableRow2);
        rowsLayout.addView(dailyAlarmRow);
        rowsLayout.addView(disableRow3);

        // Applies rowsVisible before the root is shown; while customAlarm1Rule is still null, the
        // shared-plan check is skipped.
        updateRowVisibility();

        bindRow(customAlarm1Row, disableRow1);
        bindRow(customAlarm2Row, disableRow2);
        bindRow(dailyAlarmRow, disableRow3);

        // INVISIBLE hides the fragment but keeps its space in the layout.
        rootView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView turns updateRowVisibility into a no-op after the view is torn down.
        rootView = null;
    }

    //-------------------------------------------------------------------------
    // Update UI
    //-------------------------------------------------------------------------

    public void updateRowVisibility()
    {
        // Guards calls made before onCreateView or after onDestroyView.
        if (rootView == null)
        {
            return;
        }

        int visibility = rowsVisible ? View.VISIBLE : View.GONE;

        disableRow1.setVisibility(visibility);
        disableRow2.setVisibility(visibility);
        disableRow3.setVisibility(visibility);

        // With a shared plan, the daily alarm's disable row stays hidden even when rowsVisible is
        // true. Only customAlarm1Rule's plan config is checked for this.
        if (customAlarm1Rule != null && customAlarm1Rule.getPlanConfig().getIsShared())
        {
            disableRow3.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AlarmRuleDelegate)activity;
        }
        catch (ClassCastException e) {
            // The exception is rethrown with the activity's name, so a host without
            // AlarmRuleDelegate fails at attach rather than on the first save.
            throw new ClassCastException(activity.toString() + " must implement interface");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // All three rows are offered for saving whenever the fragment pauses; saveAlarmRule skips
        // rows the user did not touch.
        saveAlarmRule(customAlarm1Rule, customAlarm1Row, disableRow1);
        saveAlarmRule(customAlarm2Rule, customAlarm2Row, disableRow2);
        saveAlarmRule(dailyAlarmRule, dailyAlarmRow, disableRow3);
    }

    private void saveAlarmRule(IAlertRule rule, View row, View disableRow)
    {
        // A null tag means the row has not been edited since it was last loaded or saved, so
        // nothing is written.
        if ((row.getTag() == null) || rule == null)
        {

            return;
        }

        EditText editText = (EditText)row.findViewById(R.id.edit_text);
        CheckBox checkBox = (CheckBox)disableRow.findViewById(R.id.checkbox);

        // The edit text tag holds the unit chosen by loadAlarmRule or by the MB/GB switch. It is
        // stored under the rule's key so the next load can restore it.
        BinaryUnitType units = (BinaryUnitType)editText.getTag();

        // Persist units
        putPref(buildUnitTypeKey(rule), units.name());

        // bytes stays 0 when the text is empty or fails to parse. For example, an emptied field
        // saves threshold 0 and disables the rule, since enabled requires bytes > 0.
        long bytes = 0;
        try {
            String existingText = editText.getText().toString();
            if(!StringUtil.isEmpty(existingText)){
                bytes = BinaryUnitType.stringToByteCount(editText.getText().toString(), units);
            }
        } catch (Exception ignored){}

        rule.setEnabled(bytes > 0);
        rule.setThreshold(bytes);
        // Rules saved here are set to absolute thresholds, and the disable-data flag copies the
        // checkbox.
        rule.setRuleType(RuleTypeEnum.AbsoluteThreshold);

        rule.setDisableData(checkBox.isChecked());
        // The daily rule is picked by identity and gets a one-day interval. The custom alarms copy
        // the interval count and type of their plan.
        if (rule == dailyAlarmRule)
        {
            rule.setInterval(1);
            rule.setIntervalType(IntervalTypeEnum.Daily);
        }
        else
        {
            rule.setInterval(rule.getPlanConfig().getIntervalCount());
            rule.setIntervalType(rule.getPlanConfig().getIntervalType());
        }

        // After the host receives the rule, the dirty flag is cleared, so a later pause skips the
        // row unless it changes again.
        listener.updateAlertRule(rule);
        setRowEditing(row, false);
    }

    /**
     * Wires one amount row and its disable row. Every listener here except the Done key marks the
     * amount row dirty, so the next saveAlarmRule writes it.
     */
    private void bindRow(final View row, final View disableRow)
    {
        TextView textMb = (TextView)row.findViewById(R.id.switch_text_one);
        TextView textGB = (TextView)row.findViewById(R.id.switch_text_two);
        final CustomEditText editText = (CustomEditText)row.findViewById(R.id.edit_text);

        final CheckBox checkBox = (CheckBox)disableRow.findViewById(R.id.checkbox);

        textMb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRowEditing(row, true);
                // Tapping MB stores Mebibyte as the unit tag and highlights the first switch; the
                // GB listener below does the same with Gibibyte and the second switch.
                editText.setTag(BinaryUnitType.Mebibyte);
                setSwitchSelected(row, R.id.switch_text_one, R.id.switch_text_two);
            }
        });

        textGB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRowEditing(row, true);
                editText.setTag(BinaryUnitType.Gibibyte);
                setSwitchSelected(row, R.id.switch_text_two, R.id.switch_text_one);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // On Done, the keyboard is hidden and focus is cleared, and returning true
                // consumes the action; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any text change marks the row dirty, including the setText calls made in
                // loadAlarmRule.
                setRowEditing(row, true);
            }
        });

        disableRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The whole disable row is the tap target, so the checkbox is toggled here before
                // the amount row is marked dirty.
                checkBox.setChecked(!checkBox.isChecked());
                setRowEditing(row, true);
            }
        });

        // New bindings start clean, so onPause saves nothing until the user acts.
        setRowEditing(row, false);
    }

    /**
     * The row's tag is the dirty flag: Boolean.TRUE after an edit and null when clean.
     */
    private static void setRowEditing(View row, boolean editing){
        if (editing){
            row.setTag(Boolean.TRUE);
        } else {
            row.setTag(null);
        }
    }

    private static String buildUnitTypeKey(IAlertRule rule) {
        if (rule == null) {
            Log.e("AlarmsFragment", "alertRule is null!");
        }

        // The key has the form UnitType/<hashed IMSI>/<plan mode name>/<rule name>, so the unit
        // choice is kept per subscriber, plan mode and rule.
        return String.format("%s/%s", "UnitType", String.format("%s/%s/%s", rule.getPlanConfig().getSubscriber().getHashedIMSI(), rule.getPlanConfig().getPlanModeType().name(), rule.getRuleName()));
    }

    /**
     * With a null rule the threshold is 0 and the box is unchecked, so the row shows an empty
     * field with the best-fit unit for 0, snapped to one of the two switches.
     */
    public void loadAlarmRule(IAlertRule rule, View row, View disableRow)
    {
        EditText editText = (EditText)row.findViewById(R.id.edit_text);
        CheckBox checkBox = (CheckBox)disableRow.findViewById(R.id.checkbox);

        long limitBytes = 0;
        boolean disableData = false;
        BinaryUnitType units = null;

        if (rule != null)
        {
            String unitTypecodeStr = getPref(buildUnitTypeKey(rule));
            limitBytes = rule.getThreshold();
            disableData = rule.getDisableData();
            // A stored unit is kept only while the threshold is not below that unit's code.
            // Otherwise it is dropped, and a best-fit unit is computed from the threshold.
            if (unitTypecodeStr != null)
            {
                units = BinaryUnitType.valueOf(unitTypecodeStr);
                if (limitBytes < units.getCode())
                {
                    units = null;
                }
            }
        }

        checkBox.setChecked(disableData);

        if (units == null)
        {
            units = BinaryUnitType.getBestFitUnit(limitBytes);
        }

        // The row offers only two switches, so any unit below Gibibyte becomes Mebibyte, and
        // Gibibyte or above becomes Gibibyte.
        if (units.ordinal() < BinaryUnitType.Gibibyte.ordinal())
        {
            setSwitchSelected(row, R.id.switch_text_one, R.id.switch_text_two);
            units = BinaryUnitType.Mebibyte;
        }
        else
        {
            setSwitchSelected(row, R.id.switch_text_two, R.id.switch_text_one);
            units = BinaryUnitType.Gibibyte;
        }

        editText.setTag(units);

        // A threshold of 0 or below shows an empty field rather than a number.
        if (0 < limitBytes)
        {
            editText.setText(BinaryUnitType.byteCountToString(getActivity(), limitBytes, units, false));
        }
        else
        {
            editText.setText("");
        }
        // The setText above fired the TextWatcher, which marked the row dirty; this reset means
        // loading alone never causes a save.
        setRowEditing(row, false);
    }

    /**
     * Passes the selected and the unselected switch text to ViewHelper.setSelectedTab, in that
     * order.
     */
    private static void setSwitchSelected(View row, int selectedId, int unselectedId)
    {
        TextView textOne = (TextView)row.findViewById(selectedId);
        TextView textTwo = (TextView)row.findViewById(unselectedId);
        ViewHelper.setSelectedTab(textOne, textTwo);
    }

}
