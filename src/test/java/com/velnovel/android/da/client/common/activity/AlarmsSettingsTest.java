package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.databuffer.AlarmsFragment;
import com.velnovel.android.da.client.common.databuffer.WifiAlignmentFragment;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.client.common.dialog.TriggeredAlertDialog;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class AlarmsSettingsTest
{
    private static final long MB = 1 << 20;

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
        AppHarness.idleUntil(() -> row(settings, "Opt out of anonymous reporting") != null && row(settings, "Opt out of anonymous reporting").isShown());

        // each row, its box and the engine's value before and after a tap; the notification is
        // turned off through its dialog and back on
        String[][] rows = {{"Show the status bar icon", "status_icon"}, {"Show the persistent notification", "notif_check_box_state"},
                {"Show the persistent notification", "notif_check_box_state"}, {"Wi-Fi", "wifi_check_box_state"},
                {"Roaming", "roam_check_box_state"}, {"Opt out of anonymous reporting", "reporter_enabled"},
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
        // the recommendation alerts are on until first stored
        assertEquals("Show the status bar icon: true 1 > false 0\n"
                + "Show the persistent notification: true 1 > false 0\n"
                + "Show the persistent notification: false 0 > true 1\n"
                + "Wi-Fi: true 1 > false 0\n"
                + "Roaming: false 0 > true 1\n"
                + "Opt out of anonymous reporting: false 1 > true 0\n"
                + "Recommendation alerts: true - > false false\n", seen.toString());
    }

    @Test
    public void wifiIsAlignedWithThePlanCycleAndBackWithTheCalendarMonth() throws Exception
    {
        ISyncService engine = AppHarness.sync(AppHarness.startEngine());
        engine.acceptTermsOfService(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        WifiAlignmentFragment alignment = (WifiAlignmentFragment) settings.getSupportFragmentManager().getFragments().get(2);
        AppHarness.idleUntil(() -> alignment.aligned);
        assertTrue(alignment.wifiRadio.isChecked());

        row(settings, "Align with the mobile plan cycle").performClick();
        assertEquals("true false mobile", alignment.cycleRadio.isChecked() + " " + alignment.wifiRadio.isChecked() + " " + engine.fetchPreference("wifi_alignment", "-"));
        row(settings, "Calendar month").performClick();
        assertEquals("false true calender", alignment.cycleRadio.isChecked() + " " + alignment.wifiRadio.isChecked() + " " + engine.fetchPreference("wifi_alignment", "-"));
    }

    @Test
    public void theUpperAlarmAt80PercentAndTheDailyAlarmReachTheEngineAndUsagePastItShowsTheAlarm() throws Exception
    {
        ISyncService engine = AppHarness.sync(AppHarness.startEngine());
        engine.acceptTermsOfService(true);
        PlanConfig plan = engine.fetchActivePlan();
        plan.setUsageLimit(1024 * MB);
        plan.setIsConfigured(true);
        assertTrue(engine.updatePlan(plan));

        // the upper alarm at 80% of the plan, then on another visit a daily alarm of 50 MB; each is
        // saved when the screen pauses, into the rule its row holds
        AlertRule upper = setAlarm(engine, true, R.id.switch_text_two, "0.8");
        assertEquals("858993459 true Monthly 1", upper.getThreshold() + " " + upper.getEnabled() + " " + upper.getIntervalType() + " " + upper.getInterval());
        AlertRule daily = setAlarm(engine, false, R.id.switch_text_one, "50");
        assertEquals("52428800 true Daily 1", daily.getThreshold() + " " + daily.getEnabled() + " " + daily.getIntervalType() + " " + daily.getInterval());

        // 60 MB used today passes it; the next usage screen shows the alarm
        AppVersion app = EngineHost.appVersion(10100, "com.example.video");
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        Usage usage = new Usage();
        usage.addIngressUsage(60 * MB);
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(new Date());
        usage.setPlanConfig(plan);
        usage.setAppVersion(app);
        assertTrue(store.createUsage(usage));
        engine.forceUpdateWidgets();
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        AppHarness.idleUntil(() -> summary.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TriggeredAlertDialog);
    }

    /** Opens the alarms screen as the usage screens do (openAlarms), enters an alarm and leaves; the engine's copy of the row's rule. */
    private static AlertRule setAlarm(ISyncService engine, boolean upper, int unit, String amount) throws Exception
    {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlarmsActivity.class)
                .putExtra("PlanType", (Parcelable) PlanModeTypeEnum.Mobile).putExtra("Shared", false);
        ActivityController<AlarmsActivity> screen = Robolectric.buildActivity(AlarmsActivity.class, open).setup();
        AlarmsFragment alarms = (AlarmsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppHarness.idleUntil(() -> alarms.rootView.isShown());
        View row = upper ? alarms.customAlarm2Row : alarms.dailyAlarmRow;
        row.findViewById(unit).performClick();
        ((EditText) row.findViewById(R.id.edit_text)).setText(amount);
        screen.pause().stop().destroy();
        long id = (upper ? alarms.customAlarm2Rule : alarms.dailyAlarmRule).getId();
        for (AlertRule rule : engine.fetchAlertRulesForPlan(engine.fetchActivePlan()))
            if (rule.getId() == id)
                return rule;
        throw new AssertionError("rule " + id + " not stored");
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
