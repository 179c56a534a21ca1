package com.velnovel.android.da.client.common.databuffer;

import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * Summary page of a mobile or roaming plan: usage this cycle, today and forecast, with the recent
 * apps below. The recent apps section is hidden while it has nothing to show.
 */
public class CellularSeriesFactory extends BaseSummaryFragment
{
    private TextView currentUsage;
    private TextView currentUsageUnits;
    private TextView todaysUsage;
    private TextView todaysUsageUnits;
    private TextView forecastUsage;
    private TextView forecastUsageUnits;
    private RecentAppsFragment recentApps;

    public static CellularSeriesFactory newInstance(PlanModeTypeEnum planType)
    {
        CellularSeriesFactory fragment = new CellularSeriesFactory();
        fragment.setArguments(createBundle2(planType));
        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.summary_cellular;
    }

    @Override
    protected boolean isDataOnly()
    {
        return false;
    }

    @Override
    protected void initViews(View view)
    {
        currentUsage = (TextView) view.findViewById(R.id.currentUsage);
        currentUsageUnits = (TextView) view.findViewById(R.id.currentUsageUnits);
        todaysUsage = (TextView) view.findViewById(R.id.todaysUsage);
        todaysUsageUnits = (TextView) view.findViewById(R.id.todaysUsageUnits);
        forecastUsage = (TextView) view.findViewById(R.id.forecastUsage);
        forecastUsageUnits = (TextView) view.findViewById(R.id.forecastUsageUnits);

        recentApps = new RecentAppsFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.recent_apps_container, recentApps).commit();
    }

    @Override
    protected void onDataLoaded()
    {
        showUsageText(dataCycleUsage, currentUsage, currentUsageUnits);
        showUsageText(periodStart, todaysUsage, todaysUsageUnits);
        showUsageText(dataForecast, forecastUsage, forecastUsageUnits);
        recentApps.updateApps(dataSeries);
    }

    /**
     * Shows or hides the container of a child section.
     */
    public final void setChildVisible(View child, boolean visible)
    {
        View container = (View) child.getParent();
        if (container != null)
        {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
