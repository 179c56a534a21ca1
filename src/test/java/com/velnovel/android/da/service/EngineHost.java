package com.velnovel.android.da.service;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.TetheringConfigurationParcel;
import android.net.TetheringManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.App;
import com.velnovel.android.da.common.sdk.entities.AppMarketTypeEnum;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.service.engine.EngineComponent;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.common.utils.ZeroRatedHelper;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The real DataAssistantService, bound the way the application binds it, with its engine reset afterwards. */
public final class EngineHost {
    private static final String[] HOSTS = {"reports.example", "version-service.example",
            "wifi-test.vendor.example", "angelfish.vendor.example", "narwhal.vendor.example"};

    public final ServiceController<DataAssistantService> controller;
    public final DataAssistantService service;
    public final ISyncService sync;
    public final IAsyncService async;
    private final Map<String, String> servers = new HashMap<String, String>();

    public EngineHost() throws Exception {
        // No server answers here: every engine server is pointed at a closed local port.
        for (String host : HOSTS) servers.put(host, System.setProperty("da.server." + host, "http://127.0.0.1:9/"));
        // Robolectric's TetheringManager waits 60 s for a tethering service that never starts.
        Object tethering = RuntimeEnvironment.getApplication().getSystemService(TetheringManager.class);
        TetheringConfigurationParcel config = new TetheringConfigurationParcel();
        config.tetherableUsbRegexs = config.tetherableWifiRegexs = config.tetherableBluetoothRegexs = new String[0];
        ReflectionHelpers.setField(tethering, "mTetheringConfiguration", config);
        ((ConditionVariable) ReflectionHelpers.getField(ReflectionHelpers.getField(tethering, "mCallback"), "mWaitForCallback")).open();

        controller = Robolectric.buildService(DataAssistantService.class).create();
        service = controller.get();
        // The store announces itself ready from a background task, which posts the start-up to the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!com.velnovel.android.da.service.engine.DataEngine.getInstance().getIsAllComponentsStarted()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        sync = ISyncService.Stub.asInterface(bind(ISyncService.class.getName(), "android.intent.category.mdm_synchronous"));
        async = IAsyncService.Stub.asInterface(bind(IAsyncService.class.getName(), "android.intent.category.mdm_asynchronous"));
        // The engine's components start once the store's ready task has run, as a client waits for them.
        await(sync::checkDatabaseConnection);
    }

    /** The binder the service hands out for the application's intent, behind a remote binder so calls cross a Parcel. */
    private IBinder bind(String action, String category) {
        return remote(service.onBind(new Intent(action).setPackage(service.getPackageName()).addCategory(category)));
    }

    /** A recording callback, and {@link #remote} of it to hand to the service so its answers cross a Parcel too. */
    public static ICallback.Stub callback() {
        return mock(ICallback.Stub.class, withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
    }

    public static ICallback remote(ICallback.Stub callback) {
        return ICallback.Stub.asInterface(remote(callback.asBinder()));
    }

    private static IBinder remote(final IBinder binder) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    /** An installed app as the engine stores it. */
    public static AppVersion appVersion(int uid, String packageName) {
        App app = new App();
        app.setUid(uid);
        app.setPackageName(packageName);
        AppVersion version = new AppVersion();
        version.setApp(app);
        version.setVersionString("1.0");
        version.setMarketType(AppMarketTypeEnum.Unknown);
        assertTrue(PersistentStoreManager.getInstance().createAppVersion(version));
        return version;
    }

    /** A data usage row as the data usage collector writes it: its flag says whether the app is zero-rated. */
    public static void recordUsage(PlanConfig plan, AppVersion version, long bytes, Date time) {
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        Usage usage = new Usage();
        usage.addIngressUsage(bytes);
        usage.addEgressUsage(0);
        usage.setUsageCategory(UsageCategoryEnum.Data);
        usage.setUsageTimestamp(time);
        usage.setPlanConfig(plan);
        usage.setAppVersion(version);
        usage.setFlags(ZeroRatedHelper.getIsAppZeroRated(store, plan, version.getApp()) ? 8L : 0L);
        assertTrue(store.createUsage(usage));
        // The store adds the row to its cached totals from a serial background task; a total
        // cached before that task runs would count the row twice, so it lands first.
        try {
            finishSerialTasks();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the AsyncTasks queued so far on the serial executor have run. */
    private static void finishSerialTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(20, TimeUnit.SECONDS);
    }

    /**
     * Lets the store's change notices (AsyncTasks on the serial executor) reach the engine
     * components, and the components' threads finish what is queued, in the order given.
     */
    public static void idle(EngineComponent... components) throws Exception {
        for (int round = 0; round < 2; round++) {
            finishSerialTasks();
            for (EngineComponent component : components) shadowOf(component.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public void stop() throws Exception {
        controller.destroy();
        for (Map.Entry<String, String> server : servers.entrySet()) {
            if (server.getValue() == null) System.clearProperty("da.server." + server.getKey());
            else System.setProperty("da.server." + server.getKey(), server.getValue());
        }
        ZeroRatedHelper.clearCaches();
        // The engine's parts are static singletons; the next test gets new ones.
        EngineTestSupport.dropSingletons(EngineTestSupport.SINGLETONS);
    }
}
