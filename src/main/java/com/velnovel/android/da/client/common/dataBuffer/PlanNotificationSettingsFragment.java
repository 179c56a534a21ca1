/*
 * Lists Wi-Fi and roaming toggle rows under a persistent-notification header, and reports each
 * toggle to the host activity as a RegionPlanState. onAttach stores the delegate, onCreateView
 * inflates a root view and hides it, and onViewCreated builds the three rows. onResume then binds
 * each row's click listener, replacing any listener bound before.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.RegionPlanState;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;

/**
 * Fragment that lists the persistent notification settings.
 * It allows the user to toggle the WiFi and roaming plan modes.
 */
public final class PlanNotificationSettingsFragment extends BaseFragment {

    public View rootView6;

    public RegionPlanState delegate;

    private LayoutInflater inflater;
    private Context context;

    private View wifiRow;
    private View roamingRow;
    private View notificationRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = getActivity();
        // Hidden from the start; this class itself never sets it back to visible.
        rootView6 = this.inflater.inflate(R.layout.theme, container, false);
        rootView6.setVisibility(View.INVISIBLE);
        return rootView6;
    }

    @Override
    public final void onResume() {
        super.onResume();

        bindModeToggle(PlanModeTypeEnum.Roaming);
        bindModeToggle(PlanModeTypeEnum.Wifi);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout contentLayout = (LinearLayout) rootView6.findViewById(R.id.root);
        notificationRow = ThemeAttributes.createHeader(context, R.string.PlansAndAlarms_Caption_DisplayInPersistentNotification, inflater, contentLayout);
        wifiRow = ThemeAttributes.createToggleRow(context, R.string.Title_WiFi, inflater);
        roamingRow = ThemeAttributes.createToggleRow(context, R.string.Title_Roaming_Camel, inflater);

        // Cleared before the rows are added, so the layout holds exactly the header, the Wi-Fi row
        // and the roaming row.
        contentLayout.removeAllViews();
        contentLayout.addView(notificationRow);
        contentLayout.addView(wifiRow);
        contentLayout.addView(roamingRow);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // There is no catch here, so a host that does not implement RegionPlanState makes attach
        // fail with ClassCastException.
        delegate = (RegionPlanState) activity;
    }

    public final CheckBox getModeCheckBox(PlanModeTypeEnum pmte) {
        // Every mode other than Roaming maps to the Wi-Fi row.
        View row = pmte == PlanModeTypeEnum.Roaming ? roamingRow : wifiRow;
        return (CheckBox) row.findViewById(R.id.checkbox);
    }

    private void bindModeToggle(final PlanModeTypeEnum mode) {
        final CheckBox checkBox = getModeCheckBox(mode);
        View row = mode == PlanModeTypeEnum.Roaming ? roamingRow : wifiRow;
        // Runs on every resume; setOnClickListener replaces the earlier listener instead of adding
        // another one.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
                delegate.setModeShownInNotification(mode, checkBox.isChecked());
            }
        });
    }
}
