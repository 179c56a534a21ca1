package com.velnovel.android.da;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.GroupServer;
import stubserver.RewardsServer;
import stubserver.SurveyServer;

/**
 * The README's start command (not part of the test run: surefire's default includes don't match
 * this name). Starts the manifest's application, the service it starts and the launcher activity,
 * with the app's servers answered by the stand-ins on 127.0.0.1, then follows the screens the app
 * itself opens; prints each screen's activity and visible texts and writes a PNG of it to
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("da.server.api.databuffer.example", RewardsServer.start().baseUrl());
        System.setProperty("da.server.survey-api.example", SurveyServer.start().baseUrl());
        System.setProperty("da.server.narwhal.vendor.example", GroupServer.start(3600000L).baseUrl());
        AppHarness.startEngine();
        File out = new File("target/start");
        out.mkdirs();
        List<String> report = new ArrayList<String>();
        Map<String, String> servers = new TreeMap<String, String>();
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("da.server."))
                servers.put(name, System.getProperty(name));
        servers.forEach((name, url) -> report.add("server " + name + " = " + url));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++)
        {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            settle();
            Activity activity = screen.get();
            File png = new File(out, String.format("%02d-%s.png", n, type.getSimpleName()));
            draw(activity.getWindow().getDecorView(), png);
            List<String> texts = new ArrayList<String>();
            collectTexts(activity.getWindow().getDecorView(), texts);
            report.add("screen " + n + ": " + type.getName());
            report.add("  texts: " + texts);
            report.add("  image: " + png.getPath());

            intent = nextScreen(activity);
            screen.pause().stop();
        }

        try (PrintWriter writer = new PrintWriter(new File(out, "screens.txt"), "UTF-8"))
        {
            for (String line : report)
            {
                System.out.println("[start] " + line);
                writer.println(line);
            }
        }
    }

    /** Lets the screen's engine calls and server replies arrive. */
    private static void settle() throws InterruptedException
    {
        for (int i = 0; i < 50; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The screen the activity opens by itself, waiting up to 10 s of the app's own time. */
    private static Intent nextScreen(Activity activity) throws InterruptedException
    {
        for (int i = 0; i < 10; i++)
        {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
        {
            String text = ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ");
            if (!text.isEmpty())
                texts.add(text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void draw(View view, File png) throws Exception
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
