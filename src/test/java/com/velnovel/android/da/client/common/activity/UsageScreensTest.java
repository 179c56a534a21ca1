package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.MenuItem;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.adapters.PieLegendPagerAdapter;
import com.velnovel.android.da.client.common.data.UsageSample;
import com.velnovel.android.da.client.common.databuffer.GraphFragment;
import com.velnovel.android.da.client.common.databuffer.PieChartFragment;
import com.velnovel.android.da.client.common.dialog.PermissionDialog;
import com.velnovel.android.da.client.common.view.IntervalPopupMenu;
import com.velnovel.android.da.client.common.view.UsageGraphDrawable;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.utilities.AppOpsUtil;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class UsageScreensTest
{
    private static final long MB = 1 << 20, HOUR = 3600000L, DAY = 24 * HOUR;

    private PersistentStoreManager store;
    private PlanConfig mobile, wifi;
    private ISyncService engine;

    /** A phone with a SIM whose terms are accepted; usage access as given. */
    private void start(boolean usageAccess) throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), "com.velnovel.android.da", usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        engine = AppHarness.startWithSim();
        store = PersistentStoreManager.getInstance();
        for (PlanConfig plan : AppHarness.plans(engine))
            if (!plan.getIsRoaming())
                if (plan.getPlanModeType() == PlanModeTypeEnum.Mobile)
                    mobile = plan;
                else if (plan.getPlanModeType() == PlanModeTypeEnum.Wifi)
                    wifi = plan;
    }

    @Test
    public void theGraphShowsOneBarPerDayWithTheStoredTotalsAndSwitchingTheIntervalRegroupsThem() throws Exception
    {
        start(true);
        long today = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
        long weekStart = TimeUtils.clampDateToIntervalBoundary(new Date(), IntervalTypeEnum.Weekly, 1, null, BoundaryTypeEnum.StartBoundary).getTime();
        long otherDay = today - DAY >= weekStart ? today - DAY : today + DAY;
        AppVersion maps = app(10100, "com.example.maps");
        record(mobile, maps, today + HOUR + 60000, 3 * MB);
        record(mobile, maps, today + 2 * HOUR + 60000, MB);
        record(mobile, maps, otherDay + HOUR, 5 * MB);

        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        UsageGraphDrawable drawable = ((GraphFragment) graph.getSupportFragmentManager().findFragmentById(R.id.content_frame)).graphDrawable;
        // the default time scale is a day, shown hour by hour
        AppHarness.idleUntil(() -> bars(drawable).length == 24 && bars(drawable)[1] > 0);
        long[] hours = new long[24];
        hours[1] = 3 * MB;
        hours[2] = MB;
        assertEquals(Arrays.toString(hours), Arrays.toString(bars(drawable)));

        pick(graph, "Weekly");
        AppHarness.idleUntil(() -> bars(drawable).length == 7);
        long[] days = new long[7];
        days[(int) ((today - weekStart) / DAY)] = 4 * MB;
        days[(int) ((otherDay - weekStart) / DAY)] = 5 * MB;
        assertEquals(Arrays.toString(days), Arrays.toString(bars(drawable)));
    }

    @Test
    public void pickingThePlanShowsOneBarPerDayOfItsCycle() throws Exception
    {
        start(true);
        long today = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
        long planStart = today - 10 * DAY + 5 * HOUR;
        mobile.setStartDate(new Date(planStart));
        mobile.setUsageLimit(1024 * MB);
        mobile.setIsConfigured(true);
        assertTrue(engine.updatePlan(mobile));
        AppVersion maps = app(10100, "com.example.maps");
        record(mobile, maps, planStart + HOUR, 2 * MB);
        record(mobile, maps, planStart + 3 * DAY + HOUR, 3 * MB);

        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        UsageGraphDrawable drawable = ((GraphFragment) graph.getSupportFragmentManager().findFragmentById(R.id.content_frame)).graphDrawable;
        AppHarness.idleUntil(() -> bars(drawable).length == 24);
        pick(graph, "This plan cycle");
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(planStart);
        end.add(Calendar.MONTH, 1);
        int cycleDays = (int) Math.round((end.getTimeInMillis() - planStart) / (double) DAY);
        AppHarness.idleUntil(() -> bars(drawable).length == cycleDays);
        long[] days = new long[cycleDays];
        days[0] = 2 * MB;
        days[3] = 3 * MB;
        assertEquals(planStart / 1000 + " " + Arrays.toString(days), drawable.startTimeSeconds + " " + Arrays.toString(bars(drawable)));
    }

    @Test
    public void fromTheSummaryTheAppsListShowsEachScaleOfTheSelectedNetworkWithBarsAsLongAsTheirShare() throws Exception
    {
        start(true);
        long today = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
        mobile.setStartDate(new Date(today - 10 * DAY + 5 * HOUR));
        mobile.setIsConfigured(true);
        assertTrue(engine.updatePlan(mobile));
        AppVersion video = app(10100, "com.example.video"), chat = app(10200, "com.example.chat");
        // mobile megabytes of video and chat today and 1, 2, 3 and 8 days back
        long[] daysBack = {0, 1, 2, 3, 8}, videoMb = {5, 10, 6, 0, 2}, chatMb = {2, 3, 4, 1, 1};
        for (int i = 0; i < daysBack.length; i++)
        {
            record(mobile, video, today - daysBack[i] * DAY + 60000, videoMb[i] * MB);
            record(mobile, chat, today - daysBack[i] * DAY + 60000, chatMb[i] * MB);
        }
        record(wifi, video, today + 60000, 30 * MB);
        record(wifi, chat, today + 60000, MB);

        // the summary, then the drawer's Apps entry; the Mobile tab is the one in use
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        ActivityController<SummaryActivity> summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class);
        RecyclerView drawer = summary.get().findViewById(R.id.list_view_left_drawer);
        AppHarness.idleUntil(() -> drawer.getAdapter() != null);
        summary.get().findViewById(R.id.drawer_icon_container).performClick();
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++)
            if ("Apps".contentEquals(((TextView) drawer.getLayoutManager().findViewByPosition(i).findViewById(R.id.nav_item_title)).getText()))
                drawer.getLayoutManager().findViewByPosition(i).performClick();
        AppHarness.idleFor(200);
        AppsActivity apps = LaunchTest.next(summary, AppsActivity.class).get();
        ListView list = apps.findViewById(R.id.list_view);
        AppHarness.idleUntil(() -> !apps.isUsageLoading() && list.isShown());
        tab(apps, "Mobile");
        for (String scale : new String[] {"Daily", "Weekly", "Monthly", "This plan cycle"})
        {
            if (!scale.equals("Daily"))
                pick(apps, scale);
            AppHarness.idleUntil(() -> !apps.isUsageLoading());
            long videoSum = 0, chatSum = 0;
            for (int i = 0; i < daysBack.length; i++)
                if (today - daysBack[i] * DAY + 60000 >= apps.getViewStartDate().getTime() && today - daysBack[i] * DAY + 60000 < apps.getViewEndDate().getTime())
                {
                    videoSum += videoMb[i];
                    chatSum += chatMb[i];
                }
            assertTrue(scale, list.isShown());
            assertEquals(scale, "video " + videoSum + " MB 100%; chat " + chatSum + " MB " + 100 * chatSum / videoSum + "%", bar(list, 0) + "; " + bar(list, 1));
        }
        tab(apps, "Wi-Fi");
        AppHarness.idleUntil(() -> !apps.isUsageLoading());
        assertEquals("video 30 MB 100%; chat 1 MB 3%", bar(list, 0) + "; " + bar(list, 1));
    }

    @Test
    public void zeroRatedUsageIsListedFirstUnderItsOwnHeaderAndItsEditIconOpensThePlans() throws Exception
    {
        start(true);
        mobile.setIsConfigured(true);
        assertTrue(engine.updatePlan(mobile));
        long today = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
        AppVersion maps = app(10100, "com.example.maps");
        AppVersion video = app(10200, "com.example.video");
        Usage free = usage(mobile, maps, today + 60000, 3 * MB);
        free.setFlags(32);
        assertTrue(store.createUsage(free));
        record(mobile, video, today + 60000, 5 * MB);

        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.list_view);
        AppHarness.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("Free usage maps 3 MB - 38%; Regular use video 5 MB - 63%", header(first) + " " + row(list, 0).split(" mobile")[0]
                + "; " + header(second) + " " + row(list, 1).split(" mobile")[0]);

        first.findViewById(R.id.edit_icon).performClick();
        assertEquals(PlanActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditIconOfAPlanWithOnlyZeroRatedAppsOpensTheZeroRatedAppsSetup() throws Exception
    {
        start(true);
        mobile.setIsConfigured(true);
        assertTrue(engine.updatePlan(mobile));
        AppVersion maps = app(10100, "com.example.maps");
        ZeroRatedAppRule rule = new ZeroRatedAppRule(maps.getApp());
        rule.setPlanConfig(mobile);
        assertTrue(engine.createOrUpdateZeroRatedAppRule(rule, true));
        Usage free = usage(mobile, maps, TimeUtils.clampDateToStartOfDay(new Date()).getTime() + 60000, 3 * MB);
        free.setFlags(32);
        assertTrue(store.createUsage(free));

        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.list_view);
        AppHarness.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit_icon).performClick();
        assertEquals(ZeroRateAppActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppsButtonTurnsTheListIntoThePieLargestFirstAndTheEngineKeepsTheChoice() throws Exception
    {
        start(true);
        long today = TimeUtils.clampDateToStartOfDay(new Date()).getTime();
        record(mobile, app(10100, "com.example.maps"), today + 60000, 3 * MB);
        record(mobile, app(10200, "com.example.video"), today + 60000, 5 * MB);

        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.list_view);
        AppHarness.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        apps.findViewById(R.id.apps_icon_button).performClick();
        PieChartFragment pie = null;
        for (android.support.v4.app.Fragment fragment : apps.getSupportFragmentManager().getFragments())
            if (fragment instanceof PieChartFragment)
                pie = (PieChartFragment) fragment;
        PieLegendPagerAdapter legend = (PieLegendPagerAdapter) pie.chartPager.getAdapter();
        AppHarness.idleUntil(() -> legend.dataItems != null);

        assertTrue(pie.getView().isShown());
        assertFalse(list.isShown());
        StringBuilder slices = new StringBuilder();
        for (UsageSample sample : legend.dataItems)
            slices.append(sample.label).append(' ').append(sample.bytes / MB).append(' ').append(Math.round(sample.ratio * 100)).append("% ");
        assertEquals("video 5 63% maps 3 38% ", slices.toString());
        assertEquals("true", engine.fetchPreference(AppsActivity.class.getName() + " Show Apps as Pie Chart", "false"));
    }

    @Test
    public void withoutUsageAccessTheAppsScreenShowsThePermissionPanelWhichAsksForIt() throws Exception
    {
        // a device whose usage access settings screen can be opened
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettingsActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        forgetUsageSettings();
        start(false);

        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        AppHarness.idleUntil(() -> apps.findViewById(R.id.usagePermissionFrame) != null);
        assertTrue(apps.findViewById(R.id.usagePermissionFrame).isShown());
        assertFalse(apps.findViewById(R.id.list_view).isShown());

        apps.findViewById(R.id.usagePermissionFrame).performClick();
        AppHarness.idleUntil(() -> apps.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PermissionDialog);
    }

    /** Drops the cached answer of whether the usage access settings screen can be opened. */
    @After
    public void forgetUsageSettings() throws Exception
    {
        Field unreachable = AppOpsUtil.class.getDeclaredField("mIsAppUsageSettingUnreachable");
        unreachable.setAccessible(true);
        unreachable.set(null, null);
    }

    /** The bar totals the graph draws. */
    private static long[] bars(UsageGraphDrawable drawable)
    {
        drawable.setBounds(0, 0, 480, 240);
        drawable.draw(new Canvas(Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888)));
        long[] bars = new long[drawable.cachedBarData[0].length];
        for (long[] series : drawable.cachedBarData)
            for (int i = 0; i < bars.length; i++)
                bars[i] += series[i];
        return bars;
    }

    /** Taps the time scale button and picks the entry with the given title. */
    private static void pick(UsageViewBaseActivity screen, String title)
    {
        screen.findViewById(R.id.time_menu_button).performClick();
        IntervalPopupMenu selector = screen.getPlanSelectorView();
        for (int i = 0; i < selector.popupMenu.getMenu().size(); i++)
        {
            MenuItem item = selector.popupMenu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle()))
            {
                selector.popupMenu.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < selector.popupMenu.getMenu().size(); i++)
            titles.append(selector.popupMenu.getMenu().getItem(i).getTitle()).append(",");
        throw new AssertionError("no " + title + " in " + titles);
    }

    private static String header(View row)
    {
        return row.findViewById(R.id.header_text_view_container).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.header_text_view)).getText().toString() : "-";
    }

    /** Taps the legend's tab of the given network. */
    private static void tab(UsageViewBaseActivity screen, String title)
    {
        ViewGroup tabs = (ViewGroup) screen.getLegendFragment().getView();
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (title.contentEquals(((TextView) tabs.getChildAt(i)).getText()))
                tabs.getChildAt(i).performClick();
    }

    /** An app row laid out 400 pixels wide: name, amount, and how much of the row its bars fill. */
    private static String bar(ListView list, int position)
    {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 400, row.getMeasuredHeight());
        View mobileBar = row.findViewById(R.id.progress_bar_mobile);
        int filled = mobileBar.getWidth() + row.findViewById(R.id.progress_bar_wifi).getWidth() + row.findViewById(R.id.progress_bar_roaming).getWidth();
        return ((TextView) row.findViewById(R.id.app_name)).getText() + " " + ((TextView) row.findViewById(R.id.amount_used)).getText().toString().replace("@", "").split(" - ")[0]
                + " " + Math.round(100.0 * filled / ((View) mobileBar.getParent()).getWidth()) + "%";
    }

    /** An app row: name, amount, and the widths of its mobile and Wi-Fi bars. */
    private static String row(ListView list, int position)
    {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.app_name)).getText() + " " + ((TextView) row.findViewById(R.id.amount_used)).getText().toString().replace("@", "")
                + " mobile " + (int) ((LinearLayout.LayoutParams) row.findViewById(R.id.progress_bar_mobile).getLayoutParams()).weight
                + " wifi " + (int) ((LinearLayout.LayoutParams) row.findViewById(R.id.progress_bar_wifi).getLayoutParams()).weight;
    }

    private AppVersion app(int uid, String packageName)
    {
        App app = new App();
        app.setUid(uid);
        app.setPackageName(packageName);
        app.setDisplayName(packageName.substring(12));
        AppVersion version = new AppVersion();
        version.setApp(app);
        version.setVersionString("1.0");
        version.setMarketType(AppMarketTypeEnum.Unknown);
        assertTrue(store.createAppVersion(version));
        return version;
    }

    /** A usage row as the data usage collector writes it. */
    private void record(PlanConfig plan, AppVersion app, long time, long bytes)
    {
        assertTrue(store.createUsage(usage(plan, app, time, bytes)));
    }

    private static Usage usage(PlanConfig plan, AppVersion app, long time, long bytes)
    {
        Usage usage = new Usage();
        usage.addIngressUsage(bytes);
        usage.addEgressUsage(0);
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(new Date(time));
        usage.setPlanConfig(plan);
        usage.setAppVersion(app);
        usage.setFlags(0);
        return usage;
    }
}
