/*
 * Renders each PlanSelection as a card in a RecyclerView and turns taps and popup menu choices
 * into PlanConfigManager calls. onBindViewHolder does nearly all the work. It wires click targets
 * according to whether the plan is shared and whether this user owns the group. It picks the icon
 * and headline from plan mode, recurrence and usage limit, and builds the renewal or period line.
 * It also refills the two popup menus, whose item ids the menu listeners map to manager calls.
 * Each holder keeps its current PlanSelection in its plan field, which the click handlers read at
 * tap time.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.PlanSelection;
import com.velnovel.android.da.client.common.interfaces.PlanConfigManager;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.fonts.CustomFontTypeEnum;
import com.velnovel.android.da.common.fonts.CustomFonts;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class PlanCardAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private List<PlanSelection> plans;
    PlanConfigManager listener;

    /**
     * Acts as the click listener for the card, options area, edit icon and pin container. Its two
     * popup menus are built once per holder, anchored to the edit icon and the options view, and
     * refilled on every bind.
     */
    public final class PlanCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View rootView;
        final TextView planIconView;
        final TextView titleView;
        final TextView cycleInfoView;
        final TextView usedThisCycleView;
        final View optionsView;
        final TextView additionalOptionsTextView;
        final TextView additionalOptionsIconView;
        final View editIconView;
        final View devicesContainer;
        final TextView connectedDevicesView;
        final View pinContainer;
        final TextView pinView;
        final TextView planPinView;
        final PopupMenu overflowMenu;
        final PopupMenu additionalOptionsMenu;
        /**
         * Read once per holder. Bind indexes the overflow array at 0 to 1 and the options array at
         * 0 to 4, so the arrays need at least 2 and 5 entries.
         */
        final String[] overflowItems;
        final String[] additionalOptionsItems;

        /**
         * Set by onBindViewHolder before any listener is attached; onClick and the menu listeners
         * read it when tapped.
         */
        PlanSelection plan;

        public PlanCardViewHolder(View v) {
            super(v);

            this.rootView = v.findViewById(R.id.root);

            planIconView = (TextView) v.findViewById(R.id.plan_icon);
            titleView = (TextView) v.findViewById(R.id.plan_title);
            cycleInfoView = (TextView) v.findViewById(R.id.cycle_info);
            usedThisCycleView = (TextView) v.findViewById(R.id.used_this_cycle);
            optionsView = v.findViewById(R.id.plan_options);
            additionalOptionsTextView = (TextView) v.findViewById(R.id.additional_options_text);
            additionalOptionsIconView = (TextView) v.findViewById(R.id.additional_options_icon);

            editIconView = v.findViewById(R.id.edit_icon);
            devicesContainer = v.findViewById(R.id.devices_container);
            connectedDevicesView = (TextView) v.findViewById(R.id.connected_devices);

            pinContainer = v.findViewById(R.id.pin_container);
            pinView = (TextView) v.findViewById(R.id.pin);
            planPinView = (TextView) v.findViewById(R.id.plan_pin);

            overflowMenu = new PopupMenu(context, editIconView, Gravity.NO_GRAVITY,
                    android.R.attr.popupMenuStyle, R.style.PopupMenu);

            additionalOptionsMenu = new PopupMenu(context, optionsView, Gravity.NO_GRAVITY,
                    android.R.attr.popupMenuStyle, R.style.PopupMenu);

            overflowItems = context.getResources().getStringArray(R.array.Set_Plan_Overflow_Menu);

            additionalOptionsItems = context.getResources().getStringArray(R.array.Set_Plan_Additional_Options_Menu);
        }

        @Override
        public void onClick(View v) {
            // With no manager, taps on the card are ignored.
            if (listener == null) return;

            if (v == rootView) {
                listener.addPlan(plan.config);
            } else if (v == optionsView) {
                // A shared-plan member who is not the owner sees "Leave shared plan" on this
                // control, so the tap goes straight to updatePlan instead of opening the menu.
                if (plan.config.getIsShared() && !plan.planGroup.getAmGroupOwner()) {
                    listener.updatePlan(plan.config);
                } else {
                    additionalOptionsMenu.show();
                }
            } else if (v == editIconView) {
                overflowMenu.show();
            } else if (v == pinContainer) {
                // The pin container only gets this listener for shared plans, as wired in
                // onBindViewHolder.
                listener.removePlan(plan.config);
            }
        }

    }

    public PlanCardAdapter2(Context context, List<PlanSelection> plans, PlanConfigManager planCardClickListener) {
        listener = planCardClickListener;
        this.context = context;
        this.plans = plans;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlanCardViewHolder vh = (PlanCardViewHolder) holder;
        vh.plan = plans.get(position);

        vh.rootView.setOnClickListener(vh);

        // Passing null clears a listener left from the plan this recycled holder showed before.
        // Shared plans get a tappable pin, and the edit icon only for the owner. Plans that are
        // not shared lose the pin tap and always get the edit tap.
        if (vh.plan.config.getIsShared()) {
            boolean amGroupOwner = vh.plan.planGroup.getAmGroupOwner();
            vh.pinContainer.setOnClickListener(vh);
            vh.editIconView.setOnClickListener(amGroupOwner ? vh : null);
        } else {
            vh.pinContainer.setOnClickListener(null);
            vh.editIconView.setOnClickListener(vh);
        }
        vh.optionsView.setOnClickListener(vh);

        // --------------------------------------------------------------------
        // Plan icon
        // --------------------------------------------------------------------

        IPlanConfig planConfig = vh.plan.config;

        PlanModeTypeEnum planMode = planConfig.getPlanModeType();

        int icon;

        // Roaming gets the roaming glyph. Mobile and any other mode get the shared or mobile
        // glyph, chosen by getIsShared.
        switch (planMode) {
            case Roaming:
                icon = R.string.ic_roaming;
                break;
            case Mobile:
            default:
                icon = planConfig.getIsShared() ? R.string.ic_shared : R.string.ic_mobile;
                break;
        }

        vh.planIconView.setText(icon);


        // --------------------------------------------------------------------
        // Format title
        // --------------------------------------------------------------------

        int defaultColor = vh.titleView.getCurrentTextColor();
        Typeface light = CustomFonts.getFont(context, CustomFontTypeEnum.Light);
        Typeface semibold = CustomFonts.getFont(context, CustomFontTypeEnum.SemiBold);

        boolean isMobile = planConfig.getPlanModeType() == PlanModeTypeEnum.Mobile;

        String descriptionValue;

        // The headline depends on recurrence, interval type and mode. Non-recurring plans use the
        // prepaid text, and any interval type other than Daily or Weekly uses the monthly text.
        if (planConfig.getIsRecurring()) {
            switch (planConfig.getIntervalType()) {
                case Daily:
                    if (planConfig.getIntervalCount() == 1) {
                        descriptionValue = (isMobile) ? context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileDaily_SingleLine)
                                : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingDaily_SingleLine);
                    } else {
                        // The first slot is filled with a literal "%s", so descriptionValue keeps
                        // a placeholder there, and the interval count fills the next slot.
                        descriptionValue = String.format((isMobile) ? context.getString(R.string.XDayRecurringMobile_Format_SingleLine)
                                : context.getString(R.string.XDayRecurringRoaming_Format_SingleLine), "%s", String.valueOf(planConfig.getIntervalCount()));
                    }
                    break;
                case Weekly:
                    descriptionValue = (isMobile) ? context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileWeekly_SingleLine)
                            : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingWeekly_SingleLine);
                    break;
                default:
                    // Only Mobile plans check sharing here: a shared mobile plan gets the
                    // join-plan text, and roaming uses the roaming monthly text whatever its
                    // sharing.
                    descriptionValue = (isMobile) ? planConfig.getIsShared() ? context.getString(R.string.OnBoarding_Shared_JoinPlan) :
                            context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileMonthly_SingleLine)
                            : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingMonthly_SingleLine);
                    break;
            }
        } else {
            descriptionValue = (isMobile) ? context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobilePrepaid_SingleLine)
                    : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingPrepaid_SingleLine);
        }

        // A negative limit shows the unlimited label; zero or more is formatted as a byte count.
        String usageLimitString = (planConfig.getUsageLimit() < 0) ? context.getString(R.string.PlanConfigScreen_Unlimited)
                : BinaryUnitType.byteCountToString(context, planConfig.getUsageLimit());

        CharSequence text = ViewHelper.formatHighlighted(descriptionValue, usageLimitString, defaultColor, defaultColor, light, semibold);
        vh.titleView.setText(text);


        // --------------------------------------------------------------------
        // Cycle info starts here
        // --------------------------------------------------------------------

        IPlanConfig pc = vh.plan.config;

        Date start = pc.getStartDate();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);

        // Recurring plans describe when they renew; other plans show their start and end dates.
        if (pc.getIsRecurring()) {
            String pattern;
            String value;

            switch (pc.getIntervalType()) {
                case Daily:
                    if (pc.getIntervalCount() == 1) {
                        List<String> hours = ViewHelper.getHourLabels();
                        pattern = context.getString(R.string.OnBoarding_Caption_DailyRenewal_Description);
                        // Indexes by HOUR_OF_DAY (0 to 23), so the label list needs at least 24
                        // entries. A start at 14:00 picks hours.get(14).
                        value = hours.get(startCal.get(Calendar.HOUR_OF_DAY));
                    } else {
                        pattern = context.getString(R.string.RenewingEveryXDays_Format);
                        value = ViewHelper.formatMonthDateYear(startCal.getTime());
                        pattern = String.format(pattern, String.valueOf(pc.getIntervalCount()), "%s");
                    }
                    break;
                case Weekly:
                    pattern = context.getString(R.string.OnBoarding_Caption_Renewal_Description_Weekly);
                    value = ViewHelper.formatDayName(startCal.getTime());
                    break;
                default:
                    pattern = context.getString(R.string.OnBoarding_Caption_Renewal_Description);
                    // The day of month becomes an ordinal via ViewHelper. For example, a start on
                    // the 5th passes 5.
                    value = String.valueOf(ViewHelper.getDayOrdinal(context, startCal.get(Calendar.DAY_OF_MONTH)));
                    break;
            }

            String cycleInfo = String.format(pattern, value);
            vh.cycleInfoView.setText(cycleInfo);
        } else {
            // End date comes from getRenewalCalendar, and expired plans get the expired label in
            // front of the range.
            Calendar endDate = getRenewalCalendar(pc);
            String cycleInfo = String.format("%s - %s", ViewHelper.formatMonthDate(startCal.getTime()), ViewHelper.formatMonthDate(endDate.getTime()));
            if (ViewHelper.isExpired(vh.plan.config)) {
                cycleInfo = String.format("%s - %s", context.getString(R.string.Plan_Summary_Expired_Exclamation), cycleInfo);
            }
            vh.cycleInfoView.setText(cycleInfo);
        }

        // The amount shown is plan.usageLimit, formatted as bytes. The suffix reads "this cycle"
        // for recurring plans and "this period" otherwise.
        String usedSuffix = vh.plan.config.getIsRecurring() ? context.getString(R.string.Summary_Usage_UsedThisCycle_Lowercase) : context.getString(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
        vh.usedThisCycleView.setText(String.format("%s %s", BinaryUnitType.byteCountToString(context, vh.plan.usageLimit), usedSuffix));

        // Replaced on every bind and reads vh.plan when tapped, so a recycled holder acts on its
        // current plan. Id 0 selects the plan and id 1 updates it, matching the ids added to the
        // overflow menu below.
        vh.overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 0:
                        listener.selectPlan(vh.plan.config);
                        break;

                    case 1:
                        listener.updatePlan(vh.plan.config);
                        break;

                    default:
                }
                return false;
            }
        });

        // Must match the check in onClick: non-owners of a shared plan get the leave label with no
        // icon, because their tap skips the menu.
        if (vh.plan.config.getIsShared() && !vh.plan.planGroup.getAmGroupOwner()) {
            vh.additionalOptionsTextView.setText(context.getString(R.string.SharePlan_Button_LeaveSharedPlan));
            vh.additionalOptionsIconView.setVisibility(View.GONE);
        } else {
            vh.additionalOptionsTextView.setText(context.getString(R.string.Settings_AdditionalOptions));
            vh.additionalOptionsIconView.setVisibility(View.VISIBLE);
        }

        // Each option id from 0 to 4 is passed unchanged as addPlanAt's second argument; the ids
        // are assigned when the items are added below.
        vh.additionalOptionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 0:
                        listener.addPlanAt(vh.plan.config, 0);
                        break;

                    case 1:
                        listener.addPlanAt(vh.plan.config, 1);
                        break;

                    case 2:
                        listener.addPlanAt(vh.plan.config, 2);
                        break;

                    case 3:
                        listener.addPlanAt(vh.plan.config, 3);
                        break;

                    case 4:
                        listener.addPlanAt(vh.plan.config, 4);
                        break;


                    default:
                }
                return false;
            }
        });


        // --------------------------------------------------------------------
        // Device Group Information
        // --------------------------------------------------------------------

        if (vh.plan.config.getIsShared()) {
            // plan.flags is the quantity that picks the plural form of the device word.
            String devices = context.getResources().getQuantityString(R.plurals.Device_Quantity, vh.plan.flags);
            String deviceStr = String.format(context.getString(R.string.MyPlans_Devices_Connected), devices);
            vh.connectedDevicesView.setText(deviceStr);

            // An expired PIN shows the generate-new-PIN prompt in place of the PIN. Otherwise the
            // PIN is shown upper-cased, and a null PIN is passed through as null.
            if (vh.plan.planGroup.getHasPinExpired()) {
                vh.pinView.setText(context.getString(R.string.OnBoarding_Shared_PinExpired2));
                vh.planPinView.setText(context.getString(R.string.SharePlan_Button_GenerateNewPIN));
            } else {
                vh.pinView.setText(context.getString(R.string.OnBoarding_Shared_Pin_Caps));
                String pinValue = vh.plan.planGroup.getGroupPin();
                if (pinValue != null) pinValue = pinValue.toUpperCase();
                vh.planPinView.setText(pinValue);
            }

            vh.devicesContainer.setVisibility(View.VISIBLE);
            vh.pinContainer.setVisibility(View.VISIBLE);
            // Visibility matches the listener wiring at the top of this method: only the owner of
            // a shared plan sees the edit icon.
            vh.editIconView.setVisibility(vh.plan.planGroup.getAmGroupOwner() ? View.VISIBLE : View.GONE);
        } else {
            vh.devicesContainer.setVisibility(View.GONE);
            vh.pinContainer.setVisibility(View.GONE);
            vh.editIconView.setVisibility(View.VISIBLE);
        }

        // Both menus are cleared first because the holder may have been filled for another plan.
        // Overflow item 0 is only added for plans that are not shared, and item 1 is always added.
        vh.overflowMenu.getMenu().clear();
        IPlanConfig pConfig = vh.plan.config;
        if (!pConfig.getIsShared()) {
            vh.overflowMenu.getMenu().add(Menu.NONE, 0, 0, vh.overflowItems[0]);
        }
        vh.overflowMenu.getMenu().add(Menu.NONE, 1, 0, vh.overflowItems[1]);

        vh.additionalOptionsMenu.getMenu().clear();
        IPlanConfig config = vh.plan.config;
        boolean isShared = config.getIsShared();
        // Only a recurring Daily plan with interval count 1 leaves out option 0. For example,
        // Daily with count 2 still gets it.
        boolean isDailyRecurring = config.getIntervalCount() == 1 && config.getIsRecurring() && config.getIntervalType() == IntervalTypeEnum.Daily;

        if (!isDailyRecurring) {
            vh.additionalOptionsMenu.getMenu().add(Menu.NONE, 0, 0, vh.additionalOptionsItems[0]);
        }

        boolean addRestriction = false;
        boolean addRoaming = false;
        boolean addShare = false;
        // Options 1 to 3 apply only to plans that are not shared. Restriction needs Mobile, share
        // needs Mobile or Roaming, and roaming needs Mobile, a limit other than -1 and recurrence.
        // For example, a recurring, non-shared Mobile plan with a 5 GB limit gets ids 0, 1, 2 and
        // 3.
        if (!isShared) {
            addRestriction = config.getPlanModeType() == PlanModeTypeEnum.Mobile;
            addShare = config.getPlanModeType() == PlanModeTypeEnum.Mobile || config.getPlanModeType() == PlanModeTypeEnum.Roaming;
            addRoaming = config.getPlanModeType() == PlanModeTypeEnum.Mobile && config.getUsageLimit() != -1 && config.getIsRecurring();
        }

        if (addRestriction) {
            vh.additionalOptionsMenu.getMenu().add(Menu.NONE, 1, 0,
                    vh.additionalOptionsItems[1]);
        }
        if (addShare) {
            vh.additionalOptionsMenu.getMenu().add(Menu.NONE, 2, 0,
                    vh.additionalOptionsItems[2]);
        }
        if (addRoaming) {
            vh.additionalOptionsMenu.getMenu().add(Menu.NONE, 3, 0,
                    vh.additionalOptionsItems[3]);
        }
        // Only the group owner of a shared plan reaches this menu; it gets the data allocation.
        if (isShared) {
            vh.additionalOptionsMenu.getMenu().add(Menu.NONE, 4, 0,
                    vh.additionalOptionsItems[4]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created on the first call and reused after that.
        if (inflater == null) inflater = LayoutInflater.from(context);

        View root = inflater.inflate(R.layout.plan_card, parent, false);
        return new PlanCardViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Computes the end of a plan that does not renew. The end is intervalCount days plus one hour
     * after the start, passed through TimeUtils.clampDateToStartOfDay. For example, a start at
     * 00:00 with interval 7 gives 7 days and 1 hour later before clamping. An interval of 0 gives
     * the start plus one hour.
     */
    public static Calendar getRenewalCalendar(IPlanConfig planConfig) {
        long startTimeInMillis = planConfig.getStartDate().getTime();
        long intervalLengthInMillis = DateUtils.DAY_IN_MILLIS * planConfig.getIntervalCount();
        Date endDate = new Date(startTimeInMillis + intervalLengthInMillis + DateUtils.HOUR_IN_MILLIS);
        Calendar c = Calendar.getInstance();
        c.setTime(TimeUtils.clampDateToStartOfDay(endDate));
        return c;
    }
}
