/*
 * Shows Wi-Fi data usage beside mobile and roaming usage, both as text and as a pie chart.
 * initViews binds the views and the slice colors. refresh gathers the Data-category series,
 * keeping the Wi-Fi one as dataSeries and the adjusted mobile and roaming totals in fields, and
 * then calls the base refresh. onDataLoaded writes the usage texts, the cycle label, the
 * percentage and the pie from that state. It dereferences dataSeries and the bound views, so both
 * must be set before it runs.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.view.PieChartDrawable;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;

import java.util.ArrayList;
import java.util.List;

public final class SummaryWifiFragment extends BaseSummaryFragment
{
    /**
     * Picks the cycle label or the month label, and is read from the activity on each refresh.
     */
    private boolean usesCycle;
    /**
     * Adjusted mobile and roaming totals from the latest refresh; they keep their old values when
     * a refresh finds no matching series.
     */
    protected long mobileUsage;
    protected long roamingUsage;
    private TextView currentUsage;
    private TextView currentUsageUnits;
    private TextView cycleUsageDescription;
    private TextView wifiPercentage;
    private TextView todaysUsage;
    private TextView todaysUsageUnits;
    private TextView forecastUsage;
    private TextView forecastUsageUnits;
    private ImageView wifiPie;
    /**
     * Three slice colors in value order: Wi-Fi first, then mobile and roaming.
     */
    private List<Integer> pieColors;
    /**
     * Built lazily on the first data load and reused afterwards.
     */
    private PieChartDrawable pieDrawable;

    /**
     * Convenience method to create a new Summary Wi-Fi fragment
     * @param mTabPlanModeType the Data plan mode to power the fragment's data
     * @return a Wi-Fi Fragment configured with the arguments needed for the Summary page to function
     */
    public static SummaryWifiFragment newInstance(PlanModeTypeEnum mTabPlanModeType)
    {
        SummaryWifiFragment wifiFragment = new SummaryWifiFragment();
        wifiFragment.setArguments(createBundle2(mTabPlanModeType));
        return wifiFragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.summary_wifi;
    }

    @Override
    public void refresh()
    {
        // When the fragment is not attached nothing is collected, but the base refresh still runs.
        if(this.isAdded())
        {
            List<IUsageSeries> mSeries = summaryActivity.getUsageSeries();
            usesCycle = summaryActivity.usesPlanCycle();

            for(IUsageSeries series : mSeries)
            {
                // Every series is cast to SummarySeries, so the activity must supply only that
                // type; series of other categories are skipped.
                if(((SummarySeries)series).category == UsageCategoryEnum.Data)
                {
                    switch(series.getPlanModeType())
                    {
                        case Wifi:
                            // If several Wi-Fi series exist, the last one in the list wins.
                            dataSeries = (SummarySeries)series;
                            continue;
                        case Mobile:
                            mobileUsage = ((SummarySeries)series).getAdjustedUsage();
                            continue;
                        case Roaming:
                            roamingUsage = ((SummarySeries)series).getAdjustedUsage();
                            break;
                        default:
                            continue;
                    }
                }
            }
        }

        super.refresh();
    }

    @Override
    protected boolean isDataOnly()
    {
        return false;
    }

    @Override
    protected void onDataLoaded()
    {
        showUsageText(dataCycleUsage, currentUsage, currentUsageUnits);
        showUsageText(periodStart, todaysUsage, todaysUsageUnits);
        showUsageText(dataForecast, forecastUsage, forecastUsageUnits);

        // Show correct label
        if(usesCycle)
        {
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisCycle_Lowercase);
        }
        else
        {
            cycleUsageDescription.setText(R.string.Summary_Usage_UsedThisMonth_Lowercase);
        }

        // update the pie chart
        List<Double> values = new ArrayList<Double>();
        // Order matters: index 0 is the Wi-Fi slice, and both pieColors and the getValue(0) check
        // below rely on that.
        values.add(Double.valueOf(dataSeries.getAdjustedUsage()));
        values.add(Double.valueOf(mobileUsage));
        values.add(Double.valueOf(roamingUsage));

        if(pieDrawable == null)
        {
            pieDrawable = new PieChartDrawable();
            // Stroke width, colors and background are resolved only when the drawable is first
            // created.
            pieDrawable.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.summary_wifi_pie_stroke_width));

            pieDrawable.colors = pieColors;
            pieDrawable.backgroundColor = resolveThemeAttr(R.attr.activity_background);

            wifiPie.setImageDrawable(pieDrawable);
        }

        // Fill up the wifi view
        float wifiDataPercentage = (float)dataSeries.getAdjustedUsage() /
                (float)(dataSeries.getAdjustedUsage() + mobileUsage + roamingUsage);

        // Example: Wi-Fi 300, mobile 100 and roaming 100 give 0.6 and "60%". A share of 2/3 gives
        // 66.66, which the int cast truncates to "66%". When all three are zero the float division
        // is NaN and the cast yields "0%".
        wifiPercentage.setText((int) (wifiDataPercentage * 100) + "%");

        pieDrawable.setValues(values);

        // only rotate when the Wi-Fi slice has a value
        if(!(pieDrawable.getValue(0) == 0))
        {
            pieDrawable.startAngle = -90; // reset the offset
            // Invalidation makes the ImageView redraw with the new values and start angle.
            wifiPie.invalidateDrawable(pieDrawable);
        }
    }

    @Override
    protected void initViews(View theView)
    {
        pieColors = new ArrayList<Integer>();
        // set up the colors
        pieColors.add(resolveThemeAttr(R.attr.color_correct));
        // Mobile and roaming share one color, so the chart sets Wi-Fi against all other usage.
        pieColors.add(resolveThemeAttr(R.attr.wifi_pie_background_color));
        pieColors.add(resolveThemeAttr(R.attr.wifi_pie_background_color));

        currentUsage = (TextView)theView.findViewById(R.id.currentUsage);
        currentUsageUnits = (TextView)theView.findViewById(R.id.currentUsageUnits);
        cycleUsageDescription = (TextView)theView.findViewById(R.id.cycleUsageDescription);
        wifiPercentage = (TextView)theView.findViewById(R.id.wifi_percentage);
        todaysUsage = (TextView)theView.findViewById(R.id.todaysUsage);
        todaysUsageUnits = (TextView)theView.findViewById(R.id.todaysUsageUnits);
        forecastUsage = (TextView)theView.findViewById(R.id.forecastUsage);
        forecastUsageUnits = (TextView)theView.findViewById(R.id.forecastUsageUnits);
        wifiPie = (ImageView)theView.findViewById(R.id.wifi_pie);
    }
}
