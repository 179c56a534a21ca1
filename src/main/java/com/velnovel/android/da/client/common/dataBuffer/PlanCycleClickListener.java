/*
 * Handles a tap on the plan-cycle row of WifiAlignmentFragment by checking its radio, clearing the
 * Wi-Fi calendar radio and reporting the choice to the fragment's host.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;

final class PlanCycleClickListener implements View.OnClickListener
{
    final WifiAlignmentFragment wifiAlignmentFragment;

    PlanCycleClickListener(WifiAlignmentFragment wifiAlignmentFragment)
    {
        this.wifiAlignmentFragment = wifiAlignmentFragment;
    }

    @Override
    public final void onClick(View view)
    {
        if (!wifiAlignmentFragment.cycleRadio.isChecked())
        {
            wifiAlignmentFragment.cycleRadio.setChecked(true);
            wifiAlignmentFragment.wifiRadio.setChecked(false);
        }
        // After the swap the cycle radio is checked, so the host receives true.
        wifiAlignmentFragment.alignmentHost.setWifiAlignedWithPlanCycle(wifiAlignmentFragment.cycleRadio.isChecked());
    }
}
