package com.velnovel.android.da.client.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.adapters.PlanPagerAdapter2;
import com.velnovel.android.da.client.common.data.MissingData;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.UsageChartView;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Usage summary: one page per plan (mobile, Wi-Fi, roaming) with this cycle's usage, today's
 * usage, the forecast and the top apps. Each plan has one series per usage category; the pages
 * read them through getSummarySeries.
 */
public class SummaryActivity extends DrawerActivity implements UsageChartView
{
    private ViewPager pager;
    private PlanPagerAdapter2 pagerAdapter;

    public SummaryActivity()
    {
        super(R.string.Title_DataTrackingSummary, true, true, R.layout.phone_layout_standard, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dateHeaderEnabled = false;
        legendEnabled = false;
        planSelectorEnabled = false;
        hasProgressBar = true;
        isPlanListLoaded = false;
        showAppUsage = false;

        // The pages are fragments, so the pager needs an id.
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        ((ViewGroup) findViewById(R.id.content_frame)).addView(pager,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected final String getSeriesKey(IPlanConfig planConfig, UsageCategoryEnum usageType)
    {
        return planConfig.getPlanModeType().name() + "/" + usageType.name();
    }

    @Override
    protected final IUsageSeries getOrCreateSeries(IPlanConfig planConfig, UsageCategoryEnum category)
    {
        IUsageSeries series = null;
        if (planConfig != null)
        {
            String seriesKey = getSeriesKey(planConfig, category);
            series = getUsageSeriesMap().get(seriesKey);
            if (series == null)
            {
                series = new SummarySeries(planConfig, getCycleStart(planConfig), category);
                series.setEnabled(true);
                getUsageSeriesMap().put(seriesKey, series);
            }
        }
        return series;
    }

    /**
     * Asks for this cycle's data usage by day and per app. Voice and message series are kept for
     * mobile and roaming plans; the engine reports their usage as empty.
     */
    @Override
    protected final void fetchUsageForPlan(IPlanConfig planConfig)
    {
        getOrCreateSeries(planConfig, UsageCategoryEnum.Data);
        if (planConfig.getPlanModeType() != PlanModeTypeEnum.Wifi)
        {
            getOrCreateSeries(planConfig, UsageCategoryEnum.Voice);
            getOrCreateSeries(planConfig, UsageCategoryEnum.Message);
        }
        if (!planConfig.getIsShared())
        {
            Date cycleStart = getCycleStart(planConfig);
            // The engine sums app usage over the whole range, so the days come from a second,
            // combined request.
            for (boolean byDay : new boolean[] {true, false})
            {
                String guid = asyncFetchUsage(cycleStart.getTime(), new Date().getTime(),
                        Arrays.asList((PlanConfig) planConfig), UsageCategoryEnum.Data,
                        UsageFilterEnum.NonZeroRatedOnly, byDay, false, IntervalTypeEnum.Daily, 1, cycleStart);
                pendingRequests.put(guid, planConfig);
            }
        }
    }

    /**
     * Adds the daily buckets (every bucket counts toward the cycle, today's bucket is today's
     * usage) as one history period, the cycle so far, or the apps summed over the cycle, the
     * three biggest first.
     */
    @Override
    protected final void applyUsageResponse(IPlanConfig planConfig, UsageResponse response)
    {
        SummarySeries series = (SummarySeries) getOrCreateSeries(planConfig, UsageCategoryEnum.Data);
        if (response.getContentType() == UsageResponseTypeEnum.CombinedUsage && response.getUsage() != null)
        {
            long today = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
            long cycleUsage = 0;
            for (Map.Entry<Long, Usage> bucket : response.getUsage().getUsage().entrySet())
            {
                long bucketUsage = bucket.getValue().getTotalUsage();
                series.addUsage(bucketUsage);
                cycleUsage += bucketUsage;
                if (bucket.getKey() >= today)
                {
                    series.baseUsage += bucketUsage;
                }
            }
            // The forecast averages the rates of the history periods: this plan's is its cycle so far.
            series.timestamps.add(series.seriesStart.getTime());
            series.durations.add(new Date().getTime() - series.seriesStart.getTime());
            series.historyUsages.add(cycleUsage);
        }
        else if (response.getContentType() == UsageResponseTypeEnum.ApplicationUsage && response.getAppUsage() != null)
        {
            List<Usage> apps = new ArrayList<Usage>();
            for (List<Usage> bucket : response.getAppUsage().getUsage().values())
            {
                apps.addAll(bucket);
            }
            Collections.sort(apps, new Comparator<Usage>()
            {
                @Override
                public int compare(Usage a, Usage b)
                {
                    return Long.compare(b.getTotalUsage(), a.getTotalUsage());
                }
            });
            series.usages = new ArrayList<Usage>(apps.subList(0, Math.min(3, apps.size())));
        }
        pendingRequests.remove(response.getGuid());
        refreshIfIdle();
    }

    /**
     * The usage access notification opens this screen (through the launcher) asking for the usage
     * access popup.
     */
    @Override
    protected final void onEngineConnected()
    {
        super.onEngineConnected();
        requestUsagePopup(false);
    }

    @Override
    protected final void updateTotals()
    {
        super.updateTotals();
        if (isEngineBound())
        {
            if (pagerAdapter == null)
            {
                pagerAdapter = new PlanPagerAdapter2(this, getSupportFragmentManager(), getUsageSeries());
                pager.setAdapter(pagerAdapter);
            }
            else
            {
                for (PlanPagerAdapter2.PlanPageEntry page : pagerAdapter.pages)
                {
                    if (((Fragment) page.fragment).isAdded())
                    {
                        page.fragment.refresh();
                    }
                }
            }
        }
        setUsageLoading(false);
    }

    private static Date getCycleStart(IPlanConfig planConfig)
    {
        return planConfig.clampToPeriodBoundary(new Date(), BoundaryTypeEnum.StartBoundary, true);
    }

    // ---------- UsageChartView

    @Override
    public final boolean isLoading()
    {
        return isUsageLoading();
    }

    @Override
    public final boolean isEmpty()
    {
        return getUsageSeries().isEmpty();
    }

    @Override
    public final boolean isChartVisible()
    {
        return pagerAdapter != null && pager.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void refreshChart()
    {
        refreshUsage();
    }

    /**
     * Missing data is not tracked on this screen.
     */
    @Override
    public final void showMissingData(MissingData missing)
    {
    }

    @Override
    public final void setPlanMode(PlanModeTypeEnum mode)
    {
        if (pagerAdapter != null)
        {
            for (int i = 0; i < pagerAdapter.pages.size(); i++)
            {
                if (pagerAdapter.pages.get(i).planMode == mode)
                {
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public final List<IUsageSeries> getUsageSeries()
    {
        return getSeries();
    }

    /**
     * Wi-Fi usage follows the mobile plan's cycle instead of the calendar month.
     */
    @Override
    public final boolean usesPlanCycle()
    {
        return syncFetchPreference("wifi_alignment", "").equals("mobile");
    }

    @Override
    public final MissingData getMissingData(IPlanConfig planConfig)
    {
        return null;
    }

    @Override
    public final SummarySeries getSummarySeries(PlanModeTypeEnum mode, UsageCategoryEnum category, boolean reset)
    {
        for (IUsageSeries series : getSeries())
        {
            SummarySeries summarySeries = (SummarySeries) series;
            if (summarySeries.getPlanModeType() == mode && summarySeries.category == category)
            {
                return summarySeries;
            }
        }
        return null;
    }
}
