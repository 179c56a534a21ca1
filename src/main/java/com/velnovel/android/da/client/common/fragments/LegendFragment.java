package com.velnovel.android.da.client.common.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.UsageFilterView;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.common.utilities.BinaryUnitType;

/**
 * Legend of the usage screens: one entry per series of the host. Tapping an entry hands the
 * series to the host's addSeries, which shows or hides it. In filter mode each entry also shows
 * the series' total for the host's filter.
 */
public final class LegendFragment extends Fragment
{
    public UsageFilterView listener;
    /** Set by the apps screen: true while it shows its list, false for its pie chart. */
    public boolean listMode = true;
    /** Taps are ignored while false, e.g. while the host reloads its data. */
    public boolean pagingEnabled = true;

    private LinearLayout entriesLayout;

    public static LegendFragment create(boolean filterMode)
    {
        LegendFragment fragment = new LegendFragment();
        Bundle args = new Bundle();
        args.putBoolean("filter_mode", filterMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        entriesLayout = new LinearLayout(getActivity());
        entriesLayout.setOrientation(LinearLayout.HORIZONTAL);
        return entriesLayout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refresh();
    }

    /**
     * Rebuilds the entries from the host's series. The pie chart's legend leaves out hidden
     * series.
     */
    public void refresh()
    {
        if (entriesLayout == null || listener == null || getActivity() == null)
        {
            return;
        }
        boolean filterMode = getArguments() != null && getArguments().getBoolean("filter_mode");
        entriesLayout.removeAllViews();
        for (final IUsageSeries series : listener.getSeries())
        {
            if (!listMode && !series.isEnabled())
            {
                continue;
            }
            TextView entry = new TextView(getActivity());
            entry.setGravity(Gravity.CENTER);
            String title = ViewHelper.getPlanModeTitle(getActivity(), series.getPlanModeType(), false,
                    series.getPlanConfig().getIsShared());
            if (filterMode)
            {
                title = title + "\n" + BinaryUnitType.byteCountToString(getActivity(),
                        series.getTotalUsage(listener.getFilter()));
            }
            entry.setText(title);
            entry.setAlpha(series.isEnabled() ? 1.0f : 0.4f);
            entry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (pagingEnabled)
                    {
                        listener.addSeries(series);
                    }
                }
            });
            entriesLayout.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
