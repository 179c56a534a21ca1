package com.velnovel.android.da.client.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dataBuffer.DataBufferManager;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.implementation.Callback;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the engine the way the application's DataAssistantService.start would, and answers the
 * application's two bind intents with the service's binders. Singletons left by earlier tests are
 * dropped first; servers with no stand-in set point at a closed local port.
 */
public final class AppHarness
{
    private static final String[] HOSTS = {"api.databuffer.example", "survey-api.example", "reports.example",
            "version-service.example", "wifi-test.vendor.example", "angelfish.vendor.example", "narwhal.vendor.example"};

    public static DataAssistantService startEngine()
    {
        for (String host : HOSTS)
            if (System.getProperty("da.server." + host) == null)
                System.setProperty("da.server." + host, "http://127.0.0.1:" + closedPort() + "/");
        ReflectionHelpers.setStaticField(ApiProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(DataBufferManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DataBufferManager.class, "metadataConfig", null);
        ReflectionHelpers.setStaticField(AsyncHandler.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Callback.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DataEngine.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(PersistentStoreManager.class, "instance", null);
        // The plan matcher keeps the last client's callback; a new client registers its own.
        ReflectionHelpers.setField(AngelFishManager.getInstance(), "callback", null);
        for (String field : new String[] {"syncActivity", "asyncActivity", "syncService", "asyncService"})
            ReflectionHelpers.setStaticField(DataAssistantApplication.class, field, null);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A device lists the caller's own task; Robolectric lists none unless told.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, LauncherActivity.class);
        task.numActivities = 1;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        DataAssistantService service = Robolectric.buildService(DataAssistantService.class).create().get();
        ComponentName component = new ComponentName(app, DataAssistantService.class);
        ISyncService sync = null;
        for (String[] bind : new String[][] {{ISyncService.class.getName(), "android.intent.category.mdm_synchronous"},
                {IAsyncService.class.getName(), "android.intent.category.mdm_asynchronous"}})
        {
            Intent intent = new Intent(bind[0]).setPackage(app.getPackageName()).addCategory(bind[1]);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
            sync = sync != null ? sync : ISyncService.Stub.asInterface(service.onBind(intent));
        }
        ISyncService engine = sync;
        idleUntil(() -> {
            try
            {
                return engine.checkDatabaseConnection();
            }
            catch (RemoteException e)
            {
                throw new AssertionError(e);
            }
        });
        return service;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition)
    {
        if (!await(condition))
            throw new AssertionError("condition not met in 10 s");
    }

    /** Runs the main looper until the condition holds; false when it did not within ten seconds. */
    public static boolean await(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > deadline)
                return false;
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    private static int closedPort()
    {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return socket.getLocalPort();
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }
}
