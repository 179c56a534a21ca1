package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.ClientRun;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.databuffer.FeedbackFragment;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.RateAppDialog;
import com.velnovel.android.da.common.general.Constants;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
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
public class WebFeedbackRatingTest
{
    private static final long DAY = 24 * 3600000L;

    @Test
    public void theTermsLinkOnTheWelcomeScreenOpensTheTermsPageAndDoneClosesIt()
    {
        AppHarness.startEngine();
        ActivityController<WelcomeActivity> welcomeScreen = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class).setup(), WelcomeActivity.class);
        TextView terms = welcomeScreen.get().findViewById(R.id.termsOfUse);
        AppHarness.idleUntil(() -> terms != null && terms.getText() instanceof Spanned);
        Spanned text = (Spanned) terms.getText();
        int start = text.toString().indexOf("Terms of Use");
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(terms);

        WebViewActivity page = LaunchTest.next(welcomeScreen, WebViewActivity.class).get();
        assertEquals("http://www.product.example/disclaimer/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.done_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackIsMailedWithTheMessageAndTheEnginesDebugPackage() throws Exception
    {
        ISyncService engine = AppHarness.sync(AppHarness.startEngine());
        engine.acceptTermsOfService(true);
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Intent mail = mailFeedback(screen, "The widget shows last month");
        FeedbackFragment form = (FeedbackFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("The widget shows last month\n\nGUID: " + engine.fetchPreference("guid", "-"), mail.getStringExtra(Intent.EXTRA_TEXT));
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(form.debugPackagePath, attached.getPath());
        assertTrue(attached.length() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackIsStillMailedWhenTheDebugPackageCannotBeWritten() throws Exception
    {
        AppHarness.sync(AppHarness.startEngine()).acceptTermsOfService(true);
        // a folder stands where the package file goes
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mdm/backup/debug.info").mkdirs());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Intent mail = mailFeedback(screen, "No package");
        assertEquals("", ((FeedbackFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame)).debugPackagePath);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("No package"));
    }

    /** Types the message on the feedback screen, sends it, and returns the mail the chooser offers. */
    private static Intent mailFeedback(FeedbackActivity screen, String message)
    {
        AppHarness.idleUntil(() -> screen.findViewById(R.id.feedback_send) != null);
        ((EditText) screen.findViewById(R.id.feedback_message)).setText(message);
        screen.findViewById(R.id.feedback_send).performClick();
        Intent[] chooser = new Intent[1];
        AppHarness.idleUntil(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theRatingPromptStoresEachAnswer() throws Exception
    {
        ISyncService engine = AppHarness.sync(AppHarness.startEngine());
        engine.acceptTermsOfService(true);
        // the app opened four times this week
        Application app = RuntimeEnvironment.getApplication();
        AppVersion version = EngineHost.appVersion(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).applicationInfo.uid, app.getPackageName());
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        for (int day = 1; day <= 4; day++)
        {
            Usage open = new Usage();
            open.setUsageCategory(UsageCategoryEnum.FaceTime);
            open.setUsageTimestamp(new Date(System.currentTimeMillis() - day * DAY));
            open.addIngressUsage(60000);
            open.setPlanConfig(engine.fetchActivePlan());
            open.setAppVersion(version);
            assertTrue(store.createUsage(open));
        }

        // the prompt, first offered more than a week ago, comes up on a usage screen
        List<String> stored = new ArrayList<String>();
        for (String[] answer : new String[][] {{"YES", "Rate now"}, {"YES", "No, thanks"}, {"YES", "Remind me later"}, {"NO", "NO"}})
        {
            engine.updatePreference("rate_app_user_preference", String.valueOf(Constants.RatePrefs.UNKNOWN.ordinal()));
            engine.updatePreference("rate_app_epoch_time", String.valueOf(System.currentTimeMillis() - 8 * DAY));
            SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
            AppHarness.idleUntil(() -> summary.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RateAppDialog);
            RateAppDialog prompt = (RateAppDialog) summary.getSupportFragmentManager().findFragmentByTag("dialog");
            AppHarness.idleUntil(() -> prompt.getDialog() != null && prompt.getDialog().isShowing());
            for (String button : answer)
            {
                AlarmsSettingsTest.row(prompt.getDialog().getWindow().getDecorView(), button).performClick();
                AppHarness.idleFor(100);
            }
            stored.add(answer[1] + ": " + Constants.RatePrefs.values()[Integer.parseInt(engine.fetchPreference("rate_app_user_preference", "-"))]
                    + (Math.abs(Long.parseLong(engine.fetchPreference("rate_app_epoch_time", "0")) - System.currentTimeMillis()) < DAY ? " now" : ""));
        }
        assertEquals("[Rate now: OK now, No, thanks: NEVER now, Remind me later: LATER now, NO: DONTENJOYAPP now]", stored.toString());
    }

    @Test
    public void aUsageScreenOffersTheOnboardingSurveyOnceItsTimeHasComeAndYesOpensSurvey21() throws Exception
    {
        ClientRun.surveys();
        ClientRun run = new ClientRun();
        run.sync.updatePreference("ONBOARDING_COMPLETE", "1");
        // the first usage screen stamps the survey's time, the next offers it; "no" marks it presented and it is not offered again
        assertNull(surveyOffered(run));
        BaseDialogFragment offer = surveyOffered(run);
        answer(offer, "No, thanks");
        assertEquals("true", run.sync.fetchPreference("on_boarding_survey_presented", "-"));
        assertNull(surveyOffered(run));

        // offered again (not yet presented), "yes" opens survey 21 from the survey stand-in
        run.sync.updatePreference("on_boarding_survey_presented", "false");
        offer = surveyOffered(run);
        Activity summary = offer.getActivity();
        answer(offer, "Take the survey");
        Activity survey = run.follow(summary, SurveyActivity.class).get();
        ClientRun.waitUntil(() -> survey.findViewById(android.R.id.title) != null);
        assertEquals("How happy are you with the app?", ((TextView) survey.findViewById(android.R.id.title)).getText().toString());
        assertEquals("true", run.sync.fetchPreference("on_boarding_survey_presented", "-"));
        run.close();
    }

    private static void answer(BaseDialogFragment offer, String button)
    {
        AppHarness.idleUntil(() -> offer.getDialog() != null && offer.getDialog().isShowing());
        AlarmsSettingsTest.row(offer.getDialog().getWindow().getDecorView(), button).performClick();
        AppHarness.idleFor(100);
    }

    /** A usage screen opened from the launcher, once it has checked for alerts and the survey: the survey dialog it offers, or null. */
    private static BaseDialogFragment surveyOffered(ClientRun run)
    {
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        SummaryActivity summary = run.follow(run.open(LauncherActivity.class, alarm).get(), SummaryActivity.class).get();
        AppHarness.idleUntil(() -> summary.dialogFlags == 6);
        AppHarness.idleFor(100);
        Fragment shown = summary.getSupportFragmentManager().findFragmentByTag("dialog");
        return shown instanceof BaseDialogFragment && ((BaseDialogFragment) shown).getDialogType() == DialogType.ShowSurveyDialog ? (BaseDialogFragment) shown : null;
    }
}
