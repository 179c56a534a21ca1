package com.velnovel.android.da.client.common.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.ClientRun;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class SurveyJobsTest
{
    private SurveyServer server;
    private ClientRun run;

    @Before
    public void startClient() throws Exception
    {
        server = ClientRun.surveys();
        run = new ClientRun();
        run.launch();
    }

    @After
    public void closeClient()
    {
        run.close();
    }

    /** The survey screen as the rewards gate opens it. */
    private Activity openSurvey(int surveyId)
    {
        Intent intent = new Intent(DataAssistantApplication.getInstance(), SurveyActivity.class).putExtra("survey.id.key", surveyId);
        return run.open(SurveyActivity.class, intent).get();
    }

    private static String question(Activity survey)
    {
        TextView title = (TextView) survey.findViewById(android.R.id.title);
        return title == null ? null : title.getText().toString();
    }

    private static void choose(Activity survey, int position)
    {
        shadowOf((ListView) survey.findViewById(android.R.id.list)).performItemClick(position);
        ClientRun.idle();
    }

    @Test
    public void answerBranchingSurveyAndSubmit()
    {
        final Activity survey = openSurvey(23);
        ClientRun.waitUntil(() -> "Do you use mobile data every day?".equals(question(survey)));
        choose(survey, 0);
        ClientRun.waitUntil(() -> "What do you use mobile data for?".equals(question(survey)));
        choose(survey, 0);
        choose(survey, 3);
        shadowOf((View) survey.findViewById(R.id.next_btn)).checkedPerformClick();
        ClientRun.waitUntil(() -> survey.findViewById(R.id.close_survey) != null);
        int before = server.submissions().size();
        survey.findViewById(R.id.close_survey).performClick();
        ClientRun.waitUntil(survey::isFinishing);

        SurveyServer.Submission answers = server.submissions().get(before);
        assertEquals(23, answers.sid);
        assertEquals(run.guid(), answers.did);
        assertEquals(Arrays.asList(101, 103), Arrays.asList(answers.answers.keySet().toArray()));
        assertEquals(Arrays.asList("Yes"), answers.answers.get(101));
        assertEquals(Arrays.asList("Video", "Maps"), answers.answers.get(103));
        assertTrue(ApiProvider.getInstance().getDatabaseManager().isSurveyCompleted2(23));
    }

    /** A geocoder that places every location in China. */
    @Implements(Geocoder.class)
    public static class ChinaGeocoder
    {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
        {
            Address address = new Address(Locale.US);
            address.setCountryCode("cn");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ChinaGeocoder.class)
    public void withoutASimCountryOrANetworkFixTheGpsFixGivesTheRegion()
    {
        Context app = DataAssistantApplication.getInstance();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        final Activity survey = openSurvey(23);
        ClientRun.waitUntil(() -> "Do you use mobile data every day?".equals(question(survey)));
        choose(survey, 2);
        ClientRun.waitUntil(() -> survey.findViewById(R.id.close_survey) != null);
        int before = server.submissions().size();
        survey.findViewById(R.id.close_survey).performClick();
        ClientRun.waitUntil(survey::isFinishing);
        assertEquals("CN", server.submissions().get(before).region);
    }

    @Test
    public void noOptionChosenIsRefused()
    {
        final Activity survey = openSurvey(23);
        ClientRun.waitUntil(() -> "Do you use mobile data every day?".equals(question(survey)));
        choose(survey, 0);
        ClientRun.waitUntil(() -> "What do you use mobile data for?".equals(question(survey)));
        choose(survey, 1);
        choose(survey, 1);
        View next = survey.findViewById(R.id.next_btn);
        assertFalse(next.isEnabled());
        assertEquals(View.INVISIBLE, next.getVisibility());

        long now = SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ClientRun.idle();
        assertEquals("What do you use mobile data for?", question(survey));
        assertFalse(survey.isFinishing());
    }

    @Test
    public void unknownSurveyShowsErrorAndCloses()
    {
        final Activity survey = openSurvey(99);
        ClientRun.waitUntil(survey::isFinishing);
        assertEquals(survey.getString(R.string.Survey_Error_Occurred), ShadowToast.getTextOfLatestToast());
        assertFalse(ApiProvider.getInstance().getDatabaseManager().isSurveyCompleted2(99));
    }

    @Test
    public void secondSurveyShowsItsOwnQuestions()
    {
        final Activity first = openSurvey(23);
        ClientRun.waitUntil(() -> "Do you use mobile data every day?".equals(question(first)));
        choose(first, 2);
        ClientRun.waitUntil(() -> first.findViewById(R.id.close_survey) != null);
        first.findViewById(R.id.close_survey).performClick();
        ClientRun.waitUntil(first::isFinishing);

        final Activity second = openSurvey(21);
        ClientRun.waitUntil(() -> question(second) != null);
        assertEquals("How happy are you with the app?", question(second));
    }
}
