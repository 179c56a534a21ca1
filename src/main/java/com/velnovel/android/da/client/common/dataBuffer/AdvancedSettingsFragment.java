/*
 * Builds an advanced-settings screen of toggle rows and passes each toggle change to the host
 * activity, which is cast to RegionPlanState in onAttach. onCreateView always adds a header and an
 * anonymous-reporting row, and adds a data-prompt row only below Lollipop. The root view starts
 * invisible, and refreshToggles loads the delegate's current values into the checkboxes before
 * showing it. refreshToggles therefore has to be called after onCreateView, because the checkboxes
 * only exist from then on.
 */
package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.RegionPlanState;
import com.velnovel.android.da.client.common.utils.ThemeAttributes;

public final class AdvancedSettingsFragment extends BaseFragment {

    /**
     * Stays null if the host activity does not implement RegionPlanState, since onAttach only logs
     * the failed cast.
     */
    private RegionPlanState settingsDelegate;
    private LinearLayout contentLayout;
    private View rootView5;
    private View anonymousReportingRow;
    private View advancedHeader;
    private View dataPromptRow;
    private Context context;
    private LayoutInflater inflater;
    private CheckBox advancedCheckBox;
    private CheckBox promptCheckBox;
    private boolean isLegacyOs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        context = getActivity();
        rootView5 = this.inflater.inflate(R.layout.linear_layout_vertical, container, false);
        resources = getResources();
        contentLayout = (LinearLayout) rootView5.findViewById(R.id.root);
        advancedHeader = ThemeAttributes.createHeader(context, R.string.Settings_Header_Advanced, inflater, contentLayout);
        anonymousReportingRow = ThemeAttributes.createToggleRowWithDescription(context, R.string.Settings_Toggle_AnonymousReporting, R.string.Settings_Toggle_AnonymousReportingDescription, inflater);
        advancedCheckBox = (CheckBox) anonymousReportingRow.findViewById(R.id.checkbox);
        // True below API 21, and only then do dataPromptRow and promptCheckBox exist; every later
        // use of them is guarded by this flag.
        isLegacyOs = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        if (isLegacyOs) {
            dataPromptRow = ThemeAttributes.createToggleRowWithDescription(context, R.string.Settings_Toggle_EnableDataPrompt, R.string.Settings_Toggle_Subtitle_EnableDataPrompt, inflater);
            promptCheckBox = (CheckBox) dataPromptRow.findViewById(R.id.checkbox);
        }
        contentLayout.addView(advancedHeader);
        contentLayout.addView(anonymousReportingRow);
        // showRow is applied to whichever row ends up last in the list: the data-prompt row on
        // legacy systems, otherwise the reporting row.
        if (isLegacyOs) {
            contentLayout.addView(dataPromptRow);
            ThemeAttributes.showRow(dataPromptRow);
        } else {
            ThemeAttributes.showRow(anonymousReportingRow);
        }
        // A tap on the row body does not toggle the checkbox, so the listener flips it by hand
        // before reporting the new state.
        anonymousReportingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                advancedCheckBox.setChecked(!advancedCheckBox.isChecked());
                // Inverted: checked means reporting disabled. refreshToggles applies the same
                // inversion.
                settingsDelegate.setReportingEnabled(!advancedCheckBox.isChecked());
            }
        });
        if (isLegacyOs) {
            dataPromptRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptCheckBox.setChecked(!promptCheckBox.isChecked());
                    settingsDelegate.setDataDisabledMessageEnabled(promptCheckBox.isChecked());
                }
            });
            // A tap on the checkbox has already flipped it, so this listener only reports the
            // state and does not toggle again.
            promptCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsDelegate.setDataDisabledMessageEnabled(promptCheckBox.isChecked());
                }
            });
        }
        // Same as the row listener, but without flipping the box, and with the same inversion.
        advancedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDelegate.setReportingEnabled(!advancedCheckBox.isChecked());
            }
        });

        // Hidden until refreshToggles has filled in real values, so stale defaults are never
        // shown.
        rootView5.setVisibility(View.INVISIBLE);
        return rootView5;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            settingsDelegate = (RegionPlanState) activity;

        } catch (ClassCastException e) {
            Log.e("AdvanceSettingsFragment", "Activity must implement ISettingsDelegate");
        }
    }

    // Public API
    public void refreshToggles() {
        // Refresh anonymous reporting toggle
        advancedCheckBox.setChecked(!settingsDelegate.isReportingEnabled());

        if (isLegacyOs) {
            // Not inverted, unlike the reporting toggle: checked simply mirrors the delegate's
            // value.
            promptCheckBox.setChecked(settingsDelegate.isAppNotificationsEnabled());
        }

        rootView5.setVisibility(View.VISIBLE);
    }

}
