package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.databuffer.SetHourFragment;
import com.velnovel.android.da.client.common.widget.WidgetPlans;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The additional options of a plan card (start hour, rollover, zero-rated apps and times) and the widget setup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class PlanOptionsTest
{
    private DataAssistantService service;
    private ISyncService sync;

    @Before
    public void setUp() throws Exception
    {
        for (int i = 0; i < 3; i++)
        {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.example.app" + i;
            app.versionName = "1.0";
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = app.packageName;
            app.applicationInfo.uid = 10100 + i;
            app.firstInstallTime = app.lastUpdateTime = System.currentTimeMillis() - 86400000L;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        service = AppHarness.startEngine();
        // On Android unbinding does not disconnect: the screen opened next keeps using the binders.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        sync = AppHarness.sync(service);
        PlanConfig mobile = sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        mobile.setUsageLimit(2147483648L);
        mobile.setIsConfigured(true);
        sync.updatePlan(mobile);
    }

    @After
    public void tearDown()
    {
        service.onDestroy();
    }

    @Test
    public void theStartHourPickedIsTheHourThePlanStartsAt() throws Exception
    {
        SetHourActivity screen = option(0, SetHourActivity.class).get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.number_picker) != null);
        SetHourFragment fragment = (SetHourFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_container);

        fragment.hourPicker.a(7, true);
        AppHarness.idleFor(1200);

        assertTrue(screen.findViewById(R.id.updated_container).isShown());
        Calendar start = Calendar.getInstance();
        start.setTime(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getStartDate());
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void anHourPickedAfterTheScreenWasLeftAndResumedIsStored() throws Exception
    {
        ActivityController<SetHourActivity> controller = option(0, SetHourActivity.class);
        SetHourActivity screen = controller.get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.number_picker) != null);
        SetHourFragment fragment = (SetHourFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_container);

        // the first change is still waiting out its delay when the screen is left
        fragment.hourPicker.a(7, true);
        controller.pause().resume();
        fragment.hourPicker.a(9, true);
        AppHarness.idleFor(1200);

        Calendar start = Calendar.getInstance();
        start.setTime(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getStartDate());
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void rolloverTurnedOnIsStoredOnThePlan() throws Exception
    {
        DataRolloverActivity screen = option(3, DataRolloverActivity.class).get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.checkbox) != null);
        CheckBox box = (CheckBox) screen.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());

        ((View) box.getParent()).performClick();

        assertTrue(box.isChecked());
        assertTrue(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsRollover());
    }

    @Test
    public void twoAppsZeroRatedThenOneMoreOnTheNextVisit() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        ActivityController<ZeroRateAppActivity> first = option(plans, 1, ZeroRateAppActivity.class);
        ListView list = appList(first.get());
        click(list, 0);
        click(list, 1);
        assertEquals(2, rules().size());
        first.get().onBackPressed();
        first.pause().stop().destroy();

        plans.restart().resume();
        ListView again = appList(option(plans, 1, ZeroRateAppActivity.class).get());
        assertTrue(row(again, 0).isChecked() && row(again, 1).isChecked() && !row(again, 2).isChecked());
        click(again, 2);

        List<String> zeroRated = new ArrayList<String>();
        for (ZeroRatedAppRule rule : rules())
            zeroRated.add(rule.getApp().getPackageName());
        assertEquals(3, zeroRated.size());
        assertTrue(row(again, 2).isChecked());
    }

    @Test
    public void aTimeSlotIsAddedWithItsDurationAndThenDeleted() throws Exception
    {
        ZeroRatedTimeActivity screen = option(2, ZeroRatedTimeActivity.class).get();
        RecyclerView list = addFirstSlot(screen);
        // the duration row: two hours instead of eight
        pick(screen, list, 1, 1);
        screen.onBackPressed();

        List<ZeroRatedTimeSlot> slots = sync.fetchZeroRatedTimeSlotsForPlanConfig(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0));
        assertEquals(1, slots.size());
        assertEquals(79200, slots.get(0).getStartTime());
        assertEquals(7200, slots.get(0).getDuration());

        screen.findViewById(R.id.delete_container).performClick();
        ShadowLooper.idleMainLooper();
        ((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(sync.fetchZeroRatedTimeSlotsForPlanConfig(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0)).isEmpty());
        assertTrue(AppHarness.await(() -> screen.findViewById(R.id.no_time_slots_container).isShown()));
    }

    @Test
    public void aTimeSlotStartingAtNoonShowsTwelveNotZero() throws Exception
    {
        ZeroRatedTimeActivity screen = option(2, ZeroRatedTimeActivity.class).get();
        RecyclerView list = addFirstSlot(screen);

        // the start row: 12:00, the 25th half hour of the day
        pick(screen, list, 0, 24);

        assertEquals("12:00 PM", ((android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /** Adds the first time slot on the zero-rated time screen and returns the slot list. */
    private static RecyclerView addFirstSlot(ZeroRatedTimeActivity screen)
    {
        AppHarness.idleUntil(() -> screen.findViewById(R.id.button_add_first) != null && screen.findViewById(R.id.button_add_first).isShown());
        screen.findViewById(R.id.button_add_first).performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.time_slots_container);
        AppHarness.idleUntil(() -> list.getChildCount() == 1);
        return list;
    }

    /** Opens the picker of the first slot's row (0 start, 1 duration) and confirms the value. */
    private static void pick(ZeroRatedTimeActivity screen, RecyclerView list, int row, int value)
    {
        ((android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pickerDialog")).getDialog();
        PlanScreensTest.findPicker(picker.getWindow().getDecorView()).setValue(value);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewWidgetIsStoredAndTheHostToldItIsConfigured()
    {
        // the home screen has placed the widget and asks for its setup
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        widgets.bindAppWidgetIdIfAllowed(42, new ComponentName(RuntimeEnvironment.getApplication(), WidgetPlans.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetPlansConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        WidgetPlansConfigActivity screen = Robolectric.buildActivity(WidgetPlansConfigActivity.class, intent).setup().get();

        AppHarness.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(42, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        WidgetConfig stored = PersistentStoreManager.getInstance().fetchWidgetConfigById(42);
        assertEquals(1, stored.getType());
    }

    private List<ZeroRatedAppRule> rules() throws Exception
    {
        return sync.fetchZeroRatedAppRulesForPlanConfig(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0));
    }

    /** My Plans, then the mobile card's additional option with the given id. */
    private static <T extends Activity> ActivityController<T> option(int id, Class<T> screen)
    {
        return option(Robolectric.buildActivity(PlanActivity.class).setup(), id, screen);
    }

    private static <T extends Activity> ActivityController<T> option(ActivityController<PlanActivity> plans, int id, Class<T> screen)
    {
        View card = PlanScreensTest.card(plans.get());
        card.findViewById(R.id.plan_options).performClick();
        PlanScreensTest.menu(card, "additionalOptionsMenu").getMenu().performIdentifierAction(id, 0);
        return LaunchTest.next(plans, screen);
    }

    private static ListView appList(ZeroRateAppActivity screen)
    {
        AppHarness.idleUntil(() -> screen.findViewById(R.id.list_view) != null && screen.findViewById(R.id.list_view).isShown()
                && ((ListView) screen.findViewById(R.id.list_view)).getAdapter().getCount() >= 3);
        return (ListView) screen.findViewById(R.id.list_view);
    }

    /** The row the list shows at the position, as the adapter draws it. */
    private static CheckBox row(ListView list, int position)
    {
        ShadowLooper.idleMainLooper();
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkbox);
    }

    private static void click(ListView list, int position)
    {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }
}
