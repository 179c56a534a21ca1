package com.velnovel.android.da.client.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.MessageDialog;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class DialogQueueTest
{
    @Test
    public void theUsageScreensShowTheNextQueuedDialogOnceTheFirstIsDismissed() throws Exception
    {
        AppHarness.sync(AppHarness.startEngine()).acceptTermsOfService(true);
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("alarm_intent", true);
        SummaryActivity summary = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class, alarm).setup(), SummaryActivity.class).get();
        BaseDialogFragment first = MessageDialog.newInstance("first"), second = MessageDialog.newInstance("second");
        summary.showSingleDialog(first);
        summary.showSingleDialog(second);
        dismissFirstThenSecondShows(summary, first, second);
    }

    @Test
    public void theRewardsScreensShowTheNextQueuedDialogOnceTheFirstIsDismissed() throws Exception
    {
        LaunchTest.startAsVerifiedUser();
        DataBufferActivity home = LaunchTest.next(Robolectric.buildActivity(LauncherActivity.class).setup(), DataBufferActivity.class).get();
        BaseDialogFragment first = MessageDialog.newInstance("first"), second = MessageDialog.newInstance("second");
        home.showDialog3(first);
        home.showDialog3(second);
        dismissFirstThenSecondShows(home, first, second);
    }

    private static void dismissFirstThenSecondShows(FragmentActivity screen, BaseDialogFragment first, BaseDialogFragment second)
    {
        AppHarness.idleUntil(() -> first.getDialog() != null && first.getDialog().isShowing());
        assertFalse(second.isAdded());
        okButton(first).performClick();
        AppHarness.idleUntil(() -> second.getDialog() != null && second.getDialog().isShowing());
        assertFalse(first.isAdded());
        assertEquals(second, screen.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** The dialog's one shown button (a message dialog's OK). */
    private static View okButton(BaseDialogFragment dialog)
    {
        return shownButton(dialog.getDialog().getWindow().getDecorView());
    }

    private static View shownButton(View view)
    {
        if (view instanceof Button && view.isShown())
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = shownButton(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
