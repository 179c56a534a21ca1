package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.utils.DateFormatBuilder;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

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

/** Screen slips found by the audit, driven through the screens and the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class ScreenSlipsTest
{
    private DataAssistantService service;

    @Before
    public void setUp()
    {
        service = AppHarness.startEngine();
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown()
    {
        service.onDestroy();
    }

    @Test
    public void weeklyPlanStartsOnTheWeekdayPicked() throws Exception
    {
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        AppHarness.idleUntil(() -> plans.get().findViewById(R.id.plans_fab) != null && plans.get().findViewById(R.id.plans_fab).isShown());
        AppHarness.idleUntil(() -> PlanScreensTest.myPlans(plans.get()).mPopupMenu.isShowing());
        PlanScreensTest.myPlans(plans.get()).mPopupMenu.performItemClick(0);
        SetPlanActivity setup = LaunchTest.next(plans, SetPlanActivity.class).get();
        AppHarness.idleUntil(() -> setup.findViewById(R.id.row_data_limit) != null);

        // on a device SimpleDateFormat takes the stand-alone weekday 'c' the platform pattern gives; the JVM does not
        Map<String, Format> formats = ReflectionHelpers.getStaticField(DateFormatBuilder.class, "formatCache");
        formats.put(Locale.getDefault() + "|EEEE", new SimpleDateFormat("EEEE", Locale.getDefault()));
        ((EditText) setup.findViewById(R.id.row_data_limit).findViewById(R.id.edit_text)).setText("1");
        PopupMenu cycles = ReflectionHelpers.getField(shadowOf((View) setup.findViewById(R.id.row_billing_cycle).findViewById(R.id.dropdown)).getOnClickListener(), "val$menu");
        cycles.getMenu().performIdentifierAction(1, 0);
        ShadowLooper.idleMainLooper();
        setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        ShadowLooper.idleMainLooper();
        // the picker lists the days from Sunday, so Wednesday is the fourth
        AlertDialog picker = (AlertDialog) ((DialogFragment) setup.getSupportFragmentManager().findFragmentByTag("week_picker")).getDialog();
        shadowOf(picker).clickOnItem(3);
        ShadowLooper.idleMainLooper();

        Calendar wednesday = Calendar.getInstance();
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        String label = new SimpleDateFormat("EEEE", Locale.getDefault()).format(wednesday.getTime());
        assertEquals(label, ((TextView) setup.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown)).getText().toString());
        shadowOf(setup).clickMenuItem(R.id.save_plan);
        PlanConfig plan = AppHarness.sync(service).fetchActivePlan();
        assertEquals(IntervalTypeEnum.Weekly, plan.getIntervalType());
        Calendar start = Calendar.getInstance();
        start.setTime(plan.getStartDate());
        assertEquals(Calendar.WEDNESDAY, start.get(Calendar.DAY_OF_WEEK));
    }
}
