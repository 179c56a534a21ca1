package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;
import com.velnovel.android.da.service.engine.persistentStore.entities.AppInstallationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class DebugScreensTest
{
    private static final long MB = 1 << 20, DAY = 24 * 3600000L;

    /** A phone with a SIM whose terms are accepted; the engine has made its plans. */
    private static ISyncService startWithPlans() throws Exception
    {
        return AppHarness.startWithSim();
    }

    private static List<PlanConfig> mobilePlans(ISyncService engine)
    {
        try
        {
            return engine.fetchPlanByType(PlanModeTypeEnum.Mobile);
        }
        catch (android.os.RemoteException e)
        {
            throw new AssertionError(e);
        }
    }

    private static long total(ISyncService engine, long from, long to, List<PlanConfig> plans)
    {
        try
        {
            return engine.fetchTotalUsage(from, to, plans, UsageCategoryEnum.Data, UsageFilterEnum.All);
        }
        catch (android.os.RemoteException e)
        {
            throw new AssertionError(e);
        }
    }

    private static void type(View root, int id, String text)
    {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void aWeekOfFakeUsageForTwoPackagesShowsInTheEnginesTotals() throws Exception
    {
        ISyncService engine = startWithPlans();
        DebugAutomationDataGenerationActivity screen = Robolectric.buildActivity(DebugAutomationDataGenerationActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        type(root, R.id.domestic_data_input, "168");
        type(root, R.id.roaming_data_input, "336");
        type(root, R.id.domestic_face_time_input, "0");
        type(root, R.id.roaming_face_time_input, "0");
        type(root, R.id.time_period_input, "7");
        type(root, R.id.package_names_input, "com.example.maps,com.example.video");
        screen.findViewById(R.id.cb_start_today).performClick();
        screen.findViewById(R.id.btn_generate_data).performClick();

        TextView status = screen.findViewById(R.id.generation_status);
        AppHarness.idleUntil(() -> "DONE".contentEquals(status.getText()));
        long today = SummaryTest.today();
        List<PlanConfig> mobile = Collections.singletonList(mobilePlans(engine).get(0));
        // 168 MB over 7 days is 1 MB an hour (roaming 2 MB), written for each of the two packages
        assertEquals(2 * 168 * MB, total(engine, today - 6 * DAY, today + DAY, mobile));
        assertEquals(0, total(engine, today - 30 * DAY, today - 6 * DAY, mobile));
        assertEquals(2 * 336 * MB, total(engine, today - 6 * DAY, today + DAY, engine.fetchPlanByType(PlanModeTypeEnum.Roaming)));
    }

    @Test
    public void fakeInstallAndUninstallEventsShowInTheInstallationEventRows() throws Exception
    {
        startWithPlans();
        DebugAutomationDataGenerationActivity screen = Robolectric.buildActivity(DebugAutomationDataGenerationActivity.class).setup().get();
        type(screen.getWindow().getDecorView(), R.id.uninstall_packages, "com.example.maps,com.example.video");
        screen.findViewById(R.id.btn_uninstall_events).performClick();

        TextView status = screen.findViewById(R.id.generation_status);
        AppHarness.idleUntil(() -> "DONE".contentEquals(status.getText()));
        type(screen.getWindow().getDecorView(), R.id.reinstall_packages, "com.example.maps");
        screen.findViewById(R.id.btn_reinstall_events).performClick();
        AppHarness.idleUntil(() -> "DONE".contentEquals(status.getText()));
        List<String> rows = new ArrayList<String>();
        for (AppInstallationEvent event : PersistentStoreManager.getInstance().getHelper().getAppInstallationEventDao().queryForAll())
            if (event.appVersion.getApp().getPackageName().startsWith("com.example."))
                rows.add(event.appVersion.getApp().getPackageName() + " " + event.eventType
                        + (event.timestamp.getTime() < System.currentTimeMillis() - 300 * DAY ? " a year ago" : ""));
        // packages the engine does not know are first made, installed a year ago
        assertEquals("[com.example.maps Install a year ago, com.example.video Install a year ago, "
                + "com.example.maps Uninstall, com.example.video Uninstall, com.example.maps Reinstall]", rows.toString());
    }

    @Test
    public void theUsageGenerationScreensDebugCommandReachesTheEngine() throws Exception
    {
        ISyncService engine = startWithPlans();
        DebugDataGenerationActivity screen = Robolectric.buildActivity(DebugDataGenerationActivity.class).setup().get();
        type(screen.findViewById(R.id.row_data_limit_domestic), R.id.edit_text, "168");
        type(screen.findViewById(R.id.row_data_limit_roaming), R.id.edit_text, "0");
        type(screen.findViewById(R.id.row_data_period), R.id.edit_text, "1");
        screen.findViewById(R.id.row_data_period).findViewById(R.id.dropdown).performClick();
        ListView units = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        units.performItemClick(null, 1, 0);
        screen.findViewById(R.id.cb_start_today).performClick();
        screen.findViewById(R.id.btn_generate).performClick();

        long today = SummaryTest.today();
        List<PlanConfig> mobile = Collections.singletonList(mobilePlans(engine).get(0));
        // the engine's command makes five sample apps, each given 168 GB over the week; each poll
        // reads the rows themselves, as a total cached while rows are written gets their deltas again
        AppHarness.idleUntil(() -> {
            PersistentStoreManager.getInstance().getHelper().clearCaches();
            return 5 * 168L * 1024 * MB == total(engine, today - 6 * DAY, today + DAY, mobile);
        });
    }

    @Test
    public void theDebugMenuFromTheDrawerOfADebuggableBuildClearsTheMobileAndRoamingPlans() throws Exception
    {
        ISyncService engine = startWithPlans();
        for (PlanConfig plan : new PlanConfig[] {mobilePlans(engine).get(0), engine.fetchPlanByType(PlanModeTypeEnum.Roaming).get(0)})
        {
            plan.setUsageLimit(1024 * MB);
            plan.setIsConfigured(true);
            engine.updatePlan(plan);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        ActivityController<SummaryActivity> summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class);
        RecyclerView items = summary.get().findViewById(R.id.list_view_left_drawer);
        AppHarness.idleUntil(() -> items.getAdapter() != null);
        summary.get().findViewById(R.id.drawer_icon_container).performClick();
        View first = items.getLayoutManager().findViewByPosition(0);
        assertEquals("DEBUG", ((TextView) first.findViewById(R.id.nav_item_title)).getText().toString());
        first.performClick();
        AppHarness.idleFor(200);

        DebugActivity debug = LaunchTest.next(summary, DebugActivity.class).get();
        ArrayList<View> clear = new ArrayList<View>();
        debug.getWindow().getDecorView().findViewsWithText(clear, "Clear mobile plan", View.FIND_VIEWS_WITH_TEXT);
        debug.getWindow().getDecorView().findViewsWithText(clear, "Clear roaming plan", View.FIND_VIEWS_WITH_TEXT);
        for (View button : clear)
            button.performClick();

        for (PlanConfig cleared : new PlanConfig[] {mobilePlans(engine).get(0), engine.fetchPlanByType(PlanModeTypeEnum.Roaming).get(0)})
            assertEquals("0 false", cleared.getUsageLimit() + " " + cleared.getIsConfigured());
    }

    /** Scrolls the dialog list to the type's row, taps it and returns the dialog it shows. */
    private static DialogFragment tap(DebugDialogActivity gallery, DialogType type)
    {
        ViewGroup content = gallery.findViewById(R.id.content_frame);
        View row = content.getChildAt(type.ordinal());
        assertEquals(type.name(), ((TextView) row).getText().toString());
        ((ScrollView) content.getParent()).scrollTo(0, row.getTop());
        AppHarness.idleUntil(() -> row.getLocalVisibleRect(new Rect()));
        row.performClick();
        AppHarness.idleUntil(() -> gallery.getSupportFragmentManager().findFragmentByTag(type.name()) != null);
        DialogFragment dialog = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag(type.name());
        AppHarness.idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    /** The shown texts of the view and its children, buttons' labels left out. */
    private static void collect(View view, List<TextView> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0)
            texts.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void everyRowOfTheDialogListIsOnTheScreenAndOpensADialogWithItsOwnTextThatCanBeClosed() throws Exception
    {
        startWithPlans();
        DebugDialogActivity gallery = Robolectric.buildActivity(DebugDialogActivity.class).setup().get();
        View screen = gallery.findViewById(R.id.content_frame);
        AppHarness.idleUntil(() -> screen.getHeight() > 0);
        // the list scrolls within the screen below the bar, which shows many rows, not one
        assertTrue(((View) screen.getParent()).getHeight() > 5 * ((ViewGroup) screen).getChildAt(0).getHeight());

        for (DialogType type : DialogType.values())
        {
            // the factory has no line for the first two; the spinner shows no text and is not closed by the user
            if (type == DialogType.RenewalDialog || type == DialogType.ZeroRatedTimeSlotHourPickerDialog || type == DialogType.LoadingSpinner)
                continue;
            DialogFragment dialog = tap(gallery, type);
            List<TextView> texts = new ArrayList<TextView>();
            collect(dialog.getDialog().getWindow().getDecorView(), texts);
            assertFalse(type.name(), texts.isEmpty());
            for (TextView text : texts)
                assertFalse(type.name() + ": " + text.getText(), text.getText().toString().contains("null"));
            dialog.getDialog().onBackPressed();
            AppHarness.idleUntil(() -> !dialog.isAdded());
        }
    }

    @Test
    public void theDialogListOpensTheRedeemDialogWithAStoreItemAndADialogOpenWhenTheScreenTurnsClosesWithoutACrash() throws Exception
    {
        startWithPlans();
        ActivityController<DebugActivity> debug = Robolectric.buildActivity(DebugActivity.class).setup();
        ArrayList<View> display = new ArrayList<View>();
        debug.get().getWindow().getDecorView().findViewsWithText(display, "Display dialogs", View.FIND_VIEWS_WITH_TEXT);
        display.get(0).performClick();
        ActivityController<DebugDialogActivity> gallery = LaunchTest.next(debug, DebugDialogActivity.class);

        DialogFragment redeem = tap(gallery.get(), DialogType.DataBufferRedeemDialog);
        assertEquals("Redeem 300 coins for 100 MB of data?", ((TextView) redeem.getDialog().findViewById(R.id.body_text)).getText().toString());
        redeem.getDialog().findViewById(R.id.cancel).performClick();
        AppHarness.idleUntil(() -> !redeem.isAdded());

        // a turn of the screen tears the open dialog down, and its dismissal reaches the old screen
        tap(gallery.get(), DialogType.NoInternetDialog);
        gallery.recreate();
        DialogFragment again = tap(gallery.get(), DialogType.NoInternetDialog);
        again.getDialog().cancel();
        AppHarness.idleUntil(() -> !again.isAdded());
    }
}
