package com.velnovel.android.da.client.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does for a client test what Android does after DataAssistantApplication.onCreate: grants the
 * runtime permissions the app checks, creates the service it started (on fresh engine singletons,
 * servers answered from 127.0.0.1) and answers the application's two bind intents with the
 * service's binders.
 */
public final class AppHarness
{
    private AppHarness()
    {
    }

    public static DataAssistantService startEngine() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screens read their own task, which a device always lists: here one opened from the launcher.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, LauncherActivity.class);
        task.numActivities = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The application keeps the binding of the previous test's activities.
        for (String name : new String[] {"syncService", "asyncService", "syncActivity", "asyncActivity"})
            ReflectionHelpers.setStaticField(DataAssistantApplication.class, name, null);
        // Hosts with no stand-in yet are pointed at a closed local port.
        for (String host : new String[] {"api.databuffer.example", "survey-api.example", "narwhal.vendor.example"})
            if (System.getProperty(ServerConfig.overridePropertyPrefix + host) == null)
                System.setProperty(ServerConfig.overridePropertyPrefix + host, "http://127.0.0.1:9/");
        DataAssistantService service = EngineTestSupport.startService().get();
        ComponentName component = new ComponentName(app, DataAssistantService.class);
        bind(app, component, service, ISyncService.class, "android.intent.category.mdm_synchronous");
        bind(app, component, service, IAsyncService.class, "android.intent.category.mdm_asynchronous");
        return service;
    }

    private static void bind(Application app, ComponentName component, DataAssistantService service, Class<?> type, String category)
    {
        Intent intent = new Intent(type.getName()).setPackage(app.getPackageName()).addCategory(category);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }

    /** Runs the main looper until the condition holds; false when it did not within 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > deadline)
                return false;
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return true;
    }
}
