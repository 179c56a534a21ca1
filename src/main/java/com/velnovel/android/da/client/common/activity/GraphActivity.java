/*
 * Shows usage history as a bar graph inside a GraphFragment. Each updateTotals call with the
 * engine bound reads the view range, query interval and plan start from the base class. It then
 * sets bar width and label spacing on the fragment's UsageGraphDrawable, loads the current series
 * into it, drops its cached bitmap and invalidates it so it redraws. intervalTypeForRequest picks
 * the query granularity from the selected plan, and the interval and series hooks log analytics
 * events. The flags set in onCreate switch on base-class features such as the time scale, plan
 * selector, date header and legend filtering.
 */
package com.velnovel.android.da.client.common.activity;

import android.os.Build;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.BarGraphSeries;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.GraphFragment;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.view.UsageGraphDrawable;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;

import java.util.Date;

public class GraphActivity extends DrawerActivity {

    /**
     * Created anew in each onCreate and placed in the content frame; updateTotals draws through
     * its graphDrawable.
     */
    private GraphFragment fragment;

    public GraphActivity() {
        super(R.string.Title_History, true, true, R.layout.phone_layout_list_view, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showsTimeScale = true;
        planSelectorEnabled = true;
        dateHeaderEnabled = true;
        singleSeriesMode = true;
        showAppUsage = true;
        legendEnabled = true;
        legendFilterMode = true;
        fragment = new GraphFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a destroy that is not finishing, such as a configuration change, stores the
        // orientation start date.
        if (!isFinishing()) {
            storeOrientationStartDate();
        }
    }

    @Override
    protected final boolean shouldRefreshOnUsageUpdate() {
        return false;
    }

    @Override
    protected final IUsageSeries createUsageSeries(IPlanConfig plan) {
        // Every series on this screen is a BarGraphSeries, which the cast in updateTotals relies
        // on.
        return new BarGraphSeries(plan);
    }

    @Override
    protected final void updateTotals() {
        // Without a bound engine nothing is drawn, but the loading state is still cleared at the
        // end.
        if (isEngineBound()) {
            super.updateTotals();
            getLegendFragment().refresh();
            GraphFragment graphFragment = fragment;
            Date viewStartDate = getViewStartDate();
            Date viewEndDate = getViewEndDate();
            IntervalTypeEnum intervalType = intervalTypeForRequest();
            Date planStartDate = getPlanStartDate();
            UsageGraphDrawable graph = graphFragment.graphDrawable;
            // Inclusive span in whole seconds, because the millisecond difference is
            // integer-divided by 1000 before the +1. For example, 00:00:00.000 to 23:59:59.999
            // gives 86399 + 1 = 86400.
            double durationSeconds = (viewEndDate.getTime() - viewStartDate.getTime()) / 1000L + 1L;
            // Six axis labels by default, eight for hourly bars.
            int labelCount = 6;
            switch (intervalType) {
                case Hourly:
                    labelCount = 8;
                    graph.barIntervalSeconds = 3600.0;
                    break;
                case Daily:
                    graph.barIntervalSeconds = 86400.0;
                    break;
                case Weekly:
                    graph.barIntervalSeconds = 604800.0;
                    break;
                default:
                    // Without a fixed bar size, the range is split into six equal bars.
                    graph.barIntervalSeconds = durationSeconds / 6.0;
                    break;
            }
            // Bar positions are measured from the view start, in epoch seconds.
            graph.startTimeSeconds = viewStartDate.getTime() / 1000L;
            // A new range or interval drops the cached layout and recomputes the label spacing
            if (graph.durationSeconds != durationSeconds || graph.intervalType != intervalType) {
                graph.cachedBarData = null;
                graph.cachedXLabels = null;
                graph.cachedYLabels = null;
                graph.durationSeconds = durationSeconds;
                graph.intervalType = intervalType;
                // Worked example: a 604800-second week with Daily bars gives 604800 / 6 = 100800.
                // Since 86400 is not larger, the remainder 14400 is subtracted, leaving 86400, so
                // labels line up with bar edges. An hourly day gives 86400 / 8 = 10800, already a
                // multiple of 3600.
                graph.labelIntervalSeconds = graph.durationSeconds / labelCount;
                // A bar wider than the label spacing widens the spacing to one bar width.
                if (graph.barIntervalSeconds > graph.labelIntervalSeconds) {
                    graph.labelIntervalSeconds = graph.barIntervalSeconds;
                } else if (Build.VERSION.SDK_INT > 22) {
                    // On SDK versions above 22 the remainder is taken in float precision and
                    // widened back to double; older versions take it in double.
                    graph.labelIntervalSeconds -= (double) ((float) graph.labelIntervalSeconds % (float) graph.barIntervalSeconds);
                } else {
                    graph.labelIntervalSeconds -= graph.labelIntervalSeconds % graph.barIntervalSeconds;
                }
            }
            graph.planStartDate = planStartDate;
            // Series are cleared and added again on each call, so the drawable holds only the
            // current getSeries list.
            fragment.graphDrawable.clearSeries();
            for (IUsageSeries series : getSeries()) {
                GraphFragment seriesFragment = fragment;
                BarGraphSeries barSeries = (BarGraphSeries) series;
                UsageGraphDrawable seriesGraph = seriesFragment.graphDrawable;
                // The cached maximum and total are zeroed as each series is added, so the values
                // left from the previous series list are not reused.
                seriesGraph.cachedMaxUsage = 0L;
                seriesGraph.cachedTotalUsage = 0L;
                seriesGraph.seriesList.add(barSeries);
            }
            UsageGraphDrawable drawable = fragment.graphDrawable;
            // Recycling frees the old bitmap's pixels, and nulling it drops the stale image before
            // invalidateSelf requests a redraw.
            if (drawable.cachedBitmap != null) {
                drawable.cachedBitmap.recycle();
                drawable.cachedBitmap = null;
            }
            drawable.invalidateSelf();
        }
        // Runs whether or not the engine is bound.
        setUsageLoading(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.History);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.History);
    }

    /**
     * Returns the interval used to query usage for the selected plan.
     */
    @Override
    final IntervalTypeEnum intervalTypeForRequest() {
        IntervalTypeEnum selectedPlanInterval;

        final PlanConfig selectedPlanConfig = this.getSelectedPlan();

        // If a single plan is selected, get the appropriate interval
        if (selectedPlanConfig != null) {
            switch (selectedPlanConfig.getIntervalType()) {
                case Hourly:
                    selectedPlanInterval = IntervalTypeEnum.Hourly;
                    break;
                case Daily:
                    // Special case: a single-day plan is queried by hours and not days
                    if (selectedPlanConfig.getIntervalCount() == 1) {
                        selectedPlanInterval = IntervalTypeEnum.Hourly;
                    } else {
                        selectedPlanInterval = IntervalTypeEnum.Daily;
                    }
                    break;
                default:
                    // Any other plan interval type is queried daily. Example: a Daily plan with
                    // interval count 7 is queried Daily, while one with count 1 is queried Hourly.
                    selectedPlanInterval = IntervalTypeEnum.Daily;
            }
        } else {
            // Without a selected plan, a Daily default interval is queried hourly
            if (this.getDefaultIntervalType() == IntervalTypeEnum.Daily) {
                selectedPlanInterval = IntervalTypeEnum.Hourly;
            }
            // Otherwise data is queried daily
            else {
                selectedPlanInterval = IntervalTypeEnum.Daily;
            }
        }

        return selectedPlanInterval;
    }

    @Override
    public final boolean isIntervalSupported(IntervalTypeEnum intervalTypeRequested) {
        // Only Daily, Weekly and Monthly return true; Hourly, any other value and null return
        // false.
        if (intervalTypeRequested != null) {
            switch (intervalTypeRequested) {
                case Daily:
                case Monthly:
                case Weekly:
                    return true;
            }
        }
        return false;
    }

    @Override
    public final void resetInterval() {
        super.resetInterval();
        // The analytics event is logged after the base reset has run.
        AnalyticsHelper.trackEvent(this, AnalyticsEvent.HistoryToggleTimeScale);
    }

    @Override
    public final void addSeries(IUsageSeries newSeries) {
        super.addSeries(newSeries);

        // Track adding series
        AnalyticsEvent addSeriesEvent = null;

        // Plan modes other than Mobile, Wifi and Roaming leave the event null, so nothing is
        // logged for them.
        switch (newSeries.getPlanModeType()) {
            case Mobile:
                addSeriesEvent = AnalyticsEvent.HistoryToggleMobile;
                break;
            case Wifi:
                addSeriesEvent = AnalyticsEvent.HistoryToggleWifi;
                break;
            case Roaming:
                addSeriesEvent = AnalyticsEvent.HistoryToggleRoaming;
                break;
        }

        if (addSeriesEvent != null) {
            AnalyticsHelper.trackEvent(this, addSeriesEvent);
        }
    }
}
