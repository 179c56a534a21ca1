package com.velnovel.android.da.client.common.databuffer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnovel.android.da.client.common.activity.DebugActivity;

/**
 * The debug menu: one button per DebugActivity action.
 */
public final class DebugFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final DebugActivity activity = (DebugActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        addButton(layout, "Clear mobile plan", activity::onClearMobilePlan);
        addButton(layout, "Clear roaming plan", activity::onClearRoamingPlan);
        addButton(layout, "Crash the app", activity::onCrashTheApp);
        addButton(layout, "Display dialogs", activity::onDisplayDialogs);
        addButton(layout, "Info pages", activity::onGoToInfoPageActivity);
        addButton(layout, "Force update", activity::onForceUpdateActivity);
        addButton(layout, "Ungate confirmation", activity::onUngateConfirmation);

        rootView = layout;
        return rootView;
    }

    private static void addButton(LinearLayout layout, String text, View.OnClickListener listener)
    {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
