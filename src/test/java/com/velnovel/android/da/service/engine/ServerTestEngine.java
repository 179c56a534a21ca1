package com.velnovel.android.da.service.engine;

import com.velnovel.android.da.service.DataAssistantService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the real service and engine for the server tests, and clears the engine singletons after. */
public final class ServerTestEngine {
    private ServerTestEngine() {
    }

    /** The engine's server hosts; any a test does not point at a stand-in go to a closed local port. */
    private static final String[] HOSTS = { "reports.example", "version-service.example", "wifi-test.vendor.example",
            "angelfish.vendor.example", "narwhal.vendor.example" };

    public static ServiceController<DataAssistantService> start() throws Exception {
        EngineTestSupport.dropSingletons(EngineTestSupport.SINGLETONS);
        for (String host : HOSTS)
            if (System.getProperty("da.server." + host) == null)
                System.setProperty("da.server." + host, "http://127.0.0.1:1/");
        ServiceController<DataAssistantService> controller = Robolectric.buildService(DataAssistantService.class).create();
        // The store reports ready from an AsyncTask; the engine then starts its components on the main looper.
        if (!await(() -> DataEngine.getInstance().persistentStoreReadyEvent.waitOne(0), 30000))
            throw new AssertionError("engine did not start");
        return controller;
    }

    public static void stop(ServiceController<DataAssistantService> controller) throws Exception {
        if (controller != null)
            controller.destroy();
        EngineTestSupport.dropSingletons(EngineTestSupport.SINGLETONS);
        for (String host : HOSTS)
            System.clearProperty("da.server." + host);
    }

    /** Polls for a while that the condition keeps holding (for outcomes that leave nothing to wait on). */
    public static boolean stays(BooleanSupplier condition, long millis) throws InterruptedException {
        return !await(() -> !condition.getAsBoolean(), millis);
    }

    /** Polls the condition (idling the main looper between polls) until it holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                return false;
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }
}
