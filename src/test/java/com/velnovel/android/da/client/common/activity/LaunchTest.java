package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigManager;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class LaunchTest
{
    /**
     * Follows the activity the screen started next and brings it up; the screen is paused and
     * stopped (and destroyed if it finished) as the system would.
     */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> expected)
    {
        Intent[] started = new Intent[1];
        AppHarness.idleUntil(() -> (started[0] = shadowOf(from.get()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        from.pause().stop();
        if (from.get().isFinishing())
            from.destroy();
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    @Test
    public void firstStartShowsTheTermsAndAcceptingThemTellsTheEngineAndOpensHome()
    {
        AppHarness.startEngine();
        ActivityController<WelcomeActivity> welcomeScreen = next(Robolectric.buildActivity(LauncherActivity.class).setup(), WelcomeActivity.class);
        WelcomeActivity welcome = welcomeScreen.get();
        AppHarness.idleUntil(() -> welcome.findViewById(R.id.pp_tou_cb) != null);

        welcome.findViewById(R.id.pp_tou_cb).performClick();
        welcome.findViewById(R.id.track_without_plan).performClick();

        DataBufferActivity home = next(welcomeScreen, DataBufferActivity.class).get();
        assertEquals("7.8.5-MDM-1710191549", PersistentStoreManager.getInstance().fetchPersistentContextAsString("terms_of_use_accepted", "0"));
        assertTrue(home.findViewById(R.id.data_buffer_balance).isShown());
        // the rewards home sends a user who has not verified a phone on to the gate checklist
        assertEquals(DataBufferGateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsPreTickedByTheMetadataShowTickedInBothAlternateWelcomeLayoutsAndAreAcceptedAtOnce() throws Exception
    {
        AppHarness.startEngine();
        // as the metadata sync stores is_tou_pre_checked
        ApiProvider.getInstance().getDatabaseManager().setBoolean("tos_pre_checked", true);
        WelcomeActivity welcome = null;
        for (int layout = 2; layout >= 1; layout--)
        {
            RemoteConfigManager.getConfig().welcomeScreenType = layout;
            ActivityController<WelcomeActivity> screen = next(Robolectric.buildActivity(LauncherActivity.class).setup(), WelcomeActivity.class);
            AppHarness.idleUntil(() -> screen.get().findViewById(R.id.pp_tou_cb) != null);
            assertTrue(((CheckBox) screen.get().findViewById(R.id.pp_tou_cb)).isChecked());
            assertEquals(1f, screen.get().findViewById(R.id.track_without_plan).getAlpha(), 0f);
            welcome = screen.get();
            if (layout == 2)
                screen.pause().stop().destroy();
        }

        welcome.findViewById(R.id.track_without_plan).performClick();
        assertEquals(DataBufferActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals("7.8.5-MDM-1710191549", PersistentStoreManager.getInstance().fetchPersistentContextAsString("terms_of_use_accepted", "0"));
    }

    /**
     * A user who accepted the terms and verified a phone, with the rewards state the app caches
     * after its syncs (balance 120, lifetime 340), all synced just now, and usage access granted.
     */
    static CombinedStore startAsVerifiedUser() throws Exception
    {
        AppHarness.sync(AppHarness.startEngine()).acceptTermsOfService(true);
        PersistentStoreManager engine = PersistentStoreManager.getInstance();
        CombinedStore client = ApiProvider.getInstance().getDatabaseManager();
        client.setString("guid", engine.fetchPersistentContextAsString("guid", ""));
        client.setString("registered_phone_number_verified", "true");
        client.setString("gate_last_seen", "Available");
        CompletedSurvey survey = new CompletedSurvey();
        survey.surveyId = 23;
        client.insertSurvey(survey);
        client.setString("data_buffer_balance", "120");
        client.setString("data_buffer_total_balance", "340");
        String now = String.valueOf(System.currentTimeMillis());
        for (String synced : new String[] {"metadata", "user_status", "store", "checkin_milestone", "user_account"})
            client.setString(synced + "_sync_timestamp", now);
        client.setString("daily_streak_track_timestamp", now);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), "com.velnovel.android.da", AppOpsManager.MODE_ALLOWED);

        return client;
    }

    @Test
    public void laterStartOpensHomeShowingTheCachedBalance() throws Exception
    {
        startAsVerifiedUser();
        DataBufferActivity home = next(Robolectric.buildActivity(LauncherActivity.class).setup(), DataBufferActivity.class).get();
        TextView balance = home.findViewById(R.id.data_buffer_balance);
        AppHarness.idleUntil(() -> "120".contentEquals(balance.getText()));
        assertEquals("340", ((TextView) home.findViewById(R.id.text_total_coins)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anUpdateOfferedOnHomeOpensTheStorePageAndIsNotOfferedAgainOnceDismissed() throws Exception
    {
        CombinedStore client = startAsVerifiedUser();
        // as the metadata sync stores a promoted version
        client.setString("minimal_app_version_promote", "2.9.0");
        client.setString("minimal_app_version_promote_update_message", "Version 2.9.0 is out");
        ActivityController<DataBufferActivity> home = next(Robolectric.buildActivity(LauncherActivity.class).setup(), DataBufferActivity.class);
        DialogFragment offer = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Version 2.9.0 is out", ((TextView) offer.getDialog().findViewById(R.id.body_text)).getText().toString());

        offer.getDialog().findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://sj.qq.com/myapp/detail.htm?apkName=com.velnovel.android.da", store.getAction() + " " + store.getDataString());
        offer.getDialog().cancel();
        AppHarness.idleUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
        home.pause().resume();
        AppHarness.idleUntil(() -> true);
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
