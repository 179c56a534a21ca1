package com.velnovel.android.da.client.common.databuffer;

import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Opens the region menu of the plan recommendation section.
 */
public final class RegionDropdownClickListener implements View.OnClickListener
{
    private final PopupMenu menu;

    public RegionDropdownClickListener(PlanRecommendationSection section, PopupMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onClick(View view)
    {
        menu.show();
    }
}
