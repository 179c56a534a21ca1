package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.databuffer.FeedbackFragment;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class WebFeedbackRatingTest
{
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
        AppHarness.idleUntil(() -> screen.findViewById(R.id.feedback_send) != null);
        FeedbackFragment form = (FeedbackFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((EditText) screen.findViewById(R.id.feedback_message)).setText("The widget shows last month");
        screen.findViewById(R.id.feedback_send).performClick();

        Intent[] chooser = new Intent[1];
        AppHarness.idleUntil(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The widget shows last month\n\nGUID: " + engine.fetchPreference("guid", "-"), mail.getStringExtra(Intent.EXTRA_TEXT));
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(form.debugPackagePath, attached.getPath());
        assertTrue(attached.length() > 0);
        assertTrue(screen.isFinishing());
    }
}
