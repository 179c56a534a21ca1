/*
 * Handles a tap on the Wi-Fi calendar row of WifiAlignmentFragment by checking its radio, clearing
 * the plan-cycle radio and reporting the choice to the fragment's host.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

final class CalendarClickListener implements View.OnClickListener
{
    final WifiAlignmentFragment wifiAlignmentFragment;

    CalendarClickListener(WifiAlignmentFragment wifiAlignmentFragment)
    {
        this.wifiAlignmentFragment = wifiAlignmentFragment;
    }

    @Override
    public final void onClick(View view)
    {
        if (!wifiAlignmentFragment.wifiRadio.isChecked())
        {
            wifiAlignmentFragment.wifiRadio.setChecked(true);
            wifiAlignmentFragment.cycleRadio.setChecked(false);
        }

        // Passes the plan-cycle radio's state, which the swap above has just cleared, so a first
        // tap on this row reports false.
        wifiAlignmentFragment.alignmentHost.setWifiAlignedWithPlanCycle(wifiAlignmentFragment.cycleRadio.isChecked());
    }
}
