/*
 * Shows the plans the user can compare against their own, or a different screen when the list
 * can't be shown yet. Those screens are a permission prompt when call log or SMS access is
 * missing, a region confirmation step, or a countdown until enough data exists. The host activity,
 * taken as the delegate in onAttach, supplies currency, regions, plans and usage totals, and
 * receives region choices and refresh calls. populatePlans builds the adapter's list from the
 * delegate's plans, adding the user's own plan and empty entries whose positions are handed to the
 * adapter. Scroll position is saved to activity preferences in onPause and restored in onResume
 * once the list exists.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.activity.AvailablePlanDetailsActivity;
import com.velnovel.android.da.client.common.adapters.PlanCardAdapter;
import com.velnovel.android.da.client.common.adapters.selection.StickyHeaderDecoration;
import com.velnovel.android.da.client.common.dialog.SetPlanCostDialog;
import com.velnovel.android.da.client.common.interfaces.AvailablePlansView;
import com.velnovel.android.da.client.common.interfaces.CostActionListener;
import com.velnovel.android.da.client.common.view.CustomTypeFaceButton;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.CurrencySymbol;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

/**
 * Lifecycle for the AvailablePlansFragment is as follows:
 * onAttach(Context)  -- get AvailablePlansView (the activity)
 * onCreate(Bundle) -- the fragment is being created
 * onCreateView(LayoutInflater, ViewGroup, Bundle) -- creates and returns the view hierarchy
 * onViewCreated(View, Bundle) -- the fragment's UI should be initialized here
 * onStart() -- make the fragment visible to the user (based on its containing activity being started)
 * onResume() -- make the fragment interactive
 */

public final class AvailablePlansFragment extends BaseFragment
        implements PopupMenu.OnMenuItemClickListener, StickyHeaderDecoration.OnHeaderClickListener, CostActionListener {

    // Delegate to give back information
    private AvailablePlansView delegate;

    // Allow the user to select region
    private IcomoonIconButton regionsDropdown;

    // Set once the plan list has been set up
    public boolean listReady;
    private String currencySymbol;

    // Recycler View
    private PlanCardAdapter planAdapter;
    private LinearLayoutManager planLayoutManager;
    RecyclerView planList;
    private StickyHeaderDecoration planDecoration;

    // Plan list state
    private ArrayList<AvailablePlan> plans = new ArrayList<>();
    private AvailablePlan myPlan;
    /**
     * Order values of the plans not marked as the user's own, in delegate order; each plan click
     * sends them to the details screen.
     */
    private int[] planOrders;
    private List<AvailableRegion> regions;
    /**
     * Positions in plans of the user's plan, the cost header and the count footer; -1 means the
     * entry is absent.
     */
    private int myPlanIndex = -1;
    private int headerIndex = -1;
    private int footerIndex = -1;
    private AvailableRegion selectedRegion;
    private String selectedRegionCode;

    // Display for layout
    private Currency currency;
    private NumberFormat numberFormat;
    private int daysBeforeReady;
    private boolean regionConfirmed;
    private LinearLayout container;

    /**
     * Scroll state read back from preferences in onResume; a stored position of -1 means there is
     * nothing to restore.
     */
    int scrollOffset = 0;
    private int scrollPosition = 0;

    /**
     * Stores the arguments under the keys that onCreate reads back; onCreate reads getArguments
     * without a null check, so the fragment has to be built through this method.
     */
    public static AvailablePlansFragment newInstance(int daysBeforeReady, boolean regionConfirmed) {
        AvailablePlansFragment fragment = new AvailablePlansFragment();
        Bundle args = new Bundle();
        args.putInt("days.before.ready", daysBeforeReady);
        args.putBoolean("region.confirmed", regionConfirmed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the fragment is first attached to its context.
     * onCreate(Bundle) will be called after this.
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement AvailablePlansView, otherwise attaching fails with a
        // RuntimeException; the delegate is cleared again in onDetach.
        if (!(context instanceof AvailablePlansView)) {
            throw new RuntimeException(context.toString() + " must implement IAvailablePlansDelegate");
        }

        delegate = (AvailablePlansView) context;
    }

    /**
     * Called to do initial creation of a fragment.
     * But not for creation of the user interface.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        daysBeforeReady = args.getInt("days.before.ready");
        regionConfirmed = args.getBoolean("region.confirmed");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_available_plans, container, false);
    }

    /**
     * This is called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The delegate's currency drives both the number format and the symbol handed to the
        // adapter and the cost dialog.
        currency = delegate.getCurrency();
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setCurrency(currency);
        currencySymbol = CurrencySymbol.getSymbol(currency);

        container = (LinearLayout) view.findViewById(R.id.page_container);
        planList = (RecyclerView) view.findViewById(R.id.plan_list);
        // Kept hidden until onResume has restored the scroll position, so the list does not
        // visibly jump.
        planList.setVisibility(View.GONE);

        // Below API 23 both checks are skipped and count as allowed; from 23 on, any app-op mode
        // other than Granted leads to the permission screen.
        final boolean canReadCallLog = Build.VERSION.SDK_INT < 23 || AppOpsUtil.getAppOps(getContext())
                .getOpState(AppOpEnum.ReadCallLog) == AppOperationStates.Mode.Granted;
        final boolean canReadSms = Build.VERSION.SDK_INT < 23 || AppOpsUtil.getAppOps(getContext())
                .getOpState(AppOpEnum.ReadSms) == AppOperationStates.Mode.Granted;

        if (canReadCallLog && canReadSms) {

            // The checks run in order: region confirmation first, then the not-enough-data
            // countdown, then the plan list. The first two add their own view to the container
            // instead of using the list.
            if (!regionConfirmed) {
                View regionView = getLayoutInflater(savedInstanceState).inflate(R.layout.available_plan_confirm_region, container, false);

                TextView title = (TextView) regionView.findViewById(R.id.title_confirm_region);
                TextView body = (TextView) regionView.findViewById(R.id.txt_confirm_explanation);
                CustomTypeFaceButton confirmButton = (CustomTypeFaceButton) regionView.findViewById(R.id.confirm_btn);

                title.setText(getString(R.string.PlanRecommender_ConfirmLocation_Title));
                body.setText(getString(R.string.PlanRecommender_ConfirmLocation_Explanation));

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirms with the region current at click time, which onMenuItemClick
                        // may have changed since the view was built.
                        regionConfirmed = true;
                        delegate.selectRegion(selectedRegion);
                    }
                });

                regionsDropdown = (IcomoonIconButton) regionView.findViewById(R.id.regions_dropdown);
                regions = delegate.getRegions();
                selectedRegion = delegate.getSelectedRegion();
                // Falls back to the first region when the delegate has none selected; this needs
                // getRegions to return at least one region.
                if (selectedRegion == null) {
                    selectedRegion = regions.get(0);
                }
                selectedRegionCode = selectedRegion.getRegionCode();
                regionsDropdown.setText(selectedRegion.getName());

                final View anchor = regionsDropdown;
                final List<AvailableRegion> regionList = regions;
                final PopupMenu menu = new PopupMenu(getContext(), anchor, 0, android.R.attr.popupMenuStyle, R.style.PopupMenu);

                // Each item uses its list index as both item id and order, so onMenuItemClick can
                // map the id straight back into regions; the group id marks it as a region item.
                for (int i = 0; i < regionList.size(); i++) {
                    menu.getMenu().add(R.id.regions_dropdown, i, i, regionList.get(i).getName());
                }
                menu.setOnMenuItemClickListener(this);
                anchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.show();
                    }
                });

                container.addView(regionView);
            } else if (daysBeforeReady > 0) {
                View notEnoughView = getLayoutInflater(savedInstanceState).inflate(R.layout.available_plans_not_enough_data, container, false);

                TextView readyIn = (TextView) notEnoughView.findViewById(R.id.txt_ready_in);
                TextView readyExplanation = (TextView) notEnoughView.findViewById(R.id.txt_ready_explanation);
                SwitchCompat notifyReady = (SwitchCompat) notEnoughView.findViewById(R.id.toggle_notify_plans_ready);
                notifyReady.setChecked(delegate.isPlanMatcherNotificationEnabled());

                String dayString;
                // Singular wording is used only for exactly one day: 1 takes the day string and 3
                // takes the plural format. The result fills both the title and the explanation.
                if (daysBeforeReady == 1) {
                    dayString = String.format(getString(R.string.OnBoarding_SubString_Day), daysBeforeReady);
                } else {
                    dayString = String.format(getString(R.string.Days_format), daysBeforeReady);
                }
                readyIn.setText(String.format(getString(R.string.PlanRecommender_ReadyInX), dayString));
                readyExplanation.setText(String.format(getString(R.string.PlanRecommender_ReadyInX_Explanation), dayString));

                notifyReady.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        delegate.setPlanMatcherNotificationEnabled(isChecked);
                    }
                });

                container.addView(notEnoughView);
            } else {
                // Create the adapter
                planDecoration = new StickyHeaderDecoration();
                planList = (RecyclerView) view.findViewById(R.id.plan_list);
                planAdapter = new PlanCardAdapter(getActivity(), plans, currencySymbol, numberFormat, "month", this);

                // Setup the adapter
                planLayoutManager = new LinearLayoutManager(getActivity());
                planList.setItemAnimator(new DefaultItemAnimator());
                // The decoration draws the sticky header; the touch listener added below passes
                // header taps to this fragment as its OnHeaderClickListener.
                planList.addItemDecoration(planDecoration);
                planList.setLayoutManager(planLayoutManager);
                planList.setAdapter(planAdapter);

                // Handle touch events
                planList.addOnItemTouchListener(planDecoration.new HeaderTouchListener(planList, this));

                // Populate right away when the region data is ready, otherwise reload it
                if (delegate.isRegionSelectionEnabled() && delegate.isReady()) {
                    populatePlans();
                } else {
                    // When not ready, regions are reloaded and the list stays empty for now; with
                    // a balance of exactly zero, showPlans is also requested.
                    delegate.reloadRegions();

                    if (delegate.getBalance() == 0) {
                        delegate.showPlans();
                    }
                }

                // Within this class only this branch sets the flag, so onResume restores scrolling
                // only when the plan list was built.
                listReady = true;

                delegate.updateView();

                delegate.dismissDialogs();
            }
        } else {
            View permissionsView = getLayoutInflater(savedInstanceState).inflate(R.layout.available_plan_missing_permissions, container, false);

            TextView oops = (TextView) permissionsView.findViewById(R.id.txt_permission_oops);
            TextView explanation = (TextView) permissionsView.findViewById(R.id.txt_permission_explanation);
            CustomTypeFaceButton givePermission = (CustomTypeFaceButton) permissionsView.findViewById(R.id.give_permission);

            oops.setText(getString(R.string.Notification_Error_Oops));
            explanation.setText(getString(R.string.PlanRecommender_Permission_Explanation));

            givePermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's system details page, where permissions can be granted. The
                    // resolveActivity check skips startActivity when no activity handles the
                    // intent, which would otherwise throw ActivityNotFoundException.
                    final Intent serviceIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    final Uri packageUri = Uri.parse("package:" + getContext().getPackageName());
                    serviceIntent.setData(packageUri);
                    if (serviceIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(serviceIntent);
                    }
                }
            });

            container.addView(permissionsView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listReady) {
            // Defaults of 0 make the first resume scroll to the top; parseInt expects the numeric
            // strings written by onPause and below.
            String offset = getPrefOrDefault("available_plan_scroll_offset", "0");
            String position = getPrefOrDefault("available_plan_scroll_position", "0");

            scrollOffset = Integer.parseInt(offset);
            scrollPosition = Integer.parseInt(position);

            // -1 is the marker written below after a restore, so nothing is scrolled and the list
            // is just shown.
            if (scrollPosition == -1) {
                planList.setVisibility(View.VISIBLE);
            } else {
                // Jumps to the saved item first. After a 100 ms delay, scrollBy shifts by the
                // saved top offset negated (a top of -40 scrolls 40 pixels further), and only then
                // is the list shown.
                planList.scrollToPosition(scrollPosition);

                // .scrollBy will add the offset back to our scrolled position
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        planList.scrollBy(0, -scrollOffset);
                        planList.setVisibility(View.VISIBLE);
                    }
                }, 100);

                // Now that the position and offset has been retrieved, clear it from storage
                putPref("available_plan_scroll_position", Integer.toString(-1));
                putPref("available_plan_scroll_offset", Integer.toString(-1));

                // Reached only when a saved position was restored, not when the marker was -1.
                delegate.showRegionPicker();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The delegate is asked to refresh plans on every pause, before the scroll state is
        // stored.
        delegate.refreshPlans();

        // Store off the current scroll position and offset
        View v = planList.getChildAt(0);
        // With no child laid out, as when another screen is showing and the list has no adapter,
        // nothing is stored and any earlier values stay.
        if (v != null) {
            int position = planList.getChildAdapterPosition(v);
            // getTop is the first visible child's top edge relative to the list, negative when it
            // is partly scrolled off; onResume negates it.
            int offset = v.getTop();

            putPref("available_plan_scroll_position", Integer.toString(position));
            putPref("available_plan_scroll_offset", Integer.toString(offset));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the Fragment is no longer attached to its
     * activity.  This is called after {@link #onDestroy()}.
     */
    @Override
    public void onDetach() {
        // Drops the reference to the activity; delegate calls after this point would throw
        // NullPointerException.
        delegate = null;
        super.onDetach();
    }

    public void clearPlans() {
        plans.clear();
        // Needs the adapter from the plan-list branch of onViewCreated; -1 leaves no item
        // selected.
        planAdapter.setSelectedPosition(-1);
        planAdapter.notifyDataSetChanged();
    }

    public void populatePlans() {
        // Does nothing until the plan-list branch of onViewCreated has built the adapter and
        // decoration.
        if (planAdapter == null || plans == null || planDecoration == null) {
            return;
        }

        myPlanIndex = -1;
        // This local list shadows the RecyclerView field of the same name; from here on it means
        // the delegate's plans.
        List<AvailablePlan> planList = delegate.getAvailablePlans();
        // One slot for each plan that is not the user's own. The array is trimmed to the number
        // of such plans after the loop.
        planOrders = new int[planList.size()];
        // The price factor acts as the balance. Above zero, a count footer goes before the first
        // other plan. At zero or below, a cost header and footer follow the user's plan.
        float balance = delegate.getPriceFactor();

        plans.clear();
        myPlan = null;
        footerIndex = -1;

        int count = 0;
        int plansIndex = 0;
        // plansIndex tracks the next position in plans, counting inserted entries. With balance 5
        // and plans [A (own), B, C], A goes to 0, the footer to 1, B to 2 and C to 3. That gives
        // myPlanIndex 0, footerIndex 1 and planOrders [B, C].
        for (AvailablePlan p : planList) {
            if (p.getIsMyPlan()) {
                applyLimits(p);

                myPlanIndex = plansIndex;
                myPlan = p;
            } else {
                // Only the first non-own plan gets the empty footer entry ahead of it, and only
                // with a positive balance.
                if (footerIndex == -1 && balance > 0) {
                    footerIndex = plansIndex;
                    plans.add(new AvailablePlan());
                    plansIndex++;
                }
            }

            plans.add(p);

            if (!p.getIsMyPlan()) {
                planOrders[count] = p.getOrder();
                count++;
            }

            plansIndex++;
        }
        planOrders = Arrays.copyOf(planOrders, count);

        // No plan is marked as the user's own, so add one priced at the balance
        if (myPlanIndex < 0) {
            // The added own plan takes the balance as both cost and price, and gets the same usage
            // limits as a delegate-supplied own plan.
            myPlan = new AvailablePlan();
            myPlan.setCost(balance);
            myPlan.setPlanPrice(balance);
            applyLimits(myPlan);

            // Set the my plan index to the newly added item
            myPlanIndex = 0;
            // Inserting at 0 shifts every entry one place down, so a footer already placed moves
            // with it.
            plans.add(myPlanIndex, myPlan);
            if (footerIndex >= 0) {
                footerIndex++;
            }
        }

        // With balance 0 and plans [B, C], none own, the list is [own, B, C] after the insert
        // above. The header at 1 and footer at 2 then make it [own, header, footer, B, C].
        if (balance <= 0) {
            headerIndex = 1;
            plans.add(headerIndex, new AvailablePlan());

            footerIndex = 2;
            plans.add(footerIndex, new AvailablePlan());
        } else {
            // A single plan gets no footer in the loop, so add it here
            if (planList.size() == 1) {
                footerIndex = 1;
                plans.add(footerIndex, new AvailablePlan());
            }
            headerIndex = -1;
        }

        // Notify for the selected position
        planAdapter.setSelectedPosition(myPlanIndex);

        // Set the indicator position and notify
        planAdapter.setPlanCostPosition = headerIndex;
        planAdapter.notifyItemChanged(planAdapter.setPlanCostPosition);

        // Update plan availability
        planAdapter.currentCount = planList.size() - 1;
        // currentCount is the number of delegate plans minus one, so 3 plans give 2; totalCount
        // comes from the delegate's selected plan index.
        planAdapter.totalCount = delegate.getSelectedPlanIndex();

        // Set the availability and notify
        planAdapter.countIndicatorPosition = footerIndex;
        planAdapter.notifyItemChanged(planAdapter.countIndicatorPosition);

        // Refresh the whole list
        planAdapter.notifyDataSetChanged();

        // Clears the decoration's stored header once the list has been rebuilt.
        planDecoration.header = null;
    }

    private void applyLimits(AvailablePlan currentPlan) {
        // The user's plan limits are set to the delegate's usage totals for data, voice and
        // messages.
        currentPlan.setDataLimit(delegate.getUsageTotal(UsageCategoryEnum.Data));
        currentPlan.setVoiceLimit(delegate.getUsageTotal(UsageCategoryEnum.Voice));
        currentPlan.setTextLimit(delegate.getUsageTotal(UsageCategoryEnum.Message));
    }

    private void showCostDialog() {
        // Uses the user's plan price and device count; myPlan is set only by populatePlans, so
        // this relies on the list having been populated.
        final SetPlanCostDialog costDialog = (SetPlanCostDialog) SetPlanCostDialog.newInstance(myPlan.getPlanPrice(), currencySymbol, myPlan.getDeviceCount());
        if (costDialog != null) {
            costDialog.show(getFragmentManager(), "SetPlanCostDialog");
        }
    }

    @Override
    public void onPlanClick(AvailablePlan selectedPlan) {
        delegate.getSelectedRegion();

        Intent nextScreen = new Intent(getContext(), AvailablePlanDetailsActivity.class);
        // The clicked plan is sent as its order value, together with planOrders, the currency, the
        // user's plan and the delegate's plan filter.
        nextScreen.putExtra("extra.clicked.plan.position", selectedPlan.getOrder());
        nextScreen.putExtra("extra.currency", currency);
        nextScreen.putExtra("extra.my.plan", myPlan);
        nextScreen.putExtra("extra.plan.orders", planOrders);
        nextScreen.putExtra("extra.plan.filter", delegate.getRecommendedPlanFilter());
        startActivity(nextScreen);
    }

    @Override
    public void onAddCost() {
        // Both the adapter's add-cost action and a tap on the sticky header open the same cost
        // dialog.
        showCostDialog();
    }

    @Override
    public void onHeaderClicked() {
        showCostDialog();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        // Only items in the regions group are handled, with the item id as the index given when
        // the menu was filled. The choice takes effect only when the confirm button is pressed,
        // and other items return false.
        switch (item.getGroupId()) {
            case R.id.regions_dropdown:
                int position = item.getItemId();
                selectedRegion = regions.get(position);
                regionsDropdown.setText(selectedRegion.getName());
                handled = true;
                break;
        }
        return handled;
    }
}
