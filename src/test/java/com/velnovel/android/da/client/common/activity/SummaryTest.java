package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.databuffer.BaseSummaryFragment;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class SummaryTest
{
    private static final long MB = 1 << 20, HOUR = 3600000L;

    private PlanConfig mobile, wifi;

    /** A phone with a SIM whose terms are accepted, its mobile plan started ten days ago. */
    private ISyncService startWithPlans() throws Exception
    {
        ISyncService engine = AppHarness.startWithSim();
        for (PlanConfig plan : AppHarness.plans(engine))
            if (!plan.getIsRoaming())
                if (plan.getPlanModeType() == PlanModeTypeEnum.Mobile)
                    mobile = plan;
                else if (plan.getPlanModeType() == PlanModeTypeEnum.Wifi)
                    wifi = plan;
        mobile.setStartDate(new Date(today() - 10 * 24 * HOUR));
        mobile.setUsageLimit(1024 * MB);
        mobile.setIsConfigured(true);
        assertTrue(engine.updatePlan(mobile));
        return engine;
    }

    @Test
    public void theSummaryShowsTheCycleTodayAndForecastOfTheMobileAndWifiPlansWithTheTopApps() throws Exception
    {
        startWithPlans();
        AppVersion maps = EngineHost.appVersion(10100, "com.example.maps");
        AppVersion video = EngineHost.appVersion(10200, "com.example.video");
        EngineHost.recordUsage(mobile, maps, 3 * MB, new Date(today() - HOUR));
        EngineHost.recordUsage(mobile, maps, MB, new Date(today() + 60000));
        EngineHost.recordUsage(mobile, video, 2 * MB, new Date(today() + 60000));
        EngineHost.recordUsage(wifi, video, 5 * MB, new Date(today() + 60000));

        // a notification's alarm intent opens the summary through the launcher
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        SummaryActivity summary = LaunchTest.next(org.robolectric.Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class).get();
        AppHarness.idleUntil(() -> page(summary, PlanModeTypeEnum.Mobile) != null && !"0".equals(shown(page(summary, PlanModeTypeEnum.Mobile), R.id.currentUsage)));

        View cellular = page(summary, PlanModeTypeEnum.Mobile);
        assertEquals("6 MB", shown(cellular, R.id.currentUsage) + " " + shown(cellular, R.id.currentUsageUnits));
        assertEquals("3", shown(cellular, R.id.todaysUsage));
        assertEquals("4 2", shown(cellular.findViewById(R.id.app_1), R.id.usage) + " " + shown(cellular.findViewById(R.id.app_2), R.id.usage));
        assertEquals(View.GONE, cellular.findViewById(R.id.app_3).getVisibility());
        // the forecast adds the cycle's daily average over the days left to the 6 MB used
        Calendar end = Calendar.getInstance();
        end.setTime(mobile.getStartDate());
        end.add(Calendar.MONTH, 1);
        long now = System.currentTimeMillis(), start = mobile.getStartDate().getTime();
        double forecast = 6 + 6.0 * (end.getTimeInMillis() - now) / (now - start);
        assertEquals(forecast, Double.parseDouble(shown(cellular, R.id.forecastUsage)), 1);

        summary.setPlanMode(PlanModeTypeEnum.Wifi);
        AppHarness.idleUntil(() -> page(summary, PlanModeTypeEnum.Wifi) != null);
        View wifiPage = page(summary, PlanModeTypeEnum.Wifi);
        assertEquals("5 5 45%", shown(wifiPage, R.id.currentUsage) + " " + shown(wifiPage, R.id.todaysUsage) + " " + shown(wifiPage, R.id.wifi_percentage));
    }

    @Test
    public void theTopAppsAreTheThreeBiggestOfMoreApps() throws Exception
    {
        startWithPlans();
        int[] megabytes = {1, 4, 2, 3};
        for (int i = 0; i < megabytes.length; i++)
            EngineHost.recordUsage(mobile, EngineHost.appVersion(10100 + i, "com.example.app" + i), megabytes[i] * MB, new Date(today() + 60000));

        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        SummaryActivity summary = LaunchTest.next(org.robolectric.Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class).get();
        AppHarness.idleUntil(() -> page(summary, PlanModeTypeEnum.Mobile) != null && "10".equals(shown(page(summary, PlanModeTypeEnum.Mobile), R.id.currentUsage)));
        View cellular = page(summary, PlanModeTypeEnum.Mobile);
        assertEquals("4 3 2", shown(cellular.findViewById(R.id.app_1), R.id.usage) + " " + shown(cellular.findViewById(R.id.app_2), R.id.usage)
                + " " + shown(cellular.findViewById(R.id.app_3), R.id.usage));
    }

    @Test
    public void anAppNoLongerInTheCycleIsNoLongerShownAfterTheStartDateMoves() throws Exception
    {
        ISyncService engine = startWithPlans();
        EngineHost.recordUsage(mobile, EngineHost.appVersion(10100, "com.example.app0"), MB, new Date(today() - 2 * HOUR));
        EngineHost.recordUsage(mobile, EngineHost.appVersion(10101, "com.example.app1"), 2 * MB, new Date(today() - 2 * HOUR));
        EngineHost.recordUsage(mobile, EngineHost.appVersion(10102, "com.example.app2"), 4 * MB, new Date(today() + 60000));
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        SummaryActivity summary = LaunchTest.next(org.robolectric.Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class).get();
        AppHarness.idleUntil(() -> page(summary, PlanModeTypeEnum.Mobile) != null && "7".equals(shown(page(summary, PlanModeTypeEnum.Mobile), R.id.currentUsage)));
        assertEquals(View.VISIBLE, page(summary, PlanModeTypeEnum.Mobile).findViewById(R.id.app_3).getVisibility());

        // the cycle now starts today, so only the app used today is left in it
        mobile.setStartDate(new Date(today()));
        assertTrue(engine.updatePlan(mobile));
        summary.refreshUsage();
        AppHarness.idleUntil(() -> "4".equals(shown(page(summary, PlanModeTypeEnum.Mobile), R.id.currentUsage)));

        View cellular = page(summary, PlanModeTypeEnum.Mobile);
        assertEquals("4", shown(cellular.findViewById(R.id.app_1), R.id.usage));
        assertEquals(View.GONE, cellular.findViewById(R.id.app_2).getVisibility());
        assertEquals(View.GONE, cellular.findViewById(R.id.app_3).getVisibility());
    }

    /** The view of the summary page of the given plan type, once it is created. */
    static View page(SummaryActivity summary, PlanModeTypeEnum mode)
    {
        for (Fragment fragment : summary.getSupportFragmentManager().getFragments())
            if (fragment instanceof BaseSummaryFragment && mode == fragment.getArguments().getParcelable("planType"))
                return fragment.getView();
        return null;
    }

    /**
     * The text of a view. Android's DecimalFormat (ICU) reads the significant-digit pattern "@##"
     * that BinaryUnitType uses; the JVM's prints the '@' as a literal, which is dropped here.
     */
    static String shown(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString().replace("@", "");
    }

    static long today()
    {
        return TimeUtils.clampDateToStartOfDay(new Date()).getTime();
    }
}
