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

        addButton(layout, "Clear mobile plan", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onClearMobilePlan(v);
            }
        });
        addButton(layout, "Clear roaming plan", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onClearRoamingPlan(v);
            }
        });
        addButton(layout, "Crash the app", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onCrashTheApp(v);
            }
        });
        addButton(layout, "Display dialogs", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onDisplayDialogs(v);
            }
        });
        addButton(layout, "Info pages", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onGoToInfoPageActivity(v);
            }
        });
        addButton(layout, "Force update", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onForceUpdateActivity(v);
            }
        });
        addButton(layout, "Ungate confirmation", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onUngateConfirmation(v);
            }
        });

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
