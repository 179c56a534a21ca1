package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.databuffer.MyPlansFragment;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.util.Calendar;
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
import org.robolectric.util.ReflectionHelpers;

/** My Plans and the plan setup screen, saving regular and roaming plans through the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class PlanScreensTest
{
    private static final long MB = 1048576L;

    private DataAssistantService service;
    private ISyncService sync;

    @Before
    public void setUp()
    {
        service = AppHarness.startEngine();
        // On Android unbinding does not disconnect: the screen opened next keeps using the binders.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        sync = AppHarness.sync(service);
    }

    @After
    public void tearDown()
    {
        service.onDestroy();
    }

    @Test
    public void monthlyPlanOf2GbFromTheFifthWith300MbUsedIsTheEnginesActivePlan() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        SetPlanActivity setup = LaunchTest.next(addFromFab(plans, 0), SetPlanActivity.class).get();
        AppHarness.idleUntil(() -> setup.findViewById(R.id.row_data_limit) != null);

        text(setup, R.id.row_data_limit, "2");
        setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        pickDay(setup, 5);
        unitMenu(setup, R.id.row_used_this_cycle).getMenu().performIdentifierAction(BinaryUnitType.Mebibyte.ordinal(), 0);
        text(setup, R.id.row_used_this_cycle, "300");
        assertTrue(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        shadowOf(setup).clickMenuItem(R.id.save_plan);

        assertTrue(setup.isFinishing());
        assertEquals(AllSetActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        PlanConfig plan = sync.fetchActivePlan();
        assertEquals(PlanModeTypeEnum.Mobile, plan.getPlanModeType());
        assertTrue(plan.getIsConfigured() && plan.getIsRecurring());
        assertEquals(IntervalTypeEnum.Monthly, plan.getIntervalType());
        assertEquals(2048 * MB, plan.getUsageLimit());
        Calendar start = Calendar.getInstance();
        start.setTime(plan.getStartDate());
        assertEquals(5, start.get(Calendar.DAY_OF_MONTH));
        // nothing measured yet: the 300 MB used so far is all adjustment
        assertEquals(300 * MB, plan.getUsageLimitAdjustment());
        plans.restart().resume();
        TextView used = (TextView) card(plans.get()).findViewById(R.id.used_this_cycle);
        assertTrue(AppHarness.await(() -> used.getText().toString().startsWith(BinaryUnitType.byteCountToString(plans.get(), 300 * MB) + " ")));
    }

    @Test
    public void anEmptyOrZeroDataLimitCannotBeSaved() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        SetPlanActivity setup = LaunchTest.next(addFromFab(plans, 0), SetPlanActivity.class).get();
        AppHarness.idleUntil(() -> setup.findViewById(R.id.row_data_limit) != null);
        setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        pickDay(setup, 1);

        assertFalse(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        text(setup, R.id.row_data_limit, "0");
        assertFalse(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        text(setup, R.id.row_data_limit, "1");
        assertTrue(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        text(setup, R.id.row_data_limit, "");
        assertFalse(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        assertFalse(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured());
    }

    @Test
    public void prepaidPlanNeedsAnEndAfterItsStartAndRunsTheDaysBetween() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        SetPlanActivity setup = LaunchTest.next(addFromFab(plans, 0), SetPlanActivity.class).get();
        AppHarness.idleUntil(() -> setup.findViewById(R.id.row_data_limit) != null);
        unitMenu(setup, R.id.row_plan_type).getMenu().performIdentifierAction(1, 0);
        ShadowLooper.idleMainLooper();
        text(setup, R.id.row_data_limit, "1");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        pickDate(setup, "start_date", day);
        assertFalse(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());

        day.add(Calendar.DAY_OF_MONTH, 10);
        setup.findViewById(R.id.row_cycle_end_date).findViewById(R.id.dropdown).performClick();
        pickDate(setup, "end_date", day);
        assertTrue(shadowOf(setup).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        shadowOf(setup).clickMenuItem(R.id.save_plan);

        PlanConfig plan = sync.fetchActivePlan();
        assertTrue(plan.getIsConfigured());
        assertFalse(plan.getIsRecurring());
        assertEquals(IntervalTypeEnum.Daily, plan.getIntervalType());
        assertEquals(10, plan.getIntervalCount());
    }

    @Test
    public void roamingPlanOf500MbIsSavedAsTheEnginesRoamingPlan() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        // the menu offers a regular plan, then a roaming one
        SetPlanActivity setup = LaunchTest.next(addFromFab(plans, 1), SetPlanActivity.class).get();
        AppHarness.idleUntil(() -> setup.findViewById(R.id.row_data_limit) != null);

        unitMenu(setup, R.id.row_data_limit).getMenu().performIdentifierAction(BinaryUnitType.Mebibyte.ordinal(), 0);
        text(setup, R.id.row_data_limit, "500");
        setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        pickDay(setup, 20);
        shadowOf(setup).clickMenuItem(R.id.save_plan);

        assertTrue(setup.isFinishing());
        PlanConfig roaming = sync.fetchPlanByType(PlanModeTypeEnum.Roaming).get(0);
        assertTrue(roaming.getIsConfigured());
        assertEquals(500 * MB, roaming.getUsageLimit());
        assertFalse(sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured());
        plans.restart().resume();
        assertTrue(AppHarness.await(() -> ((RecyclerView) plans.get().findViewById(R.id.plan_list)).getChildCount() == 1));
        assertTrue(((TextView) card(plans.get()).findViewById(R.id.plan_title)).getText().toString()
                .contains(BinaryUnitType.byteCountToString(plans.get(), 500 * MB)));
    }

    @Test
    public void clearingTheMobilePlanFromItsCardResetsItInTheEngine() throws Exception
    {
        configureMobile(2048 * MB);
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        View card = card(plans.get());

        card.findViewById(R.id.edit_icon).performClick();
        menu(card, "overflowMenu").getMenu().performIdentifierAction(1, 0);
        ShadowLooper.idleMainLooper();
        ((View) ReflectionHelpers.getField(plans.get().getSupportFragmentManager().findFragmentByTag("dialog"), "rightButton")).performClick();

        assertTrue(AppHarness.await(() -> plans.get().findViewById(R.id.empty_view).isShown()));
        PlanConfig mobile = sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        assertFalse(mobile.getIsConfigured());
        assertEquals(0, mobile.getUsageLimit());
    }

    @Test
    public void leavingTheFilledFormWithoutSavingAsksFirstAndStoresNothing() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        SetPlanActivity setup = LaunchTest.next(addFromFab(plans, 0), SetPlanActivity.class).get();
        AppHarness.idleUntil(() -> setup.findViewById(R.id.row_data_limit) != null);
        text(setup, R.id.row_data_limit, "3");
        setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        pickDay(setup, 9);

        setup.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(setup.isFinishing());
        Object discard = ReflectionHelpers.getField(setup.getSupportFragmentManager().findFragmentByTag("showing.dialog"), "negativeButton");
        ((View) discard).performClick();

        assertTrue(setup.isFinishing());
        PlanConfig mobile = sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        assertFalse(mobile.getIsConfigured());
        assertEquals(0, mobile.getUsageLimit());
    }

    private void configureMobile(long limit) throws Exception
    {
        PlanConfig mobile = sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        mobile.setUsageLimit(limit);
        mobile.setIsConfigured(true);
        sync.updatePlan(mobile);
    }

    /** The first plan card of My Plans, once the plans are listed. */
    static View card(PlanActivity plans)
    {
        AppHarness.idleUntil(() -> plans.findViewById(R.id.plan_list) != null
                && ((RecyclerView) plans.findViewById(R.id.plan_list)).getChildCount() > 0);
        return ((RecyclerView) plans.findViewById(R.id.plan_list)).getChildAt(0);
    }

    static PopupMenu menu(View card, String name)
    {
        RecyclerView list = (RecyclerView) card.getParent();
        return ReflectionHelpers.getField(list.getChildViewHolder(card), name);
    }

    /** Picks the given entry of the add-plan menu, which My Plans opens by itself on a first visit. */
    private static ActivityController<PlanActivity> addFromFab(ActivityController<PlanActivity> controller, int entry)
    {
        PlanActivity plans = controller.get();
        AppHarness.idleUntil(() -> plans.findViewById(R.id.plans_fab) != null && plans.findViewById(R.id.plans_fab).isShown());
        MyPlansFragment fragment = myPlans(plans);
        AppHarness.idleUntil(() -> fragment.mPopupMenu.isShowing());
        fragment.mPopupMenu.performItemClick(entry);
        return controller;
    }

    static MyPlansFragment myPlans(PlanActivity plans)
    {
        for (android.support.v4.app.Fragment fragment : plans.getSupportFragmentManager().getFragments())
            if (fragment instanceof MyPlansFragment)
                return (MyPlansFragment) fragment;
        throw new AssertionError("no My Plans");
    }

    private static void text(SetPlanActivity setup, int row, String value)
    {
        ((EditText) setup.findViewById(row).findViewById(R.id.edit_text)).setText(value);
        ShadowLooper.idleMainLooper();
    }

    /** The unit menu a row's dropdown opens. */
    private static PopupMenu unitMenu(SetPlanActivity setup, int row)
    {
        return ReflectionHelpers.getField(shadowOf((View) setup.findViewById(row).findViewById(R.id.dropdown)).getOnClickListener(), "val$menu");
    }

    /** Picks a date in the open date picker. */
    private static void pickDate(SetPlanActivity setup, String tag, Calendar date)
    {
        ShadowLooper.idleMainLooper();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ((DialogFragment) setup.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Picks a day in the open day-of-month picker. */
    private static void pickDay(SetPlanActivity setup, int day)
    {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) setup.getSupportFragmentManager().findFragmentByTag("start_date")).getDialog();
        findPicker(dialog.getWindow().getDecorView()).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static NumberPicker findPicker(View view)
    {
        if (view instanceof NumberPicker)
            return (NumberPicker) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                NumberPicker found = findPicker(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
