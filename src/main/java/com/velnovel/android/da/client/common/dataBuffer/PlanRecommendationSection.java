package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.RegionPlanState;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.client.common.view.IcomoonIconButton;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;

import java.util.List;

/**
 * Settings section of the plan matcher: notify when a better plan matches, and the region whose
 * plans are compared. SettingsActivity fills the region list and shows the section.
 */
public final class PlanRecommendationSection extends BaseFragment implements PopupMenu.OnMenuItemClickListener
{
    public View rootView;
    public View container;
    public CheckBox notifyCheckBox;
    public IcomoonIconButton regionDropdown;
    public RegionPlanState planState;
    public AvailableRegion selectedRegion;
    public List<AvailableRegion> regions;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        planState = (RegionPlanState) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.linear_layout_vertical, parent, false);
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.root);

        View header = ThemeAttributes.createHeader(getActivity(), R.string.Settings_Header_PlanRecommendation, inflater, contentLayout);
        View notifyRow = ThemeAttributes.createToggleRowWithDescription(getActivity(),
                R.string.Settings_Toggle_PlanMatcherNotify, R.string.Settings_Toggle_PlanMatcherNotifyDescription, inflater);
        notifyCheckBox = (CheckBox) notifyRow.findViewById(R.id.checkbox);
        View regionRow = inflater.inflate(R.layout.row_dropdown, contentLayout, false);
        ((TextView) regionRow.findViewById(R.id.title)).setText(R.string.Settings_Region);

        contentLayout.addView(header);
        contentLayout.addView(notifyRow);
        contentLayout.addView(regionRow);

        notifyRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
                planState.setPlanMatcherNotificationEnabled(notifyCheckBox.isChecked());
            }
        });

        container = rootView;
        container.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * A region picked from the dropdown; its plans are requested, and it becomes the selection
     * once the request went out.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        AvailableRegion region = regions.get(item.getItemId());
        if (planState.requestPlansForRegion(region))
        {
            selectedRegion = region;
            regionDropdown.setText(region.getName());
        }
        return true;
    }
}
