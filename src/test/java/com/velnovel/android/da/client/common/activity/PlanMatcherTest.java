package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.R;

import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.manager.angelFish.PlanMatcherEngineTest;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlanMatcherServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class, qualifiers = "h2000dp")
public class PlanMatcherTest
{
    private static final long DAY = 24 * 3600000L;

    private PlanMatcherServer server;
    private PersistentStoreManager store;

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** A phone with a SIM of the country, number +1 604 (British Columbia), terms accepted; the engine started. */
    private DataAssistantService startEngine(String countryIso) throws Exception
    {
        server = PlanMatcherServer.start();
        System.setProperty("da.server.angelfish.vendor.example", server.baseUrl());
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("302720");
        shadowOf(telephony).setSimCountryIso(countryIso);
        shadowOf(telephony).setNetworkOperator("302720");
        shadowOf(telephony).setNetworkCountryIso(countryIso);
        shadowOf(telephony).setSubscriberId("302720000000001");
        shadowOf(telephony).setLine1Number("+16045550100");
        DataAssistantService service = AppHarness.startEngine();
        AppHarness.sync(service).acceptTermsOfService(true);
        store = PersistentStoreManager.getInstance();
        return service;
    }

    /** The screen turns on more than a day after the last check for plans; the engine checks. */
    private void checkForPlansUntil(BooleanSupplier done)
    {
        store.updatePersistentContext("last_check_for_new_available_plans_time", String.valueOf(System.currentTimeMillis() - 2 * DAY));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHarness.idleUntil(done);
    }

    /** A Canadian phone with a month of data use (150 MiB a day), whose engine has fetched and priced the plans. */
    private void startWithPricedPlans() throws Exception
    {
        PlanMatcherEngineTest.storeAMonthOfBrowsing(startEngine("ca"));
        checkForPlansUntil(() -> store.fetchPersistentContextAsLong("last_plan_prices_update_time", 0) > 0);
    }

    /** The entries of the screen's navigation drawer. */
    private static List<String> drawer(Activity screen)
    {
        List<String> entries = new ArrayList<String>();
        RecyclerView list = screen.findViewById(R.id.list_view_left_drawer);
        for (int i = 0; i < list.getChildCount(); i++)
            entries.add(((TextView) list.getChildAt(i).findViewById(R.id.nav_item_title)).getText().toString());
        return entries;
    }

    /** The plan matcher opened from the drawer; on the first visit the user confirms the region. */
    private PlanMatcherActivity openAndConfirmRegion()
    {
        PlanMatcherActivity screen = Robolectric.buildActivity(PlanMatcherActivity.class).setup().get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.confirm_btn) != null);
        assertEquals("British Columbia", ((TextView) screen.findViewById(R.id.regions_dropdown)).getText().toString());
        screen.findViewById(R.id.confirm_btn).performClick();
        AppHarness.idleUntil(() -> !plansShown(screen).isEmpty());
        return screen;
    }

    /** Lets the screen's delayed work run, then lists the plan cards it shows, top to bottom: title and monthly cost. */
    private static List<String> plansShown(Activity screen)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<String> plans = new ArrayList<String>();
        RecyclerView list = screen.findViewById(R.id.plan_list);
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
        {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null)
                plans.add(title.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.calculated_price)).getText()
                        + (list.getChildAt(i).findViewById(R.id.recommendation).getVisibility() == View.VISIBLE ? " recommended" : ""));
        }
        return plans;
    }

    /** The row of the list, or of the filter, showing the text. */
    private static View row(ViewGroup parent, String text)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            List<View> found = new ArrayList<View>();
            parent.getChildAt(i).findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return parent.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void theScreenListsTheRankedPlansAndTheLineAndCarrierFilterNarrowsThem() throws Exception
    {
        startWithPricedPlans();
        PlanMatcherActivity screen = openAndConfirmRegion();
        List<String> ranked = plansShown(screen);
        assertEquals("[Plus 10 GB $55 00, Family 20 GB $60 00, Basic 2 GB $65 00, Unlimited $80 00]", ranked.subList(0, 4).toString());
        assertTrue(ranked.get(4), ranked.get(4).startsWith("Lite 1 GB "));

        // The filter drawer: one line, and not Harbour Wireless.
        screen.findViewById(R.id.filter_menu_button).performClick();
        ViewGroup filter = screen.findViewById(R.id.linear_layout_right_drawer);
        filter.findViewById(R.id.filter_line_count_dropdown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lineCounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        lineCounts.performItemClick(row(lineCounts, "1 line"), 0, 0);
        row(filter.findViewById(R.id.carrier_list_container), "Harbour Wireless").performClick();
        filter.findViewById(R.id.filter_apply).performClick();

        assertEquals("[Plus 10 GB $55 00, Basic 2 GB $65 00]", plansShown(screen).toString());
    }

    @Test
    public void settingMyPlansCostShowsTheSavingAndTheDetailsShowAPlanAgainstMyAverages() throws Exception
    {
        startWithPricedPlans();
        PlanMatcherActivity screen = openAndConfirmRegion();

        // "Set your plan cost": $70 a month for one line.
        row(screen.findViewById(R.id.plan_list), screen.getString(R.string.PlanRecommender_SetPlanCost)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog costDialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SetPlanCostDialog")).getDialog();
        ((EditText) costDialog.findViewById(R.id.cost)).setText("70");
        costDialog.findViewById(R.id.btn_save).performClick();

        AppHarness.idleUntil(() -> plansShown(screen).toString().contains("recommended"));
        assertEquals("[Plus 10 GB $55 00 recommended, Family 20 GB $60 00 recommended, Basic 2 GB $65 00 recommended, Unlimited $80 00]",
                plansShown(screen).subList(0, 4).toString());
        View myPlan = row(screen.findViewById(R.id.plan_list), screen.getString(R.string.PlanRecommender_MyPlan));
        assertEquals("$70 00", ((TextView) myPlan.findViewById(R.id.per_cycle_price)).getText().toString());

        // A plan's details, against the user's own averages and cost.
        AvailablePlanDetailsActivity details = openDetails(screen, "Family 20 GB");
        ViewPager pager = details.findViewById(R.id.plans_details_view_pager);
        AppHarness.idleUntil(() -> pager.getAdapter().getCount() > 0);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        assertEquals("Family 20 GB", ((TextView) page.findViewById(R.id.title)).getText().toString());
        View averages = details.findViewById(R.id.my_averages);
        long averageData = store.fetchPersistentContextAsLong("average_data_usage", 0);
        assertTrue(averageData > 4L << 30);
        assertEquals(BinaryUnitType.byteCountToString(details, averageData, BinaryUnitType.Gibibyte, false) + " GB data $70 00",
                ((TextView) averages.findViewById(R.id.data_limit)).getText().toString()
                + " " + ((TextView) averages.findViewById(R.id.data_limit_subscript)).getText()
                + " " + ((TextView) averages.findViewById(R.id.per_cycle_price)).getText());
    }

    /** Taps the plan's row in the list and opens the details screen it starts. */
    private static AvailablePlanDetailsActivity openDetails(PlanMatcherActivity screen, String plan)
    {
        row(screen.findViewById(R.id.plan_list), plan).findViewById(R.id.root).performClick();
        Intent[] started = new Intent[1];
        AppHarness.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AvailablePlanDetailsActivity.class, started[0]).setup().get();
    }

    @Test
    public void swipingBackAndForthOntoTheLastLoadedPlanLoadsTheNextPlanOnce() throws Exception
    {
        startWithPricedPlans();
        PlanMatcherActivity screen = openAndConfirmRegion();
        AvailablePlanDetailsActivity details = openDetails(screen, "Family 20 GB");
        ViewPager pager = details.findViewById(R.id.plans_details_view_pager);
        AppHarness.idleUntil(() -> pager.getAdapter().getCount() > 1);
        int loaded = pager.getAdapter().getCount();

        // to the last plan loaded, back one, and onto it again before the next plan has come
        pager.setCurrentItem(loaded - 1, false);
        pager.setCurrentItem(loaded - 2, false);
        pager.setCurrentItem(loaded - 1, false);
        AppHarness.idleUntil(() -> pager.getAdapter().getCount() > loaded);
        AppHarness.idleFor(500);
        assertEquals(loaded + 1, pager.getAdapter().getCount());
    }

    @Test
    public void notifyMeOnTheReadyInDaysPanelTurnsTheEnginesAndTheSettingsRecommendationAlertsOffAndOn() throws Exception
    {
        // a phone without data use yet, whose region the plan matcher knows; from the launcher through the drawer
        startEngine("ca");
        availableInBritishColumbia();
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        ActivityController<SummaryActivity> summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class);
        AppHarness.idleUntil(() -> drawer(summary.get()).contains("Plan overview"));
        summary.get().findViewById(R.id.drawer_icon_container).performClick();
        AlarmsSettingsTest.row(summary.get(), "Plan overview").performClick();
        AppHarness.idleFor(200);
        PlanMatcherActivity screen = LaunchTest.next(summary, PlanMatcherActivity.class).get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.confirm_btn) != null);
        screen.findViewById(R.id.confirm_btn).performClick();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.toggle_notify_plans_ready) != null);

        CompoundButton notify = screen.findViewById(R.id.toggle_notify_plans_ready);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 2; i++)
        {
            notify.performClick();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            AppHarness.idleUntil(() -> AlarmsSettingsTest.row(settings, "Recommendation alerts") != null);
            seen.append(notify.isChecked()).append(' ').append(store.fetchPersistentContextAsString("plan_matcher_notification_enabled", "-"))
                    .append(' ').append(((CheckBox) AlarmsSettingsTest.row(settings, "Recommendation alerts").findViewById(R.id.checkbox)).isChecked()).append('\n');
        }
        assertEquals("false false false\ntrue true true\n", seen.toString());
    }

    @Test
    public void anEmptyRegionListMarksThePlanMatcherUnavailableAndTheScreenSaysSo() throws Exception
    {
        // The plan matcher was available on this phone; its SIM is now from a country the server has no regions for.
        startEngine("us");
        availableInBritishColumbia();
        PlanMatcherActivity before = Robolectric.buildActivity(PlanMatcherActivity.class).setup().get();
        AppHarness.idleUntil(() -> drawer(before).contains("Plan overview") && before.findViewById(R.id.confirm_btn) != null);

        checkForPlansUntil(() -> !server.requests("/api/v1/regions/").isEmpty()
                && !store.fetchPersistentContextAsBoolean("plan_recommendation_available", true));

        assertEquals("us", server.requests("/api/v1/regions/").get(0).params.get("country_iso"));
        assertTrue(store.fetchAllAvailableRegions().isEmpty());
        PlanMatcherActivity screen = Robolectric.buildActivity(PlanMatcherActivity.class).setup().get();
        AppHarness.idleUntil(() -> drawer(screen).contains("Settings"));
        assertFalse(drawer(screen).contains("Plan overview"));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.content_frame)).getChildCount());
        assertTrue(server.requests("/api/v1/plans/").isEmpty());
    }

    @Test
    public void anotherRegionConfirmedDropsThePlansItLacksAndFetchesOnlyTheNewOnes() throws Exception
    {
        startWithPricedPlans();
        PlanMatcherActivity screen = Robolectric.buildActivity(PlanMatcherActivity.class).setup().get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.confirm_btn) != null);
        screen.findViewById(R.id.regions_dropdown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView regions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        regions.performItemClick(row(regions, "Ontario"), 1, 1);
        screen.findViewById(R.id.confirm_btn).performClick();

        AppHarness.idleUntil(() -> plansShown(screen).toString().contains("Value 5 GB"));
        assertEquals("[Value 5 GB $45 00, Plus 10 GB $55 00, Family 20 GB $60 00, Basic 2 GB $65 00, Unlimited $80 00]", plansShown(screen).toString());
        List<PlanMatcherServer.Request> plans = server.requests("/api/v1/plans/");
        assertEquals("ON", plans.get(plans.size() - 1).params.get("region"));
        List<PlanMatcherServer.Request> details = server.requests("/api/v1/plans/details/");
        assertEquals("hw-value-5gb", details.get(details.size() - 1).params.get("plan_ids"));
        assertNull(store.fetchAvailablePlanByPlanId("hw-lite-1gb"));
    }

    @Test
    public void aRegionConfirmedWhileTheServerIsDownSaysSomethingWentWrong() throws Exception
    {
        startWithPricedPlans();
        PlanMatcherActivity screen = Robolectric.buildActivity(PlanMatcherActivity.class).setup().get();
        AppHarness.idleUntil(() -> screen.findViewById(R.id.confirm_btn) != null);
        server.stop();
        screen.findViewById(R.id.confirm_btn).performClick();

        AppHarness.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.Notification_Error_SomethingWentWrongMessage), ShadowToast.getTextOfLatestToast());
        // The plans already known are shown again.
        assertEquals("[Plus 10 GB $55 00, Family 20 GB $60 00, Basic 2 GB $65 00, Unlimited $80 00]", plansShown(screen).subList(0, 4).toString());
    }

    /** The engine knows British Columbia as a region and has the plan matcher available. */
    private void availableInBritishColumbia()
    {
        AvailableRegion region = new AvailableRegion();
        region.setRegionCode("BC");
        region.setName("British Columbia");
        assertTrue(store.createAvailableRegion(region));
        store.updatePersistentContext("plan_recommendation_available", "true");
    }
}
