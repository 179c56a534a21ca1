/*
 * Shows per-app usage for the user's plans as either a ranked list or a pie chart, inside a drawer
 * activity whose base class drives fetching and calls back into the overrides here. When the
 * engine connects, it restores the saved category and the chart/list choice. It also counts Mobile
 * and Roaming plans that have zero-rated app rules or time slots, and from that picks the screen
 * the edit icon will open. For each non-shared plan it queues one or two async usage requests;
 * updateTotals then merges every enabled series' stats per package into standard and zero-rated
 * totals, sorts them and pushes them to whichever fragment is showing. setCategory and reloadUsage
 * mark the start of a load (loading flag, paging off), and updateTotals ends it.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.UsageListAdapter;
import com.velnovel.android.da.client.common.adapters.UsageListAdapter.IconEditListener;
import com.velnovel.android.da.client.common.data.AppSeries;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.data.UsageStat;
import com.velnovel.android.da.client.common.databuffer.AppsUsageFragment;
import com.velnovel.android.da.client.common.databuffer.NoDataPermissionFragment;
import com.velnovel.android.da.client.common.databuffer.PieChartFragment;
import com.velnovel.android.da.client.common.interfaces.CategorySelector;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.PermissionUtils;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsActivity extends DrawerActivity implements IconEditListener, CategorySelector {
    // ==== SUBCLASSES
    //==============================================================================================

    final class UsageTotals {
        /**
         * Keyed by package name; accumulateStats merges every stat for the same package into one
         * entry, so each app appears at most once per totals object.
         */
        public Map<String, IUsageStat> statsByPackage = new HashMap<String, IUsageStat>();
        /**
         * Running maximum of any single merged app's total, used as the list's bar scale;
         * totalUsage is the sum over all incoming stats.
         */
        long peakUsage = 0;
        long totalUsage = 0;

        /**
         * Called at the start of each updateTotals pass so totals from the previous fetch are not
         * added again.
         */
        public final void reset() {
            statsByPackage.clear();
            peakUsage = 0;
            totalUsage = 0;
        }
    }

    // ==== MEMBERS
    //==============================================================================================

    private boolean showPieChart;
    /**
     * Rebuilt on every bound updateTotals from the totals maps and sorted by IUsageStat's natural
     * ordering; the list path later reverses these same instances in place.
     */
    private List<IUsageStat> standardStats, zeroRatedStats;
    /**
     * Becomes true after the first bound updateTotals and is passed to setLoadingSpinner together
     * with showPieChart.
     */
    private boolean dataFetched;
    /**
     * The user's remembered category; the inherited usageCategory can differ because
     * setShowPieChart forces Data for the list and restores this value for the pie chart.
     */
    private UsageCategoryEnum usageCategory2;

    private AppsUsageFragment listFragment;
    private PieChartFragment pieFragment;
    /**
     * Only created when zero rate is already active during onCreate.
     */
    private NoDataPermissionFragment sharedPlanFragment;
    /**
     * Screen opened by onEditIconClicked; set in onEngineConnected and falls back to PlanActivity.
     */
    private Intent pendingIntent;

    /**
     * standardTotals holds non-zero-rated usage for Data, or all usage for other categories;
     * zeroRatedTotals is only filled for Data.
     */
    UsageTotals standardTotals, zeroRatedTotals;

    // ==== STATIC MEMBERS
    //==============================================================================================

    private static boolean drawerEnabled = true;
    private static boolean actionBarEnabled = true;

    // ==== ANDROID METHODS
    //==============================================================================================

    public AppsActivity() {
        // Passes title, drawer and action bar flags and the layout to DrawerActivity.
        super(R.string.Title_Apps, drawerEnabled, actionBarEnabled, R.layout.phone_layout_standard, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags are set after super.onCreate returns, so super.onCreate itself still sees
        // their earlier values.
        this.dateHeaderEnabled = true;
        this.legendEnabled = true;
        this.planSelectorEnabled = true;
        this.pendingUsageRefresh = true;
        this.hasProgressBar = true;
        this.isPlanListLoaded = false;
        this.showAppUsage = false;
        this.dataFetched = false;
        this.singleSeriesMode = false;
        // Data is only the starting category; onEngineConnected and setShowPieChart may replace
        // it.
        this.usageCategory = UsageCategoryEnum.Data;

        // Create the sub fragments
        listFragment = new AppsUsageFragment();
        // Both fragments are created and added once here; later code only shows and hides them.
        pieFragment = new PieChartFragment();

        // Add both fragments
        addFragment(listFragment);
        addFragment(pieFragment);

        // Hide both fragments for now
        hideFragment(listFragment);
        // Both views start hidden. setShowPieChart shows at most one of them once the preference
        // is read in onEngineConnected.
        hideFragment(pieFragment);

        // Provide the activity reference to the fragment
        pieFragment.activity = this;
        // Each totals object is reused across refreshes and cleared with reset rather than
        // reallocated.
        standardTotals = new UsageTotals();
        zeroRatedTotals = new UsageTotals();

        // In zero-rate mode the legend and date header are turned off and sharedPlanFragment is
        // added; setShowPieChart then hides both usage views and updateTotals fills neither.
        if (zeroRateActive) {
            sharedPlanFragment = NoDataPermissionFragment.newInstance();
            addFragment(sharedPlanFragment);

            legendEnabled = false;
            dateHeaderEnabled = false;
        }
    }

    /**
     * Will destroy and start the activity if the zero rate state has changed.
     */
    @Override
    protected void onResume() {
        // Captured before super.onResume because that call can change zeroRateActive; onCreate
        // builds a different fragment set per mode, so a change relaunches the activity with the
        // same intent.
        boolean startingZeroRate = zeroRateActive;
        super.onResume();
        if (startingZeroRate != zeroRateActive) {
            startActivity(getIntent());
            finish();
        }

        // Paired with endPage in onPause so each visible period is reported as one page view.
        AnalyticsHelper.startPage(this, Screen.Apps);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsHelper.endPage(this, Screen.Apps);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A finishing activity skips this; only a destroy without finishing, as on a configuration
        // change, stores the start date.
        if (!isFinishing()) {
            storeOrientationStartDate();
        }
    }

    // ==== INTERFACE METHODS
    //==============================================================================================

    // ---------- CategorySelector

    @Override
    public final void setCategory(UsageCategoryEnum category) {
        // Ignored while usage is loading, so the category can't change mid-fetch; updateTotals
        // later clears the flag with setUsageLoading(false).
        if (!isUsageLoading()) {
            // Remember the category
            usageCategory2 = category;
            // usageCategory is what fetchUsageForPlan and updateTotals read; usageCategory2 keeps
            // the user's choice for when the pie chart is shown again.
            usageCategory = usageCategory2;

            // Store the category for persistence
            setPrefForClass("Usage Category", usageCategory2.toString());

            // Set loading mode to true
            setUsageLoading(true);
        }
    }

    @Override
    public final UsageCategoryEnum getCategory() {
        // Reads the stored enum name and converts it with valueOf, falling back to Data when no
        // preference exists; valueOf throws IllegalArgumentException if the stored text is not a
        // constant name.
        return UsageCategoryEnum.valueOf(
                getPrefForClass("Usage Category", UsageCategoryEnum.Data.toString()));
    }

    // -------- UsageViewBaseActivity

    @Override
    protected final void countVisibleSeries() {
        // Toggles between pie chart and list and refreshes; does nothing while loading or in
        // zero-rate mode, where neither view is shown.
        if (!isUsageLoading() && !zeroRateActive) {
            setShowPieChart(!showPieChart);
            refreshUsage();
            AnalyticsHelper.trackEvent(this, AnalyticsEvent.AppsToggleDisplayType);
        }
    }

    /**
     * Category, view mode and pendingIntent are all set before super.onEngineConnected runs, so
     * the base class continues with them in place.
     */
    @Override
    protected final void onEngineConnected() {
        // Restore the category
        usageCategory2 = getCategory();

        // Get pie chart/list view state from preferences
        setShowPieChart(getBoolPref("Show Apps as Pie Chart", false));

        // Parse out which plans have zero rated data (if any)
        Intent destination = null;
        // Only Mobile and Roaming plans are inspected; any other mode type falls through the
        // switch without being counted.
        List<PlanConfig> myPlans = syncFetchAllPlans();
        if (myPlans != null && myPlans.size() > 0) {
            // nbShared counts plans with any zero rating, nbComp plans with app rules, and
            // nbTimeZR plans with time slots; firstType ends as the mode of the last zero-rated
            // plan, which is the only one when nbShared is 1.
            int nbShared = 0, nbTimeZR = 0, nbComp = 0;
            PlanModeTypeEnum firstType = null;

            for (PlanConfig plan : myPlans) {
                switch (plan.getPlanModeType()) {
                    case Mobile:
                    case Roaming:
                        // Count zero rate multi-modality
                        List<ZeroRatedAppRule> rules = syncFetchZeroRatedAppRulesForPlanConfig(plan);
                        List<ZeroRatedTimeSlot> slots =
                                syncFetchZeroRatedTimeSlotsForPlanConfig(plan);
                        boolean anyApp = (rules != null && rules.size() > 0);
                        boolean anyTime = (slots != null && slots.size() > 0);
                        if (anyApp) nbComp++;
                        if (anyTime) nbTimeZR++;

                        if (anyApp || anyTime) {
                            nbShared++;
                            firstType = plan.getPlanModeType();
                        }
                        break;
                }
            }

            // Check if exactly one plan has zero rating
            if (nbShared == 1) {
                // Check if usage permission is granted
                boolean hasPermission;
                hasPermission = PermissionUtils.hasUsagePermission(context);

                // Send user to relevant usage setup page, based on mode (app/multi/time)
                if (nbComp > 0 && nbTimeZR > 0) {
                    // Example: one Mobile plan with both rules and slots gives nbComp=1 and
                    // nbTimeZR=1, so PlanActivity; rules only gives ZeroRateAppActivity; slots
                    // only gives ZeroRatedTimeActivity.
                    destination = new Intent(context, PlanActivity.class);
                } else if (nbComp > 0) {
                    destination = new Intent(context, ZeroRateAppActivity.class);
                } else {
                    destination = new Intent(context, ZeroRatedTimeActivity.class);
                }
                // The enum is cast to Parcelable for putExtra, so PlanModeTypeEnum must implement
                // Parcelable or this throws ClassCastException.
                destination.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) firstType);
            }
        }

        // With zero or several zero-rated plans, the edit icon opens PlanActivity without a mode
        // extra.
        pendingIntent = (destination == null) ? new Intent(context, PlanActivity.class) : destination;
        super.onEngineConnected();
    }

    /**
     * Paging is turned off before the base reload and turned back on at the end of updateTotals,
     * once results are processed.
     */
    @Override
    protected final void reloadUsage() {
        // Disable the chart paging until data is complete again
        setPagingEnabled(false);

        super.reloadUsage();
    }

    /**
     * Shared plans get no request. For Data, two requests split the usage into zero-rated and
     * non-zero-rated-with-permission parts, matching the two filters updateTotals reads back.
     * FaceTime gets a single All request, and other categories queue nothing.
     */
    @Override
    protected final void fetchUsageForPlan(IPlanConfig plan) {
        // Fetch usage for non-shared plans only
        if (!plan.getIsShared()) {
            String requestId;
            switch (usageCategory) {
                case Data:
                    requestId = asyncFetchUsage(
                            getViewStartDate().getTime(),
                            getViewEndDate().getTime(),
                            Arrays.asList((PlanConfig) plan),
                            usageCategory,
                            UsageFilterEnum.ZeroRatedOnly,
                            showAppUsage,
                            false,
                            intervalTypeForRequest(),
                            1,
                            getPlanStartDate());

                    String nonZeroRatedRequestId = asyncFetchUsage(
                            getViewStartDate().getTime(),
                            getViewEndDate().getTime(),
                            Arrays.asList((PlanConfig) plan),
                            usageCategory,
                            UsageFilterEnum.NonZeroRatedWithUsagePermission,
                            showAppUsage,
                            false,
                            intervalTypeForRequest(),
                            1,
                            getPlanStartDate());
                    // Both request ids map to the same plan, so each response can be matched back
                    // to its plan.
                    pendingRequests.put(requestId, plan);
                    pendingRequests.put(nonZeroRatedRequestId, plan);
                    break;
                case FaceTime:
                    requestId = asyncFetchUsage(
                            getViewStartDate().getTime(),
                            getViewEndDate().getTime(),
                            Arrays.asList((PlanConfig) plan),
                            usageCategory,
                            UsageFilterEnum.All,
                            showAppUsage,
                            false,
                            intervalTypeForRequest(),
                            1,
                            getPlanStartDate());
                    pendingRequests.put(requestId, plan);
                    break;
            }
        }
    }

    @Override
    protected final IUsageSeries createUsageSeries(IPlanConfig plan) {
        // Each plan's series is an AppSeries for the category active when it is created.
        return new AppSeries(plan, usageCategory);
    }

    /**
     * When the engine is bound, this refreshes the base totals and legend, rebuilds both
     * per-package totals from enabled series, then fills whichever view is active. Loading and
     * paging are reset at the end even if the engine isn't bound.
     */
    @Override
    protected final void updateTotals() {
        if (isEngineBound()) {
            // Allow base class to perform its calculations and retrieve calculated totals
            super.updateTotals();

            // Remember that data has been returned from the engine
            dataFetched = true;

            // Show/hide the loading wheel based on the get data state
            setLoadingSpinner(showPieChart, dataFetched);

            // Update legend values
            if (legendEnabled) {
                // The legend switches to list mode whenever the list, not the chart, is showing.
                getLegendFragment().listMode = !showPieChart;
                getLegendFragment().refresh();
            }

            // Process all app usage from all series and calculate totals
            standardTotals.reset();
            zeroRatedTotals.reset();

            for (IUsageSeries series : getSeries()) {
                if (series.isEnabled()) {
                    // For Data, each series feeds both totals by filter; other categories put
                    // everything into standardTotals, leaving the zero-rated list empty.
                    if (usageCategory == UsageCategoryEnum.Data) {
                        accumulateStats(series.getUsageStats(UsageFilterEnum.NonZeroRatedWithUsagePermission),
                                standardTotals, series.getPlanModeType());
                        accumulateStats(series.getUsageStats(UsageFilterEnum.ZeroRatedOnly),
                                zeroRatedTotals, series.getPlanModeType());
                    } else {
                        accumulateStats(series.getUsageStats(UsageFilterEnum.All),
                                standardTotals, series.getPlanModeType());
                    }
                }
            }

            // Create sorted list from map of stats
            standardStats = new ArrayList<IUsageStat>(standardTotals.statsByPackage.values());
            zeroRatedStats = new ArrayList<IUsageStat>(zeroRatedTotals.statsByPackage.values());
            // Both lists get the natural ordering here; the pie chart receives standardStats in
            // this order, while the list path reverses it first.
            Collections.sort(standardStats);
            Collections.sort(zeroRatedStats);

            // Refresh the list contents in the fragment if necessary
            if (!showPieChart && !zeroRateActive) {
                // Check if any non-ZR plan isn't configured
                boolean nonZeroRatedPlansNotConfigured;
                // With a shared plan active the edit icon is hidden; otherwise it depends on
                // whether the first Mobile plan is configured, and get(0) throws if no Mobile plan
                // is returned.
                if (syncGetIsSharedPlanActive()) {
                    nonZeroRatedPlansNotConfigured = true;
                } else {
                    PlanConfig mobile = syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
                    nonZeroRatedPlansNotConfigured = !mobile.getIsConfigured();
                }

                // Update the container fragment
                AppsUsageFragment fragment = listFragment;
                List<IUsageStat> standardList = this.standardStats;
                long standardTotal = standardTotals.totalUsage;
                long standardPeak = standardTotals.peakUsage;
                List<IUsageStat> zeroRatedList = this.zeroRatedStats;
                long zeroRatedTotal = zeroRatedTotals.totalUsage;
                long zeroRatedPeak = zeroRatedTotals.peakUsage;
                // Needs at least one stat in either list and a non-zero combined peak; e.g. apps
                // present but all at 0 bytes give peak 0, so the no-usage text shows instead.
                boolean hasData = (((standardList != null && standardList.size() > 0)
                        || (zeroRatedList != null && zeroRatedList.size() > 0))
                        && standardPeak + zeroRatedPeak > 0);

                if (hasData) {
                    // Reverses in place the same lists held by standardStats and zeroRatedStats,
                    // so those fields are reversed too.
                    Collections.reverse(standardList);
                    Collections.reverse(zeroRatedList);

                    // Zero-rated rows come first; e.g. 3 zero-rated and 5 standard stats give 8
                    // rows, with regularUseStart 3 marking the first standard row.
                    List<IUsageStat> collated = new ArrayList<IUsageStat>(zeroRatedList);
                    collated.addAll(standardList);

                    // The first pass builds the adapter with zeroRatedList.size() as the
                    // free-section count; later passes reset the fields of the existing adapter
                    // and repopulate it.
                    if (fragment.appAdapter == null) {
                        // Store totals and stats
                        fragment.appAdapter = new UsageListAdapter(
                                fragment.getActivity(),
                                (IconEditListener) fragment.getActivity(),
                                collated,
                                standardTotal + zeroRatedTotal,
                                standardPeak + zeroRatedPeak,
                                zeroRatedList.size(),
                                nonZeroRatedPlansNotConfigured);

                        // Assign the adapter to the app list
                        fragment.appsList.setAdapter(fragment.appAdapter);
                    } else {
                        fragment.appAdapter.clear();
                        // maxUsage is the sum of the two peaks, not the largest single row.
                        fragment.appAdapter.maxUsage = standardPeak + zeroRatedPeak;
                        fragment.appAdapter.totalUsage = standardTotal + zeroRatedTotal;
                        fragment.appAdapter.hideEditIcon = nonZeroRatedPlansNotConfigured;

                        // Zero rated entries are shown first, in their own section
                        UsageListAdapter adapter = fragment.appAdapter;
                        int freeCount = zeroRatedList.size();
                        if (freeCount > 0) {
                            adapter.hasFreeUsage = true;
                            adapter.regularUseStart = freeCount;
                        } else {
                            adapter.hasFreeUsage = false;
                            adapter.regularUseStart = 0;
                        }
                        fragment.appAdapter.addAll(collated);
                    }

                    // Inform listeners that the data has been updated
                    fragment.appAdapter.notifyDataSetChanged();
                }

                // Visibility is set even when hasData is false, so an empty result hides a
                // previously filled list.
                fragment.appsList.setVisibility(hasData ? View.VISIBLE : View.GONE);
                fragment.noUsageText.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            // Update the pie chart stats if necessary
            if (showPieChart && !zeroRateActive) {
                // Update the container fragment
                pieFragment.setStats(standardStats, standardTotals.totalUsage);
            }
        }

        // Ends the loading state started by setCategory and re-enables the paging turned off in
        // reloadUsage.
        setUsageLoading(false);
        setPagingEnabled(true);
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate() {
        // Tells the base class not to refresh this screen on usage updates.
        return false;
    }

    // -------- UsageListAdapter.IconEditListener

    @Override
    public final void onEditIconClicked() {
        // pendingIntent stays null until onEngineConnected has run, so earlier clicks are ignored.
        if (pendingIntent != null) context.startActivity(pendingIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Re-applies the spinner state after the base menu is built.
        setLoadingSpinner(showPieChart, dataFetched);

        return true;
    }

    @Override
    public final void resetInterval() {
        super.resetInterval();

        // Inform analytics of reset
        AnalyticsHelper.trackEvent(this, AnalyticsEvent.AppsToggleTimeScale);
    }

    @Override
    public final void addSeries(IUsageSeries series) {
        super.addSeries(series);

        // Report to analytics
        AnalyticsEvent analyticsEvent;

        // Only Mobile, Wifi and Roaming are tracked; any other mode returns after super.addSeries
        // without an event.
        switch (series.getPlanModeType()) {
            case Mobile:
                analyticsEvent = AnalyticsEvent.AppsToggleMobile;
                break;

            case Wifi:
                analyticsEvent = AnalyticsEvent.AppsToggleWifi;
                break;

            case Roaming:
                analyticsEvent = AnalyticsEvent.AppsToggleRoaming;
                break;

            default:
                return;
        }

        AnalyticsHelper.trackEvent(this, analyticsEvent);
    }

    // ---- UTILITY METHODS
    //=============================================================================================

    private void accumulateStats(List<IUsageStat> seriesStats, UsageTotals totals,
                                 PlanModeTypeEnum planType) {
        // The first stat for a package is copied into a new UsageStat; later ones add their sent
        // and received values to it. Example: the same app at sent 10/received 5 and sent
        // 20/received 0 yields one entry with sent 30, received 5.
        for (IUsageStat stat : seriesStats) {
            String packageName = stat.getApp().getPackageName();

            // Group named usages
            if ("Android Untracked Usages".equals(packageName)) {
                // Untracked usage is renamed so it merges under one OS Services entry; this
                // rewrites the incoming stat's app object in place.
                packageName = "OS Services";
                stat.getApp().setPackageName(packageName);
                stat.getApp().setDisplayName(
                        ResourceUtil.getStringResourceByName(context, "AppName_OSServices"));
            }

            // Retrieve an existing stat to accumulate to, or use a fresh one if not found
            Map<String, IUsageStat> map = totals.statsByPackage;
            IUsageStat accumulatingStat = map.get(packageName);
            if (accumulatingStat == null) {
                // First usage for this app - store it
                accumulatingStat = new UsageStat(stat);
                map.put(packageName, accumulatingStat);
            } else {
                // Accumulate new app usage to existing value
                accumulatingStat.setSentUsage(accumulatingStat.getSentUsage() + stat.getSentUsage());
                accumulatingStat.setReceivedUsage(accumulatingStat.getReceivedUsage() + stat.getReceivedUsage());
            }

            // Records this plan mode's sent plus received amount on the merged stat; how repeated
            // calls for one mode combine depends on putPlanModeUsage.
            accumulatingStat.putPlanModeUsage(planType, stat.getSentUsage() + stat.getReceivedUsage());

            // Accumulate for totals
            totals.totalUsage += stat.getTotalUsage();
            // Because the peak uses the merged entry, it reflects an app's whole usage across
            // series rather than a single series.
            totals.peakUsage = Math.max(totals.peakUsage, accumulatingStat.getTotalUsage());
        }
    }

    /**
     * Persists the choice only when it changes, then reconciles fragment visibility. In zero-rate
     * mode both fragments end up hidden; showing the pie restores usageCategory2, and showing the
     * list forces Data.
     */
    private void setShowPieChart(boolean showPie) {
        // Check if the preference is being changed
        if (showPieChart != showPie) {
            showPieChart = showPie;

            // Update the preferences cache
            setBoolPref("Show Apps as Pie Chart", showPieChart);
        }

        // Show/hide the loading wheel based on the get data state
        setLoadingSpinner(showPieChart, dataFetched);

        // Compared against actual visibility, so calls that repeat the current state leave the
        // fragments and category untouched.
        if (showPieChart != pieFragment.isVisible()) {
            if (showPieChart && !zeroRateActive) {
                // Show the pie chart pager area, and hide the list
                showFragment(pieFragment);

                // Fetch the most appropriate usage category returned data
                usageCategory = usageCategory2;
            } else {
                // Hide the pie chart pager area
                hideFragment(pieFragment);
            }
        }
        // The list should be visible exactly when showPieChart is false, so equality here means
        // the two disagree.
        if (showPieChart == listFragment.isVisible()) {
            if (!showPieChart && !zeroRateActive) {
                // Show the list area, and hide the pie chart pager
                showFragment(listFragment);

                // Fetch the correct data type for the returned usage, for the list
                usageCategory = UsageCategoryEnum.Data;
            } else {
                // Hide the list area
                hideFragment(listFragment);
            }
        }
    }

    private void setPagingEnabled(boolean enablePaging) {
        // The chart pager and, when enabled, the legend always get the same paging state.
        pieFragment.chartPager.setPagingEnabled(enablePaging);
        if (legendEnabled) {
            getLegendFragment().pagingEnabled = enablePaging;
        }
    }
}
