/*
 * Shows a header and two radio rows that choose between a Wi-Fi calendar and the plan cycle.
 * onCreateView inflates the layout and keeps the inflater. onViewCreated builds the rows with that
 * inflater, exposes both radios, and attaches CalendarClickListener, PlanCycleClickListener and
 * one shared RadioTouchListener. The row listeners clear one radio whenever they check the other,
 * and they report each choice to alignmentHost, which onAttach takes from the host activity.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.RegionPlanState;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

/**
 * Wi-Fi Alignment fragment class
 * @class WifiAlignmentFragment
 */
public final class WifiAlignmentFragment extends BaseFragment
{
    public boolean aligned = false;
    /**
     * Set in onAttach; a host that is not a RegionPlanState fails there, so the row listeners call
     * it without a null check.
     */
    public RegionPlanState alignmentHost;

    private Context appContext;
    private View fragmentView;
    private LinearLayout rootLayout;
    private View headerRow;
    private View calendarRow;
    private View planCycleRow;
    /**
     * Read and set by the row click listeners, which clear one radio whenever they check the
     * other.
     */
    public AppCompatRadioButton wifiRadio;
    public AppCompatRadioButton cycleRadio;

    private Resources resources;
    private LayoutInflater inflater;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Kept for onViewCreated, which inflates the header and radio rows with it.
        this.inflater = inflater;
        fragmentView = this.inflater.inflate(R.layout.wifi_alignment, container, false);
        return fragmentView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        resources = getResources();
        appContext = getActivity();
        rootLayout = (LinearLayout)fragmentView.findViewById(R.id.root_layout);

        headerRow = ThemeAttributes.createHeaderView(getString(R.string.Title_WiFi) + " - " + getString(R.string.WiFiAlignment_Choose), inflater, rootLayout);

        // first one is Wi-Fi calendar
        calendarRow = ThemeAttributes.createRadioRow(appContext, R.string.WiFiAlignment_Calendar, this.inflater);
        // Both rows use the same radio id, so each lookup is scoped to its own row view.
        wifiRadio = (AppCompatRadioButton)calendarRow.findViewById(R.id.radio);

        // second is Plan cycle
        planCycleRow = ThemeAttributes.createRadioRow(appContext, R.string.PlansAndAlarms_Caption_PlanCycle, this.inflater);
        cycleRadio = (AppCompatRadioButton)planCycleRow.findViewById(R.id.radio);

        calendarRow.setOnClickListener(new CalendarClickListener(this));

        planCycleRow.setOnClickListener(new PlanCycleClickListener(this));

        View.OnTouchListener touchListener = new RadioTouchListener(this);
        wifiRadio.setOnTouchListener(touchListener);
        cycleRadio.setOnTouchListener(touchListener);

        rootLayout.addView(headerRow);
        rootLayout.addView(calendarRow);
        rootLayout.addView(planCycleRow);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception
        try
        {
            alignmentHost = (RegionPlanState) activity;
        }
        catch (ClassCastException e)
        {
            // The rethrown exception names the host activity, showing which class lacks the
            // interface.
            throw new ClassCastException(activity.toString() + " must implement IWifiAlignmentFragment ");
        }
    }
}
