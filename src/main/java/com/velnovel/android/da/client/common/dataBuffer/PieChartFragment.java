package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.adapters.PieLegendPagerAdapter;
import com.velnovel.android.da.client.common.data.UsageSample;
import com.velnovel.android.da.client.common.interfaces.IUsageStat;
import com.velnovel.android.da.client.common.utils.DimensionUtils;
import com.velnovel.android.da.client.common.view.PieChartDrawable;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps screen pie chart: one slice per app, largest first, with a pager of legend pages below it
 * (one page per app).
 */
public final class PieChartFragment extends BaseFragment
{
    private static final int[] SLICE_COLORS = { Color.rgb(0x29, 0x80, 0xb9), Color.rgb(0x27, 0xae, 0x60),
            Color.rgb(0xe6, 0x7e, 0x22), Color.rgb(0x8e, 0x44, 0xad), Color.rgb(0xc0, 0x39, 0x2b),
            Color.rgb(0x16, 0xa0, 0x85), Color.rgb(0xf1, 0xc4, 0x0f), Color.rgb(0x7f, 0x8c, 0x8d) };

    /** The host, set by AppsActivity before the fragment is shown. */
    public Activity activity;

    public ChartPager chartPager;

    private PieChartDrawable pieDrawable;
    private PieLegendPagerAdapter legendAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        int chartSize = DimensionUtils.dpToPx(getResources(), 200);
        ImageView pieImage = new ImageView(context);
        pieDrawable = new PieChartDrawable();
        pieDrawable.setStrokeWidth(DimensionUtils.dpToPx(getResources(), 24));
        pieDrawable.backgroundColor = Color.LTGRAY;
        pieImage.setImageDrawable(pieDrawable);
        layout.addView(pieImage, new LinearLayout.LayoutParams(chartSize, chartSize));

        chartPager = new ChartPager(context);
        legendAdapter = new PieLegendPagerAdapter(inflater);
        chartPager.setAdapter(legendAdapter);
        layout.addView(chartPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(getResources(), 80)));

        rootView = layout;
        return rootView;
    }

    /**
     * Stats come smallest first; the chart and legend list them largest first.
     */
    public void setStats(List<IUsageStat> stats, long totalUsage)
    {
        List<Double> values = new ArrayList<Double>();
        List<UsageSample> samples = new ArrayList<UsageSample>();
        pieDrawable.colors.clear();
        for (int i = stats.size() - 1; i >= 0; i--)
        {
            IUsageStat stat = stats.get(i);
            UsageSample sample = new UsageSample();
            sample.category = UsageCategoryEnum.Data;
            sample.label = stat.getApp().getDisplayName();
            sample.bytes = stat.getTotalUsage();
            sample.ratio = totalUsage > 0 ? (double) stat.getTotalUsage() / totalUsage : 0;
            sample.position = samples.size();
            sample.rank = samples.size() + 1;
            samples.add(sample);
            values.add((double) stat.getTotalUsage());
            pieDrawable.colors.add(SLICE_COLORS[sample.position % SLICE_COLORS.length]);
        }
        pieDrawable.setValues(values);
        legendAdapter.dataItems = samples;
        legendAdapter.notifyDataSetChanged();
    }

    /**
     * The legend pager; swiping can be switched off while the data is reloaded.
     */
    public static final class ChartPager extends ViewPager
    {
        private boolean pagingEnabled = true;

        public ChartPager(Context context)
        {
            super(context);
        }

        public void setPagingEnabled(boolean enabled)
        {
            pagingEnabled = enabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event)
        {
            return pagingEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            return pagingEnabled && super.onTouchEvent(event);
        }
    }
}
