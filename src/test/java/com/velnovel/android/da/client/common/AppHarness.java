package com.velnovel.android.da.client.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.client.common.activity.DataManagerServiceActivity;
import com.velnovel.android.da.client.common.activity.LauncherActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dataBuffer.DataBufferManager;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigNotifier;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlanMatcherServer;
import stubserver.ProbeServer;
import stubserver.ReportServer;
import stubserver.VersionServer;

/**
 * Starts the engine the way the application's DataAssistantService.start would, on fresh
 * singletons, and answers the application's two bind intents with the service's binders. The
 * engine's servers are the local stand-ins; the rewards, survey and shared-plan APIs point at a
 * local port that drops every connection unless a test points them elsewhere.
 */
public final class AppHarness
{
    private static boolean serversStarted;

    static
    {
        // Retrofit answers on the main thread only when it finds itself on Android, which it tells
        // by the VM's name; under Robolectric it would answer on OkHttp's threads and race the
        // screens (an answer could come before the screen that asked has registered for it).
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try
        {
            Class.forName("retrofit2.Platform", true, AppHarness.class.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        finally
        {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static DataAssistantService startEngine()
    {
        pointServersAtStandIns();
        try
        {
            EngineTestSupport.dropSingletons(EngineTestSupport.SINGLETONS);
            EngineTestSupport.dropSingletons(ApiProvider.class, DataBufferManager.class, EventBus.class);
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
        set(field(DataBufferManager.class, "metadataConfig"), null);
        set(field(DataManagerServiceActivity.class, "isLastActivityDifferent"), false);
        set(field(RemoteConfigNotifier.class, "config"), null);
        // The engine's callback keeps the handler the application made; only the last test's screen goes.
        AsyncHandler.getInstance().setActivity(null);
        for (String binding : new String[] {"syncActivity", "asyncActivity", "syncService", "asyncService"})
            set(field(DataAssistantApplication.class, binding), null);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // On a device unbindService leaves the binder the application holds; only a dying service
        // calls onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // A device lists the caller's own task and holds the sticky battery broadcast.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, LauncherActivity.class);
        task.numActivities = 1;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        DataAssistantService service = Robolectric.buildService(DataAssistantService.class).create().get();
        ComponentName component = new ComponentName(app, DataAssistantService.class);
        for (String[] bind : new String[][] {{ISyncService.class.getName(), "android.intent.category.mdm_synchronous"},
                {IAsyncService.class.getName(), "android.intent.category.mdm_asynchronous"}})
        {
            Intent intent = new Intent(bind[0]).setPackage(app.getPackageName()).addCategory(bind[1]);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
        idleUntil(() -> DataEngine.getInstance().getIsAllComponentsStarted());
        return service;
    }

    /** A phone with a SIM whose terms are accepted, once the engine has made its plans. */
    public static ISyncService startWithSim() throws RemoteException
    {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setSubscriberId("460001234567890");
        ISyncService engine = sync(startEngine());
        engine.acceptTermsOfService(true);
        idleUntil(() -> plans(engine).size() > 1);
        return engine;
    }

    /** Every plan the engine holds. */
    public static List<PlanConfig> plans(ISyncService engine)
    {
        try
        {
            return engine.fetchAllPlans();
        }
        catch (RemoteException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The engine's synchronous interface, as the application binds it. */
    public static ISyncService sync(DataAssistantService service)
    {
        return ISyncService.Stub.asInterface(service.onBind(new Intent().addCategory("android.intent.category.mdm_synchronous")));
    }

    /** Runs the main looper until the condition holds; fails after 60 seconds (a loaded machine). */
    public static void idleUntil(BooleanSupplier condition)
    {
        if (!await(condition))
            throw new AssertionError("condition not met in 60 s");
    }

    /** Runs the main looper until the condition holds; false when it did not within 60 seconds. */
    public static boolean await(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 60000;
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

    /** Runs the main looper over the given milliseconds of its clock. */
    public static void idleFor(long millis)
    {
        for (long t = 0; t < millis; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static void pointServersAtStandIns()
    {
        if (serversStarted)
            return;
        serversStarted = true;
        try
        {
            setServer("wifi-test.vendor.example", ProbeServer.start(ServerConfig.apiKeyHash).baseUrl());
            setServer("reports.example", ReportServer.start().baseUrl());
            setServer("angelfish.vendor.example", PlanMatcherServer.start().baseUrl());
            setServer("version-service.example", VersionServer.start("0", "").baseUrl());
            int unreachable = unreachablePort();
            for (String host : new String[] {"api.databuffer.example", "survey-api.example", "narwhal.vendor.example"})
                setServer(host, "http://127.0.0.1:" + unreachable + "/");
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    private static void setServer(String host, String base)
    {
        if (System.getProperty(ServerConfig.overridePropertyPrefix + host) == null)
            System.setProperty(ServerConfig.overridePropertyPrefix + host, base);
    }

    /**
     * A local port that drops every connection at once, as an unreachable server would; it stays
     * bound so that no other server on the machine takes it.
     */
    private static int unreachablePort() throws IOException
    {
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread dropper = new Thread(() ->
        {
            while (true)
            {
                try
                {
                    socket.accept().close();
                }
                catch (IOException e)
                {
                    return;
                }
            }
        }, "unreachable server");
        dropper.setDaemon(true);
        dropper.start();
        return socket.getLocalPort();
    }

    private static Field field(Class<?> type, String name)
    {
        try
        {
            return type.getDeclaredField(name);
        }
        catch (NoSuchFieldException e)
        {
            throw new AssertionError(e);
        }
    }

    private static void set(Field field, Object value)
    {
        try
        {
            field.setAccessible(true);
            field.set(null, value);
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }
}
