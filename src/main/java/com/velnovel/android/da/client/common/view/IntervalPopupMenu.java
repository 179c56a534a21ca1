package com.velnovel.android.da.client.common.view;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.IntervalSelector;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;

/**
 * Time-scale menu of a usage screen: the interval types the selector supports, then one entry per
 * plan the selector offers. Picking an entry stores it (intervalType, or customIndex for a plan)
 * and asks the selector to reset its interval. The host builds popupMenu for its anchor view.
 */
public final class IntervalPopupMenu implements PopupMenu.OnMenuItemClickListener {
    private static final IntervalTypeEnum[] INTERVAL_TYPES = {IntervalTypeEnum.Hourly, IntervalTypeEnum.Daily,
            IntervalTypeEnum.Weekly, IntervalTypeEnum.Monthly};
    private static final int[] INTERVAL_LABELS = {R.string.DateTimeScale_Hourly, R.string.DateTimeScale_Daily,
            R.string.DateTimeScale_Weekly, R.string.DateTimeScale_Monthly};
    private static final int PLAN_ITEM_BASE = 100;

    public final Context context;
    private final IntervalSelector selector;
    public PopupMenu popupMenu;
    public View anchorView;

    /**
     * Index of the selected plan entry, -1 when an interval type is selected.
     */
    public int customIndex = -1;
    public IntervalTypeEnum intervalType = IntervalTypeEnum.Daily;

    public IntervalPopupMenu(Context context, IntervalSelector selector) {
        this.context = context;
        this.selector = selector;
    }

    public final void setCustomIndex(int index) {
        customIndex = index;
        populateMenu();
    }

    public final void setupPopupMenu() {
        populateMenu();
    }

    /**
     * Rebuilds the entries of popupMenu, if it has been built, and checks the selected one.
     */
    public final void populateMenu() {
        if (popupMenu == null) {
            return;
        }
        Menu menu = popupMenu.getMenu();
        menu.clear();
        for (int i = 0; i < INTERVAL_TYPES.length; i++) {
            if (selector.isIntervalSupported(INTERVAL_TYPES[i])) {
                MenuItem item = menu.add(0, i, i, INTERVAL_LABELS[i]);
                item.setCheckable(true);
                item.setChecked(customIndex < 0 && intervalType == INTERVAL_TYPES[i]);
            }
        }
        int count = selector.getIntervalCount();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.add(1, PLAN_ITEM_BASE + i, PLAN_ITEM_BASE + i, selector.getIntervalLabel(i));
            item.setCheckable(true);
            item.setChecked(customIndex == i);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id >= PLAN_ITEM_BASE) {
            customIndex = id - PLAN_ITEM_BASE;
        } else {
            customIndex = -1;
            intervalType = INTERVAL_TYPES[id];
        }
        selector.resetInterval();
        populateMenu();
        return true;
    }
}
