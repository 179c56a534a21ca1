/*
 * Forwards a tapped list row's position and its checkbox to the ZeroRateAppFragment host, which
 * that fragment sets when it attaches.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.velnovel.android.da.R;

public final class AppItemClickListener implements AdapterView.OnItemClickListener
{
    final ZeroRateAppFragment zeroRateAppFragment;

    public AppItemClickListener(ZeroRateAppFragment zeroRateAppFragment)
    {
        this.zeroRateAppFragment = zeroRateAppFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The lookup is scoped to the tapped row, so every row layout needs a checkbox with this
        // id.
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

        zeroRateAppFragment.appSelectionHost.bindCheckBox(position, checkbox);
    }
}
