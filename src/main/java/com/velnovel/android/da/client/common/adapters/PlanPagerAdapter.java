/*
 * Pages through available plans in a ViewPager, building a PlanCardFragment on demand for each
 * page from the plan at that index and the formatting settings given at construction. Pages are
 * numbered from 1, and setPlans swaps the list and notifies the pager so the page count is read
 * again.
 */
package com.velnovel.android.da.client.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velnovel.android.da.client.common.fragments.PlanCardFragment;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;

import java.text.NumberFormat;
import java.util.List;

public final class PlanPagerAdapter extends FragmentStatePagerAdapter {

    private List<AvailablePlan> plans;
    private FragmentManager fragmentManager;

    private String interval;
    private int planCount;
    private NumberFormat numberFormat;
    private char decimalSeparator;
    private float scale;

    public PlanPagerAdapter(FragmentManager fm, List<AvailablePlan> plans, String interval, int planCount, NumberFormat numberFormat, char decimalSeparator, int cardSpacing, float scale) {
        super(fm);
        this.fragmentManager = fm;
        this.plans = plans;
        this.interval = interval;
        this.planCount = planCount;
        this.numberFormat = numberFormat;
        this.decimalSeparator = decimalSeparator;
        this.horizontalPadding = cardSpacing;
        this.scale = scale;
    }

    private int horizontalPadding;

    @Override
    public Fragment getItem(int position) {
        // position + 1 gives each card a 1-based number, so the first page is card 1.
        return PlanCardFragment.newInstance(plans.get(position), interval, planCount, numberFormat, decimalSeparator, position + 1, scale);
    }

    // The number of data points to represent.
    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return plans == null ? 0 : plans.size();
    }

    public void setPlans(List<AvailablePlan> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

}
