/*
 * Builds one pager page for each usage series in the Data category, and serves those pre-built
 * fragments and their titles to a ViewPager. A Wi-Fi series gets a Wi-Fi summary fragment, a
 * shared plan gets a shared-series fragment, and any other plan gets a cellular one. The
 * constructor also records whether any shared series exists, which changes every page's title.
 */
package com.velnovel.android.da.client.common.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.databuffer.BaseSummaryFragment;
import com.velnovel.android.da.client.common.databuffer.CellularSeriesFactory;
import com.velnovel.android.da.client.common.databuffer.SharedSeriesFactory;
import com.velnovel.android.da.client.common.databuffer.SummaryWifiFragment;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.Refreshable;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.ArrayList;
import java.util.List;

public final class PlanPagerAdapter2 extends FragmentPagerAdapter {
    public Context context;
    /**
     * Set to true once any shared series is seen, and passed into every page title.
     */
    private boolean hasSharedSeries = false;

    public PlanPagerAdapter2(Context context, FragmentManager fragmentManager, List<IUsageSeries> datasets) {
        super(fragmentManager);

        this.context = context;
        pages = new ArrayList<>();

        for (IUsageSeries dataset : datasets) {
            // Every dataset must be a SummarySeries or the cast throws. Series outside the Data
            // category are skipped, so there can be fewer pages than datasets.
            SummarySeries series = (SummarySeries) dataset;
            if (series.category != UsageCategoryEnum.Data) continue;

            PlanModeTypeEnum planType = series.getPlanModeType();
            PlanPageEntry entry = new PlanPageEntry(planType);
            BaseSummaryFragment fragment = null;
            // Wi-Fi is checked first, so a Wi-Fi series never reaches the shared check.
            if (planType == PlanModeTypeEnum.Wifi) {
                fragment = SummaryWifiFragment.newInstance(planType);
            } else if (series.getPlanConfig().getIsShared()) {
                hasSharedSeries = true;
                entry.shared = true;
                fragment = SharedSeriesFactory.newInstance(planType);
            } else {
                fragment = CellularSeriesFactory.newInstance(planType);
            }

            entry.fragment = fragment;
            pages.add(entry);
        }
    }

    public final class PlanPageEntry {
        /**
         * Typed as Refreshable, but getItem casts it to Fragment, so every stored page must be
         * both.
         */
        public Refreshable fragment;
        public PlanModeTypeEnum planMode;
        public boolean shared;

        public PlanPageEntry(PlanModeTypeEnum planMode) {
            this.planMode = planMode;
            this.shared = false;
        }
    }

    public List<PlanPageEntry> pages;

    @Override
    public Fragment getItem(int item) {
        // Returns the instance built in the constructor rather than creating one on demand.
        Refreshable f = pages.get(item).fragment;
        return (Fragment) f;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title depends on the page's plan mode, on whether any page is shared, and on whether
        // this page is shared.
        return ViewHelper.getPlanModeTitle(context, pages.get(position).planMode, hasSharedSeries, pages.get(position).shared);
    }
}
