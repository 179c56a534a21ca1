package com.velnovel.android.da.client.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.dataBuffer.DataBufferManager;
import com.velnovel.android.da.client.common.survey.SurveyManager;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RewardsServer;
import stubserver.SurveyServer;

/**
 * One run of the client: the engine started, the terms accepted through the sync binder and the
 * launcher run until it opens its next screen (it copies the engine's guid into the client store
 * and rebuilds the rewards client for it). Screens are then followed as the app starts them, and
 * closed again by {@link #close()}.
 */
public final class ClientRun
{
    private static RewardsServer rewards;
    private static SurveyServer surveys;

    public final DataAssistantService engine;
    public final ISyncService sync;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    public ClientRun() throws Exception
    {
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxParserFactory.class.getName());
        // A fresh process: the client's managers are built again on first use.
        ReflectionHelpers.setStaticField(DataBufferManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataBufferManager.class, "metadataConfig", null);
        ReflectionHelpers.setStaticField(SurveyManager.class, "instance", null);
        ReflectionHelpers.setField(ApiProvider.getInstance(), "dataBufferManager", null);
        ReflectionHelpers.setField(ApiProvider.getInstance(), "surveyManager", null);
        engine = AppHarness.startEngine();
        sync = ISyncService.Stub.asInterface(engine.onBind(new Intent(ISyncService.class.getName())
                .addCategory("android.intent.category.mdm_synchronous")));
        sync.acceptTermsOfService(true);
    }

    /** The rewards stand-in, started once and named by the app's setting for its host. */
    public static synchronized RewardsServer rewards() throws Exception
    {
        if (rewards == null)
        {
            rewards = RewardsServer.start();
            System.setProperty(ServerConfig.overridePropertyPrefix + "api.databuffer.example", rewards.baseUrl());
        }
        return rewards;
    }

    /** The survey stand-in, likewise. */
    public static synchronized SurveyServer surveys() throws Exception
    {
        if (surveys == null)
        {
            surveys = SurveyServer.start();
            System.setProperty(ServerConfig.overridePropertyPrefix + "survey-api.example", surveys.baseUrl());
        }
        return surveys;
    }

    /** Runs the launcher; returns the screen it opens. */
    public Intent launch()
    {
        ActivityController<LauncherActivity> launcher = open(LauncherActivity.class, null);
        return nextStarted(launcher.get());
    }

    public String guid()
    {
        return ApiProvider.getInstance().getDatabaseManager().getString("guid", "");
    }

    /**
     * Brings a screen for the intent (null: a plain one) to the front as the system would: the
     * screen below is paused and stopped, or destroyed if it is finishing.
     */
    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent)
    {
        if (!screens.isEmpty())
        {
            ActivityController<?> below = screens.get(screens.size() - 1);
            below.pause().stop();
            if (below.get().isFinishing())
                screens.remove(below.destroy());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller;
    }

    /** Opens the screen the activity started last. */
    public <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected)
    {
        Intent next = nextStarted(from);
        if (!expected.getName().equals(next.getComponent().getClassName()))
            fail("opened " + next.getComponent().getClassName() + ", expected " + expected.getName());
        return open(expected, next);
    }

    /** The front screen has finished: it is destroyed and the one below comes back to the front. */
    public Activity back()
    {
        ActivityController<?> top = screens.remove(screens.size() - 1);
        if (!top.get().isFinishing())
            fail(top.get().getClass().getSimpleName() + " has not finished");
        top.pause().stop().destroy();
        ActivityController<?> below = screens.get(screens.size() - 1);
        below.restart().resume();
        idle();
        return below.get();
    }

    /** Waits (30 s at most) until the activity has started another screen. */
    public Intent nextStarted(final Activity from)
    {
        final Intent[] next = new Intent[1];
        waitUntil(new BooleanSupplier()
        {
            @Override
            public boolean getAsBoolean()
            {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Runs the main looper, its clock 100 ms further each round, until the condition holds,
     * answers from the stand-ins included (30 s at most).
     */
    public static void waitUntil(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 30000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("condition not met within 30 s");
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pauses and destroys the screens still open and drops the sticky events they left. */
    public void close()
    {
        for (int i = screens.size() - 1; i >= 0; i--)
        {
            ActivityController<?> screen = screens.get(i);
            if (i == screens.size() - 1)
                screen.pause().stop();
            screen.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }
}
