package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class AlarmsSettingsTest
{
    @Test
    public void eachSettingTogglesTheEnginesPreferenceOrNotificationState() throws Exception
    {
        ISyncService engine = AppHarness.sync(AppHarness.startEngine());
        engine.acceptTermsOfService(true);
        // the plan matcher has found the phone's region
        AvailableRegion region = new AvailableRegion();
        region.setRegionCode("BC");
        region.setName("British Columbia");
        assertTrue(PersistentStoreManager.getInstance().createAvailableRegion(region));
        engine.updatePreference("region_request_default_region", "BC");
        engine.updatePreference("plan_recommendation_available", "true");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        AppHarness.idleUntil(() -> row(settings, "Anonymous reporting") != null && row(settings, "Anonymous reporting").isShown());

        // each row, its box and the engine's value before and after a tap; the notification is
        // turned off through its dialog and back on
        String[][] rows = {{"Show the status bar icon", "status_icon"}, {"Show the persistent notification", "notif_check_box_state"},
                {"Show the persistent notification", "notif_check_box_state"}, {"Wi-Fi", "wifi_check_box_state"},
                {"Roaming", "roam_check_box_state"}, {"Anonymous reporting", "reporter_enabled"},
                {"Recommendation alerts", "plan_matcher_notification_enabled"}};
        StringBuilder seen = new StringBuilder();
        for (String[] setting : rows)
        {
            CheckBox box = row(settings, setting[0]).findViewById(R.id.checkbox);
            seen.append(setting[0]).append(": ").append(box.isChecked()).append(' ').append(engine.fetchPreference(setting[1], "-"));
            row(settings, setting[0]).performClick();
            AppHarness.idleFor(100);
            DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog");
            if (dialog != null)
            {
                row(dialog.getDialog().getWindow().getDecorView(), "Turn off").performClick();
                AppHarness.idleFor(100);
            }
            seen.append(" > ").append(box.isChecked()).append(' ').append(engine.fetchPreference(setting[1], "-")).append('\n');
        }
        // the reporting box is ticked to opt out, as the screen keeps it; the recommendation alerts
        // are on until first stored
        assertEquals("Show the status bar icon: true 1 > false 0\n"
                + "Show the persistent notification: true 1 > false 0\n"
                + "Show the persistent notification: false 0 > true 1\n"
                + "Wi-Fi: true 1 > false 0\n"
                + "Roaming: false 0 > true 1\n"
                + "Anonymous reporting: false 1 > true 0\n"
                + "Recommendation alerts: true - > false false\n", seen.toString());
    }

    /** The row of the screen whose title is the given text. */
    static View row(Activity activity, String title)
    {
        return row(activity.getWindow().getDecorView(), title);
    }

    static View row(View root, String title)
    {
        View text = find(root, title);
        while (text != null && !text.hasOnClickListeners())
            text = text.getParent() instanceof View ? (View) text.getParent() : null;
        return text;
    }

    private static View find(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
