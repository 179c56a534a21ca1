/*
 * Shows a swipeable pager of recommended plans above a summary of the user's own plan, both built
 * from intent extras. onCreate reads the plan orders, clicked plan, filter, currency and the
 * user's plan, then sets up number formatting, the pager and the averages panel; without extras it
 * finishes. On the first engine connection it requests plans from the first order through one past
 * the clicked plan. onFetchedRecommendedPlansInRange loads them, jumps to the clicked page, and
 * afterwards appends single plans fetched as the user reaches the last loaded page. Whether the
 * user has swiped before is stored as a preference and read back in updateTotals.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.PlanPagerAdapter;
import com.velnovel.android.da.client.common.dialog.LoadingDialog;
import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.CurrencySymbol;
import com.velnovel.android.da.common.utilities.Log;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AvailablePlanDetailsActivity extends UsageViewBaseActivity {
    // ==== MEMBERS
    //==============================================================================================

    private ViewPager pager;
    private PlanPagerAdapter pagerAdapter;
    private ProgressBar progressBar2;
    /**
     * The same list instance is handed to PlanPagerAdapter and extended by
     * onFetchedRecommendedPlansInRange.
     */
    private List<AvailablePlan> plans = new ArrayList<>();
    private View averagesView;
    private AvailablePlan myPlan;
    private Currency currency;
    private String currencySymbol;
    /**
     * Page position i is mapped to planOrders[i] when the next plan is fetched.
     */
    private int[] planOrders;
    /**
     * Compared against planOrders values in onEngineConnected to find the starting page.
     */
    private int clickedPosition;
    private int initialPosition;
    private boolean firstLoad;
    private boolean userSwiped;
    private NumberFormat numberFormat;
    private char decimalSeparator;
    private RecommendedPlanFilter planFilter;
    /**
     * -1 until the first onPageSelected; used to tell a move to a neighbouring page from a jump.
     */
    private int currentPage;
    /**
     * Order of the single plan being fetched, or -1 when none, so the same plan isn't requested
     * twice while a request is outstanding.
     */
    private int pendingPlanOrder = -1;
    private int dipSize;
    public LoadingDialog loadingDialog;

    // ==== ANDROID METHODS
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remember if this is the first load
        firstLoad = true;

        // Inflate the screen layout
        setContentView(R.layout.activity_available_plan_details);

        // Configure the toolbar
        setupToolbar(false);
        setToolbarTitle(getString(R.string.PlanRecommender_Detail_Title));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // List of plan orders and currency
            clickedPosition = extras.getInt("extra.clicked.plan.position");
            planOrders = extras.getIntArray("extra.plan.orders");
            planFilter = extras.getParcelable("extra.plan.filter");
            currency = (Currency) extras.getSerializable("extra.currency");

            // Number format
            numberFormat = NumberFormat.getNumberInstance();
            // The currency is set on the format, but the symbol is passed separately to the
            // adapter and formatter.
            numberFormat.setCurrency(currency);
            currencySymbol = CurrencySymbol.getSymbol(currency);
            myPlan = extras.getParcelable("extra.my.plan");

            dipSize = DimensionUtils.dpToPx(getResources(), 10);
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            // Uses the default locale's separator; fraction digits are then fixed at two.
            decimalSeparator = dfs.getDecimalSeparator();
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);

            currentPage = -1;

            // Create the pager adapter
            pager = (ViewPager) findViewById(R.id.plans_details_view_pager);
            // myPlan must be present in the extras, since getOrder and getCost are read without a
            // null check.
            pagerAdapter = new PlanPagerAdapter(
                    getSupportFragmentManager(),
                    plans,
                    currencySymbol,
                    dipSize,
                    numberFormat,
                    decimalSeparator,
                    myPlan.getOrder(),
                    myPlan.getCost());

            // References
            progressBar2 = (ProgressBar) findViewById(R.id.progress);

            // Set adapter state
            pager.setAdapter(pagerAdapter);
            pager.setPageMargin(DimensionUtils.dpToPx(getResources(), 4));

            // Configure page change listeners
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    // Check if the user swiped through a plan that they didn't click on
                    if (currentPage - 1 == position || currentPage + 1 == position) {
                        // Only a selection one page away from currentPage counts as a swipe; while
                        // currentPage is -1, only a selection of page 0 matches.
                        if (!userSwiped) {
                            // User swiped through plans; record that they have
                            userSwiped = true;

                            // Save the preference to retain the state across activity re-launches
                            syncUpdatePreference("user_swiped_through_detail_plan", "true");
                        }
                    }

                    // Get order of plan we want to fetch, if any
                    int nextPlanOrder = -1;
                    // Prefetch runs when the last loaded page is selected and planOrders has
                    // another entry. Example: with 3 plans loaded, page 2 selected and 5 orders,
                    // nextPlanOrder = planOrders[3].
                    if (position == plans.size() - 1 && (position + 1 < planOrders.length)) {
                        nextPlanOrder = planOrders[position + 1];
                    }

                    // Fetch the next plan if necessary
                    if (nextPlanOrder > 0 && nextPlanOrder != pendingPlanOrder) {
                        // Only positive orders are requested, and a request for the order already
                        // pending is skipped.
                        pendingPlanOrder = nextPlanOrder;
                        asyncFetchRecommendedPlansInRange(
                                nextPlanOrder,
                                nextPlanOrder,
                                false,
                                true,
                                planFilter);
                    }

                    // Remember this page
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Do nothing
                }
            });

            // My averages
            averagesView = findViewById(R.id.my_averages);

            TextView dataLimitView = (TextView) averagesView.findViewById(R.id.data_limit);
            TextView dataLimitSubscriptView =
                    (TextView) averagesView.findViewById(R.id.data_limit_subscript);
            TextView messagesView = (TextView) averagesView.findViewById(R.id.text_limit);
            TextView voiceView = (TextView) averagesView.findViewById(R.id.voice_limit);

            // Set plurals for text and voice headers
            TextView textTextsView = (TextView) averagesView.findViewById(R.id.text_texts);
            // A quantity of 100 selects the plural form of the header string.
            textTextsView.setText(getResources().getQuantityString(
                    R.plurals.Summary_Usage_Text_Quantity,
                    100));

            TextView minutesTextView = (TextView) averagesView.findViewById(R.id.text_minutes);
            minutesTextView.setText(getResources().getQuantityString(
                    R.plurals.Summary_Usage_Voice_Quantity,
                    100));

            // Calculate best fit unit and info
            BinaryUnitType units = BinaryUnitType.getBestFitUnit(myPlan.getDataLimit(false));
            // A data limit of -1 means unlimited: the infinity sign is shown and the subscript
            // leaves out the unit; voice and text limits follow the same -1 rule below.
            String dataLimitSubscriptText = (myPlan.getDataLimit(false) == -1) ?
                    getString(R.string.Summary_Usage_Data_Title) :
                    units.getUnit() + " " + getString(R.string.Summary_Usage_Data_Title);
            String dataLimitText = (myPlan.getDataLimit(false) == -1) ?
                    DecimalFormatSymbols.getInstance().getInfinity() :
                    BinaryUnitType.byteCountToString(
                            this,
                            myPlan.getDataLimit(false),
                            units,
                            false);

            // Data limit
            dataLimitView.setText(dataLimitText);
            dataLimitSubscriptView.setText(dataLimitSubscriptText);

            // Voice limit
            voiceView.setText((myPlan.getVoiceLimit(false) == -1) ?
                    DecimalFormatSymbols.getInstance().getInfinity() :
                    String.valueOf(myPlan.getVoiceLimit(false)));


            // Message limit
            messagesView.setText((myPlan.getTextLimit(false) == -1) ?
                    DecimalFormatSymbols.getInstance().getInfinity() :
                    String.valueOf(myPlan.getTextLimit(false)));


            // Cost per cycle
            TextView perCycleView = (TextView) averagesView.findViewById(R.id.per_cycle_price);
            // A zero or negative price shows a dash.
            if (myPlan.getPlanPrice() <= 0) {
                perCycleView.setText("-");
            } else {
                perCycleView.setText(
                        ViewHelper.formatSuperscriptNumber(myPlan.getPlanPrice(),
                                false,
                                currencySymbol,
                                dipSize,
                                numberFormat,
                                decimalSeparator));
            }
        } else {
            // Without extras nothing is set up, so the activity closes.
            Log.e("AvailPlanDetActivity", "No available plans in intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide out to the bottom.
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    // ==== UsageViewBaseActivity Overrides
    //==============================================================================================

    @Override
    protected final void updateTotals() {
        super.updateTotals();

        // Only perform calculations if the engine has been connected to
        if (isEngineBound()) {
            // Re-read after each bound totals update; Boolean.valueOf gives true only for "true",
            // ignoring case.
            userSwiped =
                    Boolean.valueOf(syncFetchPreference("user_swiped_through_detail_plan", "false"));
        }
    }

    @Override
    protected final void onEngineConnected() {
        super.onEngineConnected();

        String.format(
                "onConnectToEngineComplete(%s, %d)",
                String.valueOf(firstLoad),
                clickedPosition);

        // Only the first connection queues the initial fetch and the check-in.
        if (firstLoad) {
            // Find the position of the clicked plan
            for (int i = 0; i < planOrders.length; i++) {
                if (planOrders[i] == clickedPosition) {
                    // If the clicked order isn't found, initialPosition keeps its default of 0.
                    initialPosition = i;
                    break;
                }
            }

            // Fetch from the first plan up to the one after the initial plan
            int requestStart = 0;
            // Example: orders {4,7,9,12} with 9 clicked give initialPosition 2; the end is bumped
            // to index 3, so orders 4 through 12 are requested.
            int requestEnd = initialPosition;

            if (planOrders.length > initialPosition + 1) {
                // Found a plan after the initial one, add to the count
                requestEnd++;
            }

            // Queue the fetch
            asyncFetchRecommendedPlansInRange(
                    planOrders[requestStart],
                    planOrders[requestEnd],
                    false,
                    true,
                    planFilter);

            // Check-in
            syncSendCheckInWithReason(CheckInReasonEnum.PlanDetailsScreenLanded);
        }
    }

    @Override
    public void onFetchedRecommendedPlansInRange(List<AvailablePlan> fetchedPlans) {
        super.onFetchedRecommendedPlansInRange(fetchedPlans);
        // Cleared on every response, so the next onPageSelected can request again.
        pendingPlanOrder = -1;

        String.format(
                "onFetchedRecommendedPlansInRange(%s, %d)",
                String.valueOf(firstLoad),
                fetchedPlans.size());

        if (fetchedPlans != null && fetchedPlans.size() > 0) {
            if (firstLoad) {
                // Flip the init flag
                firstLoad = false;

                // We can set the adapter data now
                plans.addAll(fetchedPlans);
                pagerAdapter.setPlans(plans);

                // Move to the correct item
                pager.setCurrentItem(initialPosition, false);

                // Hide the progress bar
                progressBar2.setVisibility(View.GONE);

                // Check if the user swiped through the plans; if not, show them a toast
                if (!userSwiped && plans.size() > 1) {
                    // The hint toast shows only when more than one plan is loaded and the stored
                    // flag says the user hasn't swiped before.
                    Toast toast = Toast.makeText(
                            this,
                            getString(R.string.PlanRecommender_Details_Toast),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                // Add the first item into the existing adapter
                if (fetchedPlans.size() == 1) {
                    // Later responses are appended only when exactly one plan arrives, matching
                    // the single-plan requests from onPageSelected.
                    plans.add(fetchedPlans.get(0));
                    pagerAdapter.setPlans(plans);
                }
            }
        }
    }
}
