package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.PermissionDialog;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.util.ArrayList;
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
public class DrawerTest
{
    @Test
    public void theDrawerOpensEachOfItsScreens() throws Exception
    {
        AppHarness.sync(AppHarness.startEngine()).acceptTermsOfService(true);
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        SummaryActivity summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class).get();
        RecyclerView items = summary.findViewById(R.id.list_view_left_drawer);
        AppHarness.idleUntil(() -> items.getAdapter() != null);

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++)
        {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            summary.findViewById(R.id.drawer_icon_container).performClick();
            View row = items.getLayoutManager().findViewByPosition(i);
            String title = ((TextView) row.findViewById(R.id.nav_item_title)).getText().toString();
            row.performClick();
            AppHarness.idleFor(200);
            Intent started = shadowOf(summary).getNextStartedActivity();
            if (started == null)
                opened.add(title + ": stays");
            else if (started.getComponent() == null)
                opened.add(title + ": " + started.getAction());
            else
            {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                opened.add(title + ": " + screen.get().getClass().getSimpleName());
                screen.pause().stop().destroy();
            }
        }
        assertEquals("[Share the app: android.intent.action.SEND, Rewards: DataBufferActivity, Summary: stays, History: GraphActivity, "
                + "Apps: AppsActivity, My plans: PlanActivity, My alarms: AlarmsOnlyActivity, Settings: SettingsActivity, About: AboutActivity]",
                opened.toString());
    }

    @Test
    public void aboutShowsTheBuildIdentifier() throws Exception
    {
        AppHarness.sync(AppHarness.startEngine()).acceptTermsOfService(true);
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        ActivityController<SummaryActivity> summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class);
        RecyclerView items = summary.get().findViewById(R.id.list_view_left_drawer);
        AppHarness.idleUntil(() -> items.getAdapter() != null);
        summary.get().findViewById(R.id.drawer_icon_container).performClick();
        items.getLayoutManager().findViewByPosition(items.getAdapter().getItemCount() - 1).performClick();
        AppHarness.idleFor(200);

        AboutActivity about = LaunchTest.next(summary, AboutActivity.class).get();
        TextView identifier = about.findViewById(R.id.build_identifier_text);
        AppHarness.idleUntil(() -> identifier.isShown());
        String guid = PersistentStoreManager.getInstance().fetchPersistentContextAsString("guid", "");
        assertFalse(guid.isEmpty());
        assertEquals("Build identifier: " + guid, identifier.getText().toString());
    }

    @Test
    public void theUsageAccessNotificationOpensTheSummaryWithTheUsageAccessPopup() throws Exception
    {
        AppHarness.sync(AppHarness.startEngine()).acceptTermsOfService(true);
        // the launcher intent of the engine's usage access notification
        Intent notification = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("usage_permission_popup", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SummaryActivity summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, notification).setup(), SummaryActivity.class).get();
        AppHarness.idleUntil(() -> summary.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PermissionDialog);
    }
}
