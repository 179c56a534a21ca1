/*
 * Drives a plan setup form: plan type (recurring or prepaid), billing cycle, custom cycle length
 * in days, cycle start and end pickers, and switchable data, voice and text limit panels. Most
 * setters take a sync flag: false only redraws views, as when bindPlanConfig loads a PlanConfig,
 * while true also writes into the shared planState controller and recomputes the cycle. The init
 * methods must run after the layout exists and before bindPlanConfig, because the setters use the
 * rows they create. User input reaches the setters through popup menus (group id is the row id,
 * item id is the code), tagged checkboxes and text watchers.
 */
package com.velnovel.android.da.client.common.planconfig;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.controller.PlanStateController;
import com.velnovel.android.da.client.common.dialog.WeekdayPickerDialogFragment;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class PlanConfigBaseFragment extends BaseSetPlanFragment implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, WeekdayPickerDialogFragment.OnWeekdaySetListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Keyed by plan type code (0 recurring, 1 prepaid); the keys become menu item ids, so
     * onMenuItemClick passes getItemId straight to setPlanType.
     */
    protected SparseArray<String> planTypeLabels     = new SparseArray<>();
    /**
     * Keyed by billing cycle code 0 to 3; as with plan types, the key is also the menu item id.
     */
    protected SparseArray<String> billingCycleLabels = new SparseArray<>();

    protected DropdownRow      planTypeRow;
    protected DropdownRow      billingCycleRow;
    protected EditTextUnitRow  cycleDurationRow;
    /**
     * Kept in a field so syncIntervalCount can detach and reattach it while rewriting the box,
     * which stops its own setText from re-entering.
     */
    private TextWatcher        cycleDurationWatcher;
    private RadioGroup         usageTypeGroup;
    private View               dataUsageView;
    private View               voiceUsageView;
    private View               textUsageView;

    /**
     * Null until the first showUsageView call; afterwards it lets a repeat selection of the same
     * panel return at once.
     */
    private View               selectedUsageView;

    private EditTextUnitRow    voiceLimitRow;
    private EditTextUnitRow    textLimitRow;
    private CheckBoxRow        unlimitedVoiceRow;
    private CheckBoxRow        unlimitedTextRow;


    /**
     * Mirrors the unlimited checkboxes; bindPlanConfig reads these right after setting them to
     * decide whether to fill the limit boxes.
     */
    private boolean            voiceUnlimited;
    private boolean            textUnlimited;

    /**
     * -1 means no preset; a value of 0 or more makes the daily time picker open at that hour on
     * the current day instead of at the cycle start time.
     */
    public int                 startHour     = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected final void updateStartDate(Date date, boolean syncToPlanState) {
        super.updateStartDate(date, syncToPlanState);

        // custom billing cycle
        if (cycleType == 3) {
            final PlanStateController pc = planState;
            final int intervalCount = pc.planConfig.getIntervalCount();
            final String intervalText = pc.dailyRepeat &&
                                        pc.dailyIntervalConfigured ?
                                        String.valueOf(intervalCount) : "";
            cycleDurationRow.editText.setText(intervalText);
        }
    }

    // plan types: 0 = recurring, 1 = prepaid
    protected void setPlanType(int planType, boolean syncToPlanState) {
        // The early return applies only to user changes; binding calls with sync false always
        // redraw, even when the stored code already matches.
        if (planType == this.planType && syncToPlanState) {
            return;
        }

        switch (planType) {
            case 0:
                setViewVisible(billingCycleRow.rowView, true, syncToPlanState);
                setViewVisible(cycleEndRow.rowView, false, syncToPlanState);

                // The end date text is cleared only on a user switch, so a bound prepaid end date
                // is not wiped while views are drawn.
                if (syncToPlanState) {
                    cycleEndRow.dropdown.setText("");
                }

                // Re-applies the current cycle so its rows reappear. After a switch from prepaid,
                // cycleType is already 0, so with sync true this returns at once and the Monthly
                // interval set below is what takes effect.
                setBillingCycle(cycleType, syncToPlanState);
                break;

            case 1:
                setViewVisible(billingCycleRow.rowView, false, syncToPlanState);
                setViewVisible(cycleDurationRow.rowView, false, syncToPlanState);
                setViewVisible(cycleEndRow.rowView, true, syncToPlanState);

                // Prepaid always uses cycle code 0, which hides the duration row. With sync true
                // this may set a Monthly interval that the Daily interval set below then replaces.
                setBillingCycle(0, syncToPlanState);
                break;

            default:
                // Unknown codes change nothing, not even the stored planType or its label.
                return;
        }

        this.planType = planType;

        // Recurring resets the cycle start and uses a Monthly interval; prepaid uses Daily, zeroes
        // the usage limit adjustment and clears startDateAdjusted. Both paths end with
        // refreshCycleStatus so cycle dates match the new interval.
        if (syncToPlanState) {
            final PlanStateController pc = planState;
            final boolean recurring = this.planType == 0;

            pc.planConfig.setIsRecurring(recurring);

            if (recurring) {
                pc.resetCycleStart();
                pc.setInterval(IntervalTypeEnum.Monthly, -1);
            } else {
                pc.setInterval(IntervalTypeEnum.Daily, -1);
                pc.planConfig.setUsageLimitAdjustment(0);
                pc.startDateAdjusted = false;
            }

            pc.refreshCycleStatus();
        }

        // Always redraws the start date from planState, with sync false so nothing is written
        // back.
        updateStartDate(planState.getCycleStartDate(false), false);
        planTypeRow.dropdown.setText(planTypeLabels.get(planType));
    }


    // billing cycles: 0 = monthly, 1 = weekly, 2 = daily, 3 = custom day count
    private void setBillingCycle(int cycleType, boolean syncToPlanModel) {
        // Same rule as setPlanType: only user changes that repeat the current code are skipped.
        if (this.cycleType == cycleType && syncToPlanModel) {
            return;
        }

        boolean durationAsDays = false;

        // Daily (2) titles the start row as a time, since onClick opens a time picker for it.
        // Every other code, unknown ones included, uses the plain start title, and only custom (3)
        // shows the duration row.
        switch (cycleType) {
            case 0: {
                cycleStartRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start));
                break;
            }
            case 1: {
                cycleStartRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start));
                break;
            }
            case 2: {
                cycleStartRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start_Time));
                break;
            }
            case 3: {
                cycleStartRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start));
                durationAsDays = true;
                break;
            }
            default: {
                cycleStartRow.titleView.setText(getString(R.string.PlanConfigScreen_Plan_Start));
            }
        }

        setViewVisible(cycleDurationRow.rowView, durationAsDays, syncToPlanModel);
        // Unlike setPlanType, an unknown code is still stored here, and its label lookup in the
        // SparseArray returns null.
        this.cycleType = cycleType;
        billingCycleRow.dropdown.setText(billingCycleLabels.get(cycleType));

        if (syncToPlanModel) {
            final PlanStateController pc = planState;

            switch (cycleType) {
                case 0:
                    pc.setInterval(IntervalTypeEnum.Monthly, -1);
                    break;

                case 1:
                    pc.setInterval(IntervalTypeEnum.Weekly, -1);
                    break;

                // Daily is a fixed count of 1. Custom reads its count from the duration box
                // through parseCappedDays, so for example typing 10 asks for a 10-day Daily
                // interval.
                case 2:
                    pc.setInterval(IntervalTypeEnum.Daily, 1);
                    break;

                case 3:
                    pc.setInterval(IntervalTypeEnum.Daily,
                            PlanStateController.parseCappedDays(cycleDurationRow.editText.getText().toString()));
                    break;

                // Unknown codes return before the start date is recomputed.
                default:
                    return;
            }

            // The flag passed is true only for the custom day-count cycle; the recomputed date is
            // then shown without writing it back.
            final Date newStartDate = pc.getCycleStartDate(cycleType == 3);
            updateStartDate(newStartDate, false);
        }
    }

    private void showUsageView(int buttonId, boolean syncToPlanState) {
        View usageView;

        // Maps the radio button id to its panel; any other id leaves the panels as they are.
        switch (buttonId) {
            case R.id.btn_data:
                usageView = dataUsageView;
                break;

            case R.id.btn_voice:
                usageView = voiceUsageView;
                break;

            case R.id.btn_text:
                usageView = textUsageView;
                break;

            default:
                return;
        }

        if (selectedUsageView != null && usageView == selectedUsageView) {
            return;
        }

        // Hiding all three panels before showing the chosen one leaves exactly one panel visible.
        dataUsageView.setVisibility(View.GONE);
        voiceUsageView.setVisibility(View.GONE);
        textUsageView.setVisibility(View.GONE);

        usageView.setVisibility(View.VISIBLE);
        selectedUsageView = usageView;

        if (syncToPlanState) {
            // The keyboard is hidden only when the user switches panels, not while binding.
            ViewHelper.hideKeyboard(context);
        }
    }

    /**
     * Runs from cycleDurationWatcher after each edit of the duration box.
     */
    protected final void syncIntervalCount() {
        final PlanStateController pc = planState;
        final int newIntervalCount = PlanStateController.parseCappedDays(cycleDurationRow.editText.getText().toString());

        // update interval count and refresh cycle start/end
        if (newIntervalCount >= 0) {
            pc.planConfig.setIntervalCount(newIntervalCount);
            pc.dailyIntervalConfigured = true;
        } else {
            pc.dailyIntervalConfigured = false;
        }
        pc.refreshCycleStatus();

        // update UI to latest interval count calculated by plan state
        if (!cycleDurationRow.editText.getText().toString().isEmpty()) {
            cycleDurationRow.editText.removeTextChangedListener(cycleDurationWatcher);
            final String newText = String.valueOf(planState.planConfig.getIntervalCount());
            cycleDurationRow.editText.setText(newText);
            cycleDurationRow.editText.setSelection(newText.length());
            cycleDurationRow.editText.addTextChangedListener(cycleDurationWatcher);
        }
    }

    /**
     * Writes the parsed contents of the voice box into planConfig; it runs on every edit of that
     * box and when voice is switched back to limited.
     */
    private void updateVoiceLimit() {
        final PlanStateController pc = planState;
        final String limitText = voiceLimitRow.editText.getText().toString();
        pc.planConfig.setVoiceLimit(PlanStateController.parseIntOrZero(limitText));
    }

    private void updateTextLimit() {
        final PlanStateController pc = planState;
        final String limitText = textLimitRow.editText.getText().toString();
        pc.planConfig.setTextLimit(PlanStateController.parseIntOrZero(limitText));
    }

    /**
     * Shows the limit row only when voice is limited. During binding the checkbox is set from
     * code; if that changes its state, its listener calls back in with sync true.
     */
    private void setVoiceUnlimited(boolean unlimited, boolean syncToPlanState) {
        voiceUnlimited = unlimited;
        setViewVisible(voiceLimitRow.rowView, !voiceUnlimited, syncToPlanState);

        if (!syncToPlanState) {
            unlimitedVoiceRow.checkBox.setChecked(voiceUnlimited);
        }

        if(syncToPlanState) {
            if (voiceUnlimited) {
                // -1 is the unlimited marker, the same value bindPlanConfig tests for.
                planState.planConfig.setVoiceLimit(-1);
                ViewHelper.hideKeyboard(context);
            } else {
                updateVoiceLimit();
            }
        }
    }


    /**
     * Same flow as setVoiceUnlimited, applied to the text limit row, its checkbox and planConfig's
     * text limit.
     */
    private void setTextUnlimited(boolean unlimited, boolean syncToPlanState) {
        textUnlimited = unlimited;
        setViewVisible(textLimitRow.rowView, !textUnlimited, syncToPlanState);

        if (!syncToPlanState) {
            unlimitedTextRow.checkBox.setChecked(textUnlimited);
        }

        if(syncToPlanState) {
            if (textUnlimited){
                planState.planConfig.setTextLimit(-1);
                ViewHelper.hideKeyboard(context);
            } else {
                updateTextLimit();
            }
        }

    }

    /**
     * Binds top-level properties from plan model to view state
     */
    protected void bindPlanConfig(PlanConfig planConfig) {
        // The billing cycle is set before the plan type because setPlanType(0, false) re-applies
        // the cycleType just stored. A Daily interval maps to code 2 for a count of 1 and to
        // custom code 3 for any other count, so a Daily interval of 7 shows the duration row.
        if (planConfig.getIsRecurring()) {
            // set billing cycle
            switch (planConfig.getIntervalType()) {
                case Monthly:
                    setBillingCycle(0, false);
                    break;

                case Weekly:
                    setBillingCycle(1, false);
                    break;

                case Daily:
                    switch (planConfig.getIntervalCount()) {
                        case 1:
                            setBillingCycle(2, false);
                            break;

                        default:
                            setBillingCycle(3, false);
                            planConfig.getIntervalCount();
                            break;
                    }

                default:
                    break;
            }

            // set plan type to recurring
            setPlanType(0, false);
        } else {
            // set prepaid billing cycle
            setBillingCycle(0, false);

            // set plan type to prepaid
            setPlanType(1, false);
            // Only prepaid plans show an end date, read from planState.
            updateEndDate(planState.getCycleEndDate(), false);
        }

        // The start date is first drawn with sync true, writing it to planState, then redrawn
        // further down with sync false after the data rows are set.
        updateStartDate(planState.getCycleStartDate(false), true);

        // data limit
        setUnlimited(planConfig.getUsageLimit() == -1L, false);
        if (!unlimited) {
            setDataLimit(planConfig.getUsageLimit());
        }

        // data used
        setDataUsed(planState.getEffectiveUsageLimit());

        updateStartDate(planState.getCycleStartDate(false), false);

        // voice
        showUsageView(R.id.btn_data, false);
        setVoiceUnlimited(planConfig.getVoiceLimit() == -1, false);
        if (!voiceUnlimited) {
            final long limitValue = planConfig.getVoiceLimit();
            // A limit of zero or less, other than -1, shows an empty box. The setText fires the
            // box's watcher, which writes the parsed value back into planConfig.
            voiceLimitRow.editText.setText(limitValue > 0 ? String.valueOf(limitValue) : "");
        }

        // text
        setTextUnlimited(planConfig.getTextLimit() == -1, false);
        if(!textUnlimited) {
            final long limitValue = planConfig.getTextLimit();
            textLimitRow.editText.setText(limitValue > 0 ? String.valueOf(limitValue) : "");
        }
    }

    /**
     * Needs rootView to exist. Both limit boxes get a text watcher that writes each edit straight
     * into planConfig, and both checkboxes are tagged with their row id so onCheckedChanged can
     * route them.
     */
    protected final void initUsageViews() {
        usageTypeGroup  = (RadioGroup) rootView.findViewById(R.id.usage_type_group);
        usageTypeGroup.setOnCheckedChangeListener(this);

        dataUsageView =  rootView.findViewById(R.id.usage_type_data);
        voiceUsageView =  rootView.findViewById(R.id.usage_type_voice);
        textUsageView =  rootView.findViewById(R.id.usage_type_text);


        // One four-character length filter shared by both limit boxes; setFilters replaces a box's
        // whole filter array, and it is called last for each box.
        InputFilter[] filters = new InputFilter [1];
        filters[0] = new InputFilter.LengthFilter(4);


        // The unit label comes from a plural resource resolved for a quantity of 100.
        voiceLimitRow  = new EditTextUnitRow(R.id.row_voice_limit,
                           R.string.PlanConfigScreen_Header_VoiceLimit,
                           context.getResources().getQuantityString(R.plurals.Summary_Usage_Voice_Quantity, 100));

        ViewHelper.hideKeyboardOnDone(voiceLimitRow.editText);
        ViewHelper.limitDefaultLength(voiceLimitRow.editText);
        voiceLimitRow.editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateVoiceLimit();
            }
        });

        voiceLimitRow.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ViewHelper.hideKeyboardOnDone(voiceLimitRow.editText);
        ViewHelper.limitDefaultLength(voiceLimitRow.editText);

        unlimitedVoiceRow = new CheckBoxRow(R.id.row_voice_unlimited,
                                R.string.PlanConfigScreen_Unlimited_Voice);

        setupCheckBox(this, unlimitedVoiceRow.rowId, unlimitedVoiceRow.checkBox);
        voiceLimitRow.editText.setFilters(filters);


        textLimitRow  = new EditTextUnitRow(R.id.row_text_limit,
                        R.string.PlanConfigScreen_Header_TextLimit,
                        context.getResources().getQuantityString(R.plurals.Summary_Usage_Text_Quantity, 100));

        ViewHelper.hideKeyboardOnDone(textLimitRow.editText);
        ViewHelper.limitDefaultLength(textLimitRow.editText);
        textLimitRow.editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateTextLimit();
            }
        });

        textLimitRow.editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        unlimitedTextRow = new CheckBoxRow(R.id.row_text_unlimited,
                                R.string.PlanConfigScreen_Unlimited_Text);
        setupCheckBox(this, unlimitedTextRow.rowId, unlimitedTextRow.checkBox);
        textLimitRow.editText.setFilters(filters);

    }

    /**
     * The label keys 0 and 1 match setPlanType's codes, and the row id becomes the menu group that
     * onMenuItemClick switches on.
     */
    protected final void initPlanTypeSelector() {
        planTypeRow = new DropdownRow(R.id.row_plan_type, R.string.PlansAndAlarms_PlanType);

        planTypeLabels.put(0,
                          getString(R.string.PlanConfigScreen_Type_Title_Recurring));

        planTypeLabels.put(1,
                          getString(R.string.PlanConfigScreen_Type_Title_PrePaid));

        setupUnitMenu(this, planTypeRow.rowId, planTypeRow.dropdown, planTypeLabels);
    }

    /**
     * Keys 0 to 3 match setBillingCycle's codes: monthly, weekly, daily and custom.
     */
    protected final void initBillingCycleSelector() {
        billingCycleRow = new DropdownRow(R.id.row_billing_cycle, R.string.PlanConfigScreen_Billing_Cycle);

        billingCycleLabels.put(0,
                              getString(R.string.OnBoarding_Selector_Monthly));

        billingCycleLabels.put(1,
                              getString(R.string.OnBoarding_Selector_Weekly));

        billingCycleLabels.put(2,
                              getString(R.string.OnBoarding_Selector_Daily));

        billingCycleLabels.put(3,
                              getString(R.string.Custom_Lowercase));

        setupUnitMenu(this, billingCycleRow.rowId, billingCycleRow.dropdown, billingCycleLabels);
    }

    /**
     * Adds the custom duration box and the end date row on top of the base start row. The duration
     * watcher is stored in a field so syncIntervalCount can detach it.
     */
    @Override
    protected final void initCycleStartRow() {
        super.initCycleStartRow();

        // custom interval text edit
        cycleDurationRow = new EditTextUnitRow(R.id.row_cycle_duration,
                               R.string.PlanConfigScreen_Cycle_Duration,
                               R.string.PlanConfigScreen_DurationInDaysPlaceholder);

        cycleDurationRow.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ViewHelper.hideKeyboardOnDone(cycleDurationRow.editText);
        ViewHelper.limitDefaultLength(cycleDurationRow.editText);
        cycleDurationWatcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                syncIntervalCount();
            }
        };
        cycleDurationRow.editText.addTextChangedListener(cycleDurationWatcher);

        // plan end date field
        cycleEndRow = new DropdownRow(R.id.row_cycle_end_date, R.string.PlanConfigScreen_Plan_End);
        cycleEndRow.dropdown.setOnClickListener(this);
    }

    @Override
    protected final void setupUnitMenu(PopupMenu.OnMenuItemClickListener listener,
                                 int menuTag,
                                 View anchorView,
                                 SparseArray<String> entries) {

        // Each entry becomes a menu item whose group is menuTag and whose id and order are both
        // the key, so items appear in key order. A tap on the anchor view shows the menu, and the
        // listener receives the selection.
        final PopupMenu menu = new PopupMenu(context, anchorView, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);

        for (int i = 0; i < entries.size(); i++) {
            final int key = entries.keyAt(i);
            menu.getMenu().add(menuTag, key, key, entries.valueAt(i));
        }

        menu.setOnMenuItemClickListener(listener);

        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.show();
            }
        });
    }

    @Override
    protected final void setupCheckBox(CompoundButton.OnCheckedChangeListener listener,
                                       int                                    checkBoxTag,
                                       CheckBox                               checkBox) {

        // The tag is the row id that onCheckedChanged casts back to Integer to pick a handler.
        checkBox.setTag(checkBoxTag);
        checkBox.setOnCheckedChangeListener(listener);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The group id names the row and the item id is the code; other groups go to the base
        // class.
        switch (menuItem.getGroupId()) {
            case R.id.row_plan_type:
                setPlanType(menuItem.getItemId(), true);
                return true;

            case R.id.row_billing_cycle:
                setBillingCycle(menuItem.getItemId(), true);
                return true;

            default:
                return super.onMenuItemClick(menuItem);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Untagged buttons are ignored, and tagged ones with an unknown id fall to the default
        // branch.
        if (buttonView.getTag() == null) {
            return;
        }

        switch ((Integer) buttonView.getTag()) {
            case R.id.row_data_unlimited:
                setUnlimited(isChecked, true);
                break;

            case R.id.row_voice_unlimited:
                setVoiceUnlimited(isChecked,true);
                break;

            case R.id.row_text_unlimited:
                setTextUnlimited(isChecked, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Start-row taps depend on the billing cycle. Weekly opens a weekday dialog and returns;
        // daily opens a date or time picker and then still reaches the base onClick; other cycles
        // go to the base onClick only. End-row taps open a date picker bounded by the cycle start
        // and return.
        if (view.getTag() != null) {
            switch ((Integer) view.getTag()) {
                case R.id.row_cycle_start_date:
                    switch (cycleType) {
                        case 1:
                            final Date startDate = planState.getCycleStartDate(false);
                            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            WeekdayPickerDialogFragment weekdayPicker =
                                    (WeekdayPickerDialogFragment) fragmentManager.findFragmentByTag("week_picker");

                            if (weekdayPicker != null) {
                                weekdayPicker.dismiss();
                            }

                            weekdayPicker = new WeekdayPickerDialogFragment();

                            final Calendar dateCalendar = Calendar.getInstance();
                            dateCalendar.setTime(startDate);
                            // Calendar numbers days from Sunday as 1 to Saturday as 7, so
                            // subtracting 1 gives a 0-based index; a Wednesday (4) preselects day
                            // 3.
                            final int weekDay = dateCalendar.get(Calendar.DAY_OF_WEEK) - 1;

                            weekdayPicker.selectedDay = weekDay;
                            weekdayPicker.listener = this;
                            // Records the tag of the picker being opened; the dialog is shown
                            // under the same tag.
                            pendingPickerTag = "week_picker";

                            weekdayPicker.show(fragmentManager, "week_picker");
                            return;

                        case 2:
                            // The flag is true for plan type code 0 (recurring); a prepaid plan
                            // gets a date picker instead of a time picker.
                            final boolean isPlanDaily = (planType == 0);
                            if (!isPlanDaily) {
                                showDatePicker(planState.getCycleStartDate(false), null, "start_date");
                                break;
                            }

                            // daily (fixed): choose time
                            Calendar startCalendar = Calendar.getInstance();
                            // With a preset hour, the calendar keeps today's date, takes that hour
                            // and clears the minute; otherwise it copies the current cycle start.
                            if (startHour >= 0) {
                                startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
                                startCalendar.clear(Calendar.MINUTE);
                            } else {
                                final Date startDateTime = planState.getCycleStartDate(false);
                                startCalendar.setTime(startDateTime);
                            }

                            final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                    this,
                                    startCalendar.get(Calendar.HOUR_OF_DAY),
                                    startCalendar.get(Calendar.MINUTE),
                                    DateFormat.is24HourFormat(context));

                            // Lists every second of the day, 24 × 60 × 60 = 86,400 time points,
                            // and hands them to the dialog sorted.
                            List<Timepoint> selectableTimes = new ArrayList<>();
                            for(int h=0; h < 24; h++) {
                                for(int m=0; m < 60; m++) {
                                    for(int s=0; s < 60; s++) {
                                        selectableTimes.add(new Timepoint(h, m, s));
                                    }
                                }
                            }
                            timePickerDialog.f_3 = selectableTimes.toArray(new Timepoint[selectableTimes.size()]);
                            Arrays.sort(timePickerDialog.f_3);
                            timePickerDialog.c = false;
                            timePickerDialog.a = this;

                            if (darkTheme) {
                                timePickerDialog.d_3 = true;
                                timePickerDialog.e_3 = true;
                            }

                            pendingPickerTag = "start_date";
                            timePickerDialog.show(getActivity().getSupportFragmentManager(), "start_date");
                            break;

                        default:
                            break;
                    }
                    break;

                case R.id.row_cycle_end_date:
                    final Date endDate = planState.getCycleEndDate();
                    final Date startDate = planState.getCycleStartDate(true);
                    showDatePicker(endDate, startDate, "end_date");
                    return;
            }
        }

        // Reached by untagged views, other tags and start-row taps that do not return above.
        super.onClick(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the usage type radio group switches panels; other groups are ignored.
        switch (group.getId()) {
            case R.id.usage_type_group:
                showUsageView(checkedId, true);
                break;
        }
    }
}
