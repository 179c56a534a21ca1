package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.RegionPlanState;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

/**
 * Settings section for the persistent notification and its status bar icon. The icon row is
 * dimmed while the notification is off.
 */
public final class PersistentNotificationSection extends BaseFragment
{
    public CheckBox notificationCheckBox;
    public View statusIconView;

    private CheckBox statusIconCheckBox;
    private RegionPlanState delegate;

    public static PersistentNotificationSection newInstance()
    {
        return new PersistentNotificationSection();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        delegate = (RegionPlanState) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.linear_layout_vertical, container, false);
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.root);

        View header = ThemeAttributes.createHeader(getActivity(), R.string.Settings_Header_PersistentNotification, inflater, contentLayout);
        View notificationRow = ThemeAttributes.createToggleRowWithDescription(getActivity(),
                R.string.Settings_Toggle_PersistentNotification, R.string.Settings_Toggle_PersistentNotificationDescription, inflater);
        notificationCheckBox = (CheckBox) notificationRow.findViewById(R.id.checkbox);
        statusIconView = ThemeAttributes.createToggleRow(getActivity(), R.string.Settings_Toggle_StatusIcon, inflater);
        statusIconCheckBox = (CheckBox) statusIconView.findViewById(R.id.checkbox);

        contentLayout.addView(header);
        contentLayout.addView(notificationRow);
        contentLayout.addView(statusIconView);
        ThemeAttributes.showRow(statusIconView);

        notificationRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
                delegate.setPersistentNotificationEnabled(notificationCheckBox.isChecked());
                statusIconView.setAlpha(notificationCheckBox.isChecked() ? 1.0f : 0.25f);
            }
        });
        statusIconView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (notificationCheckBox.isChecked())
                {
                    statusIconCheckBox.setChecked(!statusIconCheckBox.isChecked());
                    delegate.setStatusIconEnabled(statusIconCheckBox.isChecked());
                }
            }
        });

        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * Reads the stored states back from the host.
     */
    public void refresh()
    {
        if (rootView == null)
        {
            return;
        }
        notificationCheckBox.setChecked(delegate.isPersistentNotificationEnabled());
        statusIconCheckBox.setChecked(delegate.isStatusIconEnabled());
        statusIconView.setAlpha(notificationCheckBox.isChecked() ? 1.0f : 0.25f);
        rootView.setVisibility(View.VISIBLE);
    }
}
