/*
 * Shows a single add row in the base fragment's vertical layout. The row is enabled only while the
 * host reports alerts as enabled, and a click on it goes through AddClickListener to the host.
 * refreshAddButton uses contentView, so it must run after onViewCreated.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

public final class AddItemFragment extends AlarmsBaseFragment
{
    private LinearLayout containerLayout;
    private View contentView;

    public static AddItemFragment create()
    {
        return new AddItemFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerLayout = (LinearLayout)rootView.findViewById(R.id.root);
        contentView = ThemeAttributes.createAddRow(context, inflater);
        containerLayout.addView(contentView);
        rootView.setVisibility(View.VISIBLE);
    }

    public void refreshAddButton()
    {
        boolean addAllowed = delegate.isAlertEnabled();
        contentView.setEnabled(addAllowed);
        contentView.setAlpha(addAllowed ? 1.0f : 0.25f);

        // The listener is cleared first, so a disallowed row, dimmed to 0.25 alpha, keeps no click
        // handler.
        contentView.setOnClickListener(null);
        if (addAllowed) {
            contentView.setOnClickListener(new AddClickListener(this));
        }
    }
}
