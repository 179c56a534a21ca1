/*
 * Abstract base fragment for the plan-configuration screens. It finds row helpers in a layout
 * supplied by a subclass, shows the data limit, data used and cycle start and end, and writes each
 * edit into the PlanStateController taken from the host activity through IPlanSetup. onAttach must
 * run before onCreate, because onCreate reads preferences through the stored context; the init*Row
 * methods need rootView, so they can only run after onCreateView. Picker callbacks clear
 * pendingPickerTag and pass the picked value to updateStartDate or updateEndDate. The shared-plan
 * hooks at the end are empty and are overridden by subclasses.
 */
package com.velnovel.android.da.client.common.planconfig;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.TextWatcherAdapter;
import com.velnovel.android.da.client.common.controller.PlanStateController;
import com.velnovel.android.da.client.common.data.Theme;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.WeekdayPickerDialogFragment;
import com.velnovel.android.da.client.common.utils.DateFormatBuilder;
import com.velnovel.android.da.client.common.utils.HeightAnimation;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.client.common.view.DisableableScrollView;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.wdullaer.materialdatetimepicker.date.b_2;
import com.wdullaer.materialdatetimepicker.date.c_2;
import com.wdullaer.materialdatetimepicker.time.f;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * The fragment is itself the listener for rows, popup menus and pickers. The row id stored as each
 * view's tag picks the branch in onClick, onCheckedChanged and onMenuItemClick.
 */
public abstract class BaseSetPlanFragment 
	extends Fragment 
	implements PopupMenu.OnMenuItemClickListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		WeekdayPickerDialogFragment.OnWeekdaySetListener,
		b_2.b_3, c_2.a_2, c_2.b_2,
		f.c_2 {
	
	/**
	 * The BaseRow constructors look up their views in this inflated layout, so no row can be built
	 * before onCreateView has run.
	 */
	protected ViewGroup rootView;
	protected Context context;	
	public DisableableScrollView rootScroll;
	
	/**
	 * A value of 0 selects the recurring-cycle labels in updateStartDate. Any other value gives a
	 * month/day/year label. Only 1 also fills the end-date label and clears the end date after a
	 * new start date is picked.
	 */
	protected int planType;
	/**
	 * Only read while planType is 0 (and in onClick). It selects the start label format: 0
	 * monthly, 1 day name, 2 time, 3 full date with a custom interval.
	 */
	protected int cycleType;
	
	protected CheckBoxRow dataUnlimitedRow;
	protected EditTextRow dataLimitRow;
	protected DropdownRow cycleStartRow;
	protected EditTextRow dataUsedRow;
	protected DropdownRow cycleEndRow;
	
	/**
	 * This is the same controller object the host activity returns. It is set to null in onDetach,
	 * so callbacks that arrive after detach would fail on it.
	 */
	protected PlanStateController planState;
	
	/**
	 * Holds a clone of the locale's best "h:mm" pattern and formats the start label when cycleType
	 * is 2.
	 */
	private SimpleDateFormat timeFormat;
	
	/**
	 * Keys are BinaryUnitType ordinals. setupUnitMenu also uses them as menu item ids, so
	 * onMenuItemClick can map an item back with values()[itemId].
	 */
	protected SparseArray<String> unitLabels = new SparseArray<String>();
	
	protected BinaryUnitType dataUsedUnit = BinaryUnitType.Mebibyte,
			dataLimitUnit = BinaryUnitType.Gibibyte;
	
	protected boolean unlimited;
	/**
	 * Set only by the date-picker callback for "start_date". updateStartDate consumes it to clear
	 * the end date once per pick.
	 */
	protected boolean startDatePicked;
	protected boolean darkTheme;
	
	/**
	 * Holds the tag of a picker dialog that is showing and not yet answered. Every picker callback
	 * resets it, and onDetach removes a dialog still found under it.
	 */
	protected String pendingPickerTag;
	protected IPlanSetup context_;

	public interface IPlanSetup {
		PlanStateController getPlanState();
		void showDialog(BaseDialogFragment dialogFragment);
		Currency getCurrency();
		float getPriceFactor();
	}
	
	/**
	 * The context is already set here because onAttach runs before onCreate. If the "ThemeIndex"
	 * key is missing it reads as 0, and darkTheme is true only when the stored index equals
	 * Theme.Dark's ordinal.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		timeFormat = (SimpleDateFormat)DateFormatBuilder
				.getBestFormat("h:mm", Locale.getDefault()).clone();
		
		darkTheme = context.getSharedPreferences(
				"mdm_preferences", Context.MODE_PRIVATE).
				getInt("ThemeIndex", 0) == Theme.Dark.ordinal();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = (ViewGroup)inflater.inflate(getLayoutResId(), container, false);
		return rootView;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootScroll = (DisableableScrollView)view.findViewById(R.id.root_scroll);
	}
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The host must implement IPlanSetup. Any other activity makes the attach fail at once instead
	 * of failing later on a null planState.
	 */
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = activity;
		
		// Used for communicating with the parent Activity
		if (activity instanceof IPlanSetup) {
            context_ = (IPlanSetup) activity;
            planState = context_.getPlanState();
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement IPlanSetup");
        }
        
	}
	
	public void onDetach() {
		// A picker left open would outlive this fragment and call back into it.
		// commitAllowingStateLoss is used because detach can come after the activity has saved its
		// state, when a plain commit would throw.
		if (pendingPickerTag != null && 
				getFragmentManager().findFragmentByTag(pendingPickerTag) != null) {
			
			getFragmentManager().beginTransaction().remove(getFragmentManager().
					findFragmentByTag(pendingPickerTag)).commitAllowingStateLoss();
			pendingPickerTag = null;
		}
		
		super.onDetach();
		context = null;
		context_ = null;
		planState = null;
	}
	
	/**
	 * The returned layout must contain the ids looked up here, such as root_scroll and the row
	 * ids.
	 */
	abstract int getLayoutResId();
	
	// ========================================================================
	// Fragment arguments
	// ========================================================================

	protected static Bundle createArguments(PlanConfig planConfig) {
		Bundle args = new Bundle();
		args.putParcelable("extra.plan.config", planConfig);
		return args;
	}

	/**
	 * Returns null and logs an error when the arguments or the key are missing, so callers must
	 * handle null.
	 */
	protected final PlanConfig getPlanConfig() {
		Bundle args = getArguments();
		if (args != null && args.containsKey("extra.plan.config")) {
			return args.getParcelable("extra.plan.config");
		}
		else {
			Log.e("BaseSetPlanFragment", "EXTRA_PLAN_CONFIG expected");
			return null;
		}
	}
	
	// ========================================================================
	// Plan Start/End
	// ========================================================================

	protected void updateStartDate(Date date, boolean updatePlan) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		String label;
		
		if (planType == 0) {
			String param1;
			boolean customInterval;
			
			// Each case sets a label template and param1. For the monthly case, day 15 becomes the
			// ordinal text from ViewHelper, which the later String.format inserts into the
			// Renewal_Month string.
			switch (cycleType) {
			case 0:
				// Monthly cycle starts on a fixed day of each month
				label = getString(R.string.PlanConfigScreen_Cycle_Renewal_Month);
				param1 = String.valueOf(ViewHelper.getDayOrdinal(getActivity(), cal.get(Calendar.DAY_OF_MONTH)));
				customInterval = false;
				break;
			case 1:
				label = ViewHelper.formatDayName(cal.getTime());
				param1 = "";
				customInterval = false;
				break;
			case 2:
				label = timeFormat.format(cal.getTime());
				param1 = "";
				customInterval = false;
				break;
			case 3:
				label = ViewHelper.formatMonthDateYear(cal.getTime());
				param1 = "";
				customInterval = true;
				break;
			default:
				label = "";
				param1 = "";
				customInterval = false;
				break;
			}
			
			// only this cycle type keeps a custom interval count
			planState.dailyRepeat = customInterval;
			if (!customInterval) {
				planState.planConfig.setIntervalCount(1);
				planState.dailyIntervalConfigured = false;
			}
			planState.refreshCycleStatus();
			
			label = String.format(label, param1);
			
		} else {
			// Prepaid/pay as you go
			
			SimpleDateFormat sdf = new SimpleDateFormat("MMM");
	    	String month = sdf.format(cal.getTime());
			int year = cal.get(Calendar.YEAR);
			label = String.format("%s %d, %d", 
					month, cal.get(Calendar.DAY_OF_MONTH), year);
		}
		
		cycleStartRow.dropdown.setText(label);

		if (updatePlan) {
			planState.setStartDate(date);
			
			// For planType 1, picking a new start date blanks the end label and sets the
			// expiration to the start date. startDatePicked is then reset, so redraws that follow
			// do not repeat this.
			if (planType == 1 && startDatePicked) {
				cycleEndRow.dropdown.setText("");
				planState.setExpirationDate(date);
				startDatePicked = false;
			}
		}
	}

	/**
	 * The label stays empty unless planType is 1, so for other plan types the end row is always
	 * blanked, while the expiration date is still stored when updatePlan is true.
	 */
	protected final void updateEndDate(Date date, boolean updatePlan) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		String label = "";
		
		if (planType == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM");
	    	String month = sdf.format(cal.getTime());
			int year = cal.get(Calendar.YEAR);
			label = String.format("%s %d, %d", 
					month, cal.get(Calendar.DAY_OF_MONTH), year);
		}
		
		cycleEndRow.dropdown.setText(label);
		
		if (updatePlan)
			planState.setExpirationDate(date);
	}
	
	// ========================================================================
	// Data Used
	// ========================================================================
	
	protected final void setDataUsed(long usage) {
		BinaryUnitType usageUnit = BinaryUnitType.getBestFitUnit(usage);

		if (usageUnit != BinaryUnitType.Mebibyte)
			usageUnit = BinaryUnitType.Gibibyte;

		setDataUsedUnit(usageUnit, false);
		dataUsedRow.editText.setText(BinaryUnitType.byteCountToString(null, usage, usageUnit, false));
	}
	
	/**
	 * The stored adjustment is the entered amount minus the measured cycleUsage. For example, if
	 * the text converts to 3 GiB and cycleUsage is 1 GiB, the adjustment becomes 2 GiB.
	 */
	protected final void applyDataUsed() {
		String usage = dataUsedRow.editText.getText().toString();
		
		// Empty text zeroes the adjustment and rebuilds the display and best-fit unit from
		// cycleUsage alone, so the field can later be refilled with the measured value.
		if (StringUtil.isEmpty(usage)) {
			// no adjustment: show the measured usage again
			planState.planConfig.setUsageLimitAdjustment(0L);
			planState.usageUnit = BinaryUnitType.getBestFitUnit(
					planState.planConfig.getUsageLimitAdjustment() + planState.cycleUsage);
			planState.usageDisplay = BinaryUnitType.byteCountToString(null,
					planState.planConfig.getUsageLimitAdjustment() + planState.cycleUsage,
					planState.usageUnit, false);
			planState.usageAdjustmentReset = false;
			planState.refreshCycleStatus();
			return;
		}
		
		BinaryUnitType unit = dataUsedUnit;
		String.format(Locale.ENGLISH, "setDataUsageLimitAdjustment(%s, %s)", usage, unit.name());
		
		// Identical text and unit mean the field still shows what planState produced itself, so
		// the adjustment is left as it is and only the reset flag is cleared.
		if (unit.equals(planState.usageUnit) && usage.equals(planState.usageDisplay)) {
			planState.usageAdjustmentReset = false;
		} else {
			// the adjustment is the difference between the entered and the measured usage
			long usageBytes = BinaryUnitType.stringToByteCount(usage, unit);
			planState.planConfig.setUsageLimitAdjustment(usageBytes - planState.cycleUsage);
			planState.usageDisplay = usage;
			planState.usageUnit = unit;
			planState.usageAdjustmentReset = true;
		}
		planState.refreshCycleStatus();
	}
	
	/**
	 * applyChange is true when the user picks a unit from the menu, which reconverts the current
	 * text in the new unit. It is false when the value is set from code.
	 */
	private void setDataUsedUnit(BinaryUnitType unit, boolean applyChange) {
		dataUsedUnit = unit;
		dataUsedRow.dropdown.setText(unitLabels.get(dataUsedUnit.ordinal()));

		if (applyChange)
			applyDataUsed();
	}

	// ========================================================================
	// Data Limit
	// ========================================================================

	protected final void setDataLimit(long limit) {
		BinaryUnitType limitUnit;

		if (limit == 0) {
			limitUnit = BinaryUnitType.Gibibyte;

		} else {
			// make sure this is MB or GB
			limitUnit = BinaryUnitType.getBestFitUnit(limit);

			if (limitUnit != BinaryUnitType.Mebibyte)
				limitUnit = BinaryUnitType.Gibibyte;
		}

		setDataLimitUnit(limitUnit, false);
		dataLimitRow.editText.setText(limit > 0 ? BinaryUnitType.byteCountToString(
				null, limit, dataLimitUnit, false) : "");
	}

	/**
	 * Runs on every text change and on every unit change, so the plan always holds the byte count
	 * of the current text in dataLimitUnit.
	 */
	protected final void applyDataLimit() {
		String limitText = dataLimitRow.editText.getText().toString();

		planState.planConfig.setUsageLimit(BinaryUnitType.stringToByteCount(limitText, dataLimitUnit));
		planState.refreshCycleStatus();
	}
	
	private void setDataLimitUnit(BinaryUnitType unit, boolean applyChange) {
		dataLimitUnit = unit;
		dataLimitRow.dropdown.setText(unitLabels.get(dataLimitUnit.ordinal()));

		if (applyChange)
			applyDataLimit();
	}
	
	// ========================================================================
	// Unlimited data
	// ========================================================================

	protected final void setUnlimited(boolean isUnlimited, boolean applyChange) {
		unlimited = isUnlimited;
		setViewVisible(dataLimitRow.rowView, !unlimited, applyChange);

		if (!applyChange) {
			dataUnlimitedRow.checkBox.setChecked(unlimited);
			setDataLimitUnit(BinaryUnitType.Gibibyte, false);
		}

		if (applyChange) {
			// A usage limit of -1 is stored for unlimited. Unchecking restores the limit from
			// whatever text the limit field still holds.
			if (unlimited) {
				planState.planConfig.setUsageLimit(-1L);
				planState.refreshCycleStatus();
				ViewHelper.hideKeyboard(context);

			} else {
				applyDataLimit();
			}
		}
	}
	
	// ========================================================================
	// DatePicker
	// ========================================================================
	
	protected final void showDatePicker(Date minDate, Date maxDate, String tag) {
		Calendar cal = Calendar.getInstance();

		if (minDate != null)
			cal.setTime(minDate);

		b_2 dpd = b_2.a(this, cal.
				get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		dpd.a = this;

		if (maxDate != null) {
			Calendar calMax = Calendar.getInstance();
			calMax.setTime(maxDate);			
			dpd.a(calMax);
		}

		if (darkTheme)
			dpd.k();

		pendingPickerTag = tag;
		dpd.show(getActivity().getSupportFragmentManager(), tag);
	}
	
	// ========================================================================
	// Misc. helpers
	// ========================================================================

	protected static void setViewVisible(View view, boolean visible, boolean animate) {
		// adjust row visibility
		int rowViewVisibility;

		if (visible) {
			rowViewVisibility = View.VISIBLE;
		} else {
			rowViewVisibility = View.GONE;
		}

		if (!animate) {
			// no animation
			view.setVisibility(rowViewVisibility);

		} else {
			if (view.getVisibility() != rowViewVisibility) {
				HeightAnimation anim = null;

				// Expanding measures the view with unspecified bounds to learn its full height,
				// and HeightAnimation gets 0 on this branch and 1 on the collapse branch.
				// Collapsing uses the measured height the view already has.
				if (rowViewVisibility == View.VISIBLE) {
					// measure the view and expand to that height
					view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					anim = new HeightAnimation(view, 0);

				} else {
					anim = new HeightAnimation(view, 1);
				}

				anim.targetHeight = view.getMeasuredHeight();
				view.startAnimation(anim);
			}
		}
	}
	
	/**
	 * The row id stored as the tag is what onCheckedChanged switches on.
	 */
	protected void setupCheckBox(CompoundButton.OnCheckedChangeListener checkedChangeListener, int id, CheckBox checkBox) {
		checkBox.setTag(id);
		checkBox.setOnCheckedChangeListener(checkedChangeListener);
	}
	
	/**
	 * The menu group is the row id and each item's id and order are the unit ordinal.
	 * onMenuItemClick uses the group to find the row and the item id to find the unit. The entries
	 * are copied when this runs, so later changes to units do not reach an existing menu.
	 */
	protected void setupUnitMenu(PopupMenu.OnMenuItemClickListener menuItemClickListener, 
			final int menuId, View menuButton, final SparseArray<String> units) {
		
		final PopupMenu popupMenu = new PopupMenu(context, menuButton, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);
		
		for (int i = 0; i < units.size(); ++i) {
			int id = units.keyAt(i);
			popupMenu.getMenu().add(menuId, id, id, units.valueAt(i));
		}

		popupMenu.setOnMenuItemClickListener(menuItemClickListener);
		
		menuButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				popupMenu.show();
			}
		});
	}
	
	// ========================================================================
	// Row initializers
	// ========================================================================
	
	protected class BaseRow {

		public int rowId;
		public ViewGroup rowView;
		public TextView titleView;

		public BaseRow(int rowId, int titleResId) {
			this.rowId = rowId;
			rowView = (ViewGroup) BaseSetPlanFragment.this.rootView.findViewById(rowId);
			titleView = (TextView) rowView.findViewById(R.id.title);
			titleView.setText(titleResId);
		}
	}
	
	/**
	 * Tagging the dropdown with the row id lets onClick dispatch on it.
	 */
	protected final class DropdownRow extends BaseRow {
		public IcomoonIconButton dropdown;

		public DropdownRow(int rowId, int titleResId) {
			super(rowId, titleResId);
			dropdown = (IcomoonIconButton) rowView.findViewById(R.id.dropdown);
			dropdown.setTag(rowId);
		}
	}
	
	protected final class EditTextRow extends BaseRow {
		
		public EditText editText;
		public IcomoonIconButton dropdown;
		
		public EditTextRow(int rowId, int titleResId) {
			super(rowId, titleResId);
			editText = (EditText) rowView.findViewById(R.id.edit_text);
			dropdown = (IcomoonIconButton) rowView.findViewById(R.id.dropdown);
			editText.setTag(rowId);
			dropdown.setTag(rowId);
		}
	}
	
	/**
	 * A unitResId of 0 or less, such as the -1 default, keeps whatever unit text the layout
	 * already shows.
	 */
	protected final class EditTextUnitRow extends BaseRow {
		
		public EditText editText;
		public TextView unitText;
		
		public EditTextUnitRow(int rowId, int titleResId) {
			this(rowId, titleResId, -1);
		}
		
		public EditTextUnitRow(int rowId, int titleResId, int unitResId) {
			super(rowId, titleResId);
			editText =  (EditText) rowView.findViewById(R.id.edit_text);
			unitText = (TextView) rowView.findViewById(R.id.unit);
			editText.setTag(rowId);
			if (unitResId > 0)
				unitText.setText(unitResId);
		}
		
		public EditTextUnitRow(int rowId, int titleResId, String unit) {
			super(rowId, titleResId);
			editText =  (EditText) rowView.findViewById(R.id.edit_text);
			unitText = (TextView) rowView.findViewById(R.id.unit);
			editText.setTag(rowId);
			unitText.setText(unit);
		}
	}
	
	/**
	 * No tag is set here; setupCheckBox adds it so that onCheckedChanged can match the row.
	 */
	protected final class CheckBoxRow extends BaseRow {
		
		public CheckBox checkBox;

		public CheckBoxRow(int rowId, int titleResId) {
			super(rowId, titleResId);
			checkBox = (CheckBox)rowView.findViewById(R.id.checkbox);
		}
	}
	
	/**
	 * This fills unitLabels, which initDataUsedRow also passes to its menu. If initDataUsedRow
	 * runs first, its unit menu is built from an empty map. The unlimited-data checkbox row is
	 * created here too.
	 */
	protected final void initDataLimitRow() {
		dataLimitRow = new EditTextRow(R.id.row_data_limit, R.string.PlanConfigScreen_Header_DataLimit);
		ViewHelper.hideKeyboardOnDone(dataLimitRow.editText);
		ViewHelper.limitDefaultLength(dataLimitRow.editText);
		
		dataLimitRow.editText.addTextChangedListener(new TextWatcherAdapter() {

			public void afterTextChanged(Editable editable) {
				applyDataLimit();
			}
		});
		
		dataLimitRow.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		unitLabels.put(BinaryUnitType.Gibibyte.ordinal(), getString(R.string.UnitOfMeasure_GB));
		unitLabels.put(BinaryUnitType.Mebibyte.ordinal(), getString(R.string.UnitOfMeasure_MB));
		
		setupUnitMenu(this, dataLimitRow.rowId, dataLimitRow.dropdown, unitLabels);
		
		dataUnlimitedRow = new CheckBoxRow(R.id.row_data_unlimited, R.string.PlanConfigScreen_Unlimited_Data);
		
		setupCheckBox(this, dataUnlimitedRow.rowId, dataUnlimitedRow.checkBox);
	}
	
	/**
	 * The dropdown already carries its row id as a tag, so a click reaches the
	 * row_cycle_start_date branch of onClick.
	 */
	protected void initCycleStartRow() {
		cycleStartRow = new DropdownRow(R.id.row_cycle_start_date, 
				R.string.PlanConfigScreen_Plan_Start);
		cycleStartRow.dropdown.setOnClickListener(this);
	}
	
	protected final void initDataUsedRow() {
		dataUsedRow = new EditTextRow(R.id.row_used_this_cycle, R.string.PlanConfigScreen_Data_Used);
		ViewHelper.hideKeyboardOnDone(dataUsedRow.editText);
		ViewHelper.limitDefaultLength(dataUsedRow.editText);
		dataUsedRow.editText.addTextChangedListener(new TextWatcherAdapter() {

			public void afterTextChanged(Editable editable) {
				applyDataUsed();
			}
		});
		// Leaving the field while it is empty refills it with the plan's effective usage. That
		// setText fires the text watcher, which runs applyDataUsed again.
		dataUsedRow.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && StringUtil.isEmpty(dataUsedRow.editText.getText().toString())) {
					refreshDataUsed();
				}
			}
		});
		
		dataUsedRow.editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		setupUnitMenu(this, dataUsedRow.rowId, dataUsedRow.dropdown, unitLabels);
	}
	
	protected void initOptionalInfoRow() {
		rootView.findViewById(R.id.optional_info).setOnClickListener(this);		
	}
	
	// ========================================================================
	// Interface implementations
	// ========================================================================
	
	// day-of-month picker listener
	public final void a(c_2 dialog, int dayOfMonth) {
		pendingPickerTag = null;
		String text = "You picked the following day: " + dayOfMonth;
		new StringBuilder().append(dialog.getTag()).append(" - ").append(text);
		Calendar calendar = Calendar.getInstance();
		
		TimeUtils.setTimeToBeginningOfDay(calendar);
		
		calendar.set(Calendar.YEAR, 2013);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		updateStartDate(calendar.getTime(), true);
	}
	
	public final String b(int day) {
		return ViewHelper.getDayOrdinal(getActivity(), day);
	}
	
	// DatePicker listener
	public final void a(b_2 view, int year, int monthOfYear, int dayOfMonth) {
		pendingPickerTag = null;
		String text = "You picked the following date: " + dayOfMonth + "/"
				+ (monthOfYear + 1) + "/" + year;
		new StringBuilder().append(view.getTag()).append(" - ").append(text);
		Calendar calendar = Calendar.getInstance();
		
		TimeUtils.setTimeToBeginningOfDay(calendar);
		
		calendar.set(year, monthOfYear, dayOfMonth);
		
		switch (view.getTag()) {
		case "start_date":
			startDatePicked = true;
			updateStartDate(calendar.getTime(), true);
			break;

		case "end_date":
			updateEndDate(calendar.getTime(), true);
			break;
		}
	}

	// TimePicker listener
	public final void a(int hourOfDay, int minute) {
		pendingPickerTag = null;
		String text = "You picked the following time: " + hourOfDay + "h" + minute;
		Calendar calendar = Calendar.getInstance();
		
		TimeUtils.setTimeToBeginningOfDay(calendar);
		
		calendar.set(Calendar.YEAR, 2013);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		
		updateStartDate(calendar.getTime(), true);
	}

	// WeekdayPicker listener
	public final void onWeekdaySet(int dayOfWeek) {
		pendingPickerTag = null;
		Calendar calendar = Calendar.getInstance();
		
		TimeUtils.setTimeToBeginningOfDay(calendar);
		
		calendar.set(Calendar.YEAR, 2013);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfWeek);
		
		updateStartDate(calendar.getTime(), true);
				
		String text = String.valueOf(dayOfWeek);
	}
	
	/**
	 * Returns false for any group other than the two unit menus, so the click is reported as not
	 * handled.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		
		switch (item.getGroupId()) {
		case R.id.row_data_limit:
			setDataLimitUnit(BinaryUnitType.values()[item.getItemId()], true);
			break;
		
		case R.id.row_used_this_cycle:
			setDataUsedUnit(BinaryUnitType.values()[item.getItemId()], true);
			break;
			
		default:
			result = false;
			break;
		}
		return result;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() != null) {
			switch ((Integer)buttonView.getTag()) {
			case R.id.row_data_unlimited:
				setUnlimited(isChecked, true);
				break;
			}
		}			
	}
	
	/**
	 * Views tagged with a row id are dispatched by tag, and untagged views by their id. For the
	 * start row, cycleType 0 opens a full date picker when planType is 1 and a day-of-month picker
	 * otherwise. cycleType 3 opens the date picker, and types 1 and 2 do nothing here.
	 */
	public void onClick(View view) {
		Bundle args;
		if (view.getTag() != null) {
			switch ((Integer)view.getTag()) {
			case R.id.row_cycle_start_date:
				switch (cycleType) {
				case 0:
					if (planType == 1) {
						showDatePicker(planState.getCycleStartDate(true), null, "start_date");
					} else {
						// Monthly cycle starts on a fixed day of each month
						Date startDate = planState.getCycleStartDate(false);
						
						Calendar cal = Calendar.getInstance();
						
						if (startDate != null)
							cal.setTime(startDate);
						
						c_2 dpd = c_2.a(this, this, 
								cal.get(Calendar.DAY_OF_MONTH));
						
						dpd.a = this;
						
						if (darkTheme)
							dpd.k();

						pendingPickerTag = "start_date";
						dpd.show(getActivity().getSupportFragmentManager(), "start_date");
					}
					break;
				case 3:
					showDatePicker(planState.getCycleStartDate(true), null, "start_date");
					break;
				default:
					break;
				}
				
				break;

			case R.id.row_cycle_end_date:
				// The end picker opens on the current end date, and the start date is passed as
				// its second date.
				showDatePicker(planState.getCycleEndDate(), planState.getCycleStartDate(true), "end_date");
				break;
			}
		} else {
			switch (view.getId()) {
			case R.id.optional_info:
				args = new Bundle();
				// show the plan matcher msg only for non-shared regular mobile plans
				boolean showInfo = planState.pendingFlag && planState.planConfig.getPlanModeType() == PlanModeTypeEnum.Mobile &&
						planType == 0 && !planState.planConfig.getIsShared();
				args.putBoolean("display_plan_matcher_msg", showInfo);
				context_.showDialog(com.velnovel.android.da.client.common.dialog.BaseDialogFragment.createWithBundle(DialogType.SetPlanOptionalInfoDialog, args));
				break;
				
			case R.id.info_shared_plan:				
				context_.showDialog(com.velnovel.android.da.client.common.dialog.BaseDialogFragment.create(DialogType.SharedPlanPinInfoDialog));
				break;
			}
		}
	}
	
	boolean modified = false;
	
	public final boolean isModified() {
		return modified;
	}
	
	/**
	 * Uses the effective usage from planState rather than the raw cycleUsage. The text watcher
	 * then compares the text with planState's display and does not change the adjustment when they
	 * match.
	 */
	public final void refreshDataUsed() {
		setDataUsed(planState.getEffectiveUsageLimit());
	}
	
	// ========================================================================
	// Shared plan setup steps (SetPlanActivity calls these on the current fragment)
	// ========================================================================
	
	protected static void setGroupVisible(ViewGroup group, boolean visible) {
		setViewVisible(group, visible, false);
	}
	
	/**
	 * A dialog shown over this fragment was dismissed.
	 */
	public final void addDialogListener(BaseDialogFragment dialog) {
		onDialogDismissed(dialog);
	}
	
	/**
	 * The device name confirmed in the name dialog.
	 */
	public final void setText(String text) {
		planState.setUserDisplayName(text);
		onDisplayNameEntered(text);
	}
	
	/**
	 * Only forwards the device to the onDeviceRemoved hook.
	 */
	public final void showSharedPlanDevice(SharedPlanDevice device) {
		onDeviceRemoved(device);
	}
	
	/**
	 * This and the hooks below do nothing in the base class; each subclass overrides the ones its
	 * step needs.
	 */
	public void setInputsEnabled(boolean enabled) {
	}
	
	public void showPinState() {
	}
	
	public void onPinReceived(String pin) {
	}
	
	public void onStateReset(int state) {
	}
	
	public void onCreateEnabledChanged(boolean enabled) {
	}
	
	public void onVerifyEnabledChanged(boolean enabled) {
	}
	
	public void onJoinEnabledChanged(boolean enabled) {
	}
	
	public void onDialogDismissed(BaseDialogFragment dialog) {
	}
	
	public void onDisplayNameEntered(String text) {
	}
	
	public void onDeviceRemoved(SharedPlanDevice device) {
	}
	
	public void onNextStep() {
	}
}
