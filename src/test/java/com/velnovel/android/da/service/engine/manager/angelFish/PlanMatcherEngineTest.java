package com.velnovel.android.da.service.engine.manager.angelFish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.EngineHost;
import com.velnovel.android.da.service.DefaultPlanConfigProvider;
import com.velnovel.android.da.service.engine.DataEngine;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.enums.ManagerType;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.utils.DebugHelper;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import stubserver.PlanMatcherServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class PlanMatcherEngineTest
{
    private static final long DAY = 24 * 3600000L;

    private PlanMatcherServer server;
    private ServiceController<DataAssistantService> service;
    private PersistentStoreManager store;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception
    {
        server = PlanMatcherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A Canadian SIM whose number has a British Columbia area code.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("302720");
        shadowOf(telephony).setSimCountryIso("ca");
        shadowOf(telephony).setNetworkOperator("302720");
        shadowOf(telephony).setNetworkCountryIso("ca");
        shadowOf(telephony).setSubscriberId("302720000000001");
        shadowOf(telephony).setLine1Number("+16045550100");
        // The user has accepted the terms, so usage is recorded.
        app.getSharedPreferences("firststart", 0).edit().putInt("eula.accepted", 2).commit();
        service = EngineTestSupport.startService();
        System.setProperty("da.server.angelfish.vendor.example", server.baseUrl());
        store = PersistentStoreManager.getInstance();
        // The last check for new plans was more than a day ago.
        store.updatePersistentContext("last_check_for_new_available_plans_time", String.valueOf(System.currentTimeMillis() - 2 * DAY));
    }

    @After
    public void tearDown()
    {
        service.destroy();
        server.stop();
    }

    /** The broadcast reaches the engine; waits until the plan matcher has handled the replies. */
    private void sendUntil(Intent broadcast, BooleanSupplier done) throws Exception
    {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        EngineTestSupport.idle((AngelFishManager) DataEngine.getInstance().getManager(ManagerType.AngelFishManager));
    }

    private List<String> storedPlans()
    {
        List<String> plans = new ArrayList<String>();
        for (AvailablePlan plan : store.fetchAllAvailablePlans())
            if (!plan.getIsMyPlan())
                plans.add(plan.getPlanId() + " " + plan.getId() + " " + plan.getCarrierName() + " " + plan.getTimeStamp());
        Collections.sort(plans);
        return plans;
    }

    @Test
    public void regionsPlanIdsAndDetailsAreFetchedAndStoredAndAnUnchangedListIsNotFetchedAgain() throws Exception
    {
        sendUntil(new Intent(Intent.ACTION_SCREEN_ON), () -> storedPlans().size() == 5);

        assertEquals("BC British Columbia, ON Ontario", regions());
        assertEquals("BC", store.fetchPersistentContextAsString("region_request_default_region", null));
        PlanMatcherServer.Request plans = server.requests("/api/v1/plans/").get(0);
        assertEquals("{country_iso=ca, region=BC}", plans.params.toString());
        assertNull(plans.header("If-Modified-Since"));
        assertEquals("hw-lite-1gb,hw-unlimited,nw-basic-2gb,nw-family-20gb,nw-plus-10gb",
                server.requests("/api/v1/plans/details/").get(0).params.get("plan_ids"));
        List<String> stored = storedPlans();
        String lastModified = server.lastModifiedHeader();
        assertEquals(5, stored.size());
        for (String plan : stored)
            assertTrue(plan, plan.matches("(hw-\\S+ \\d+ Harbour Wireless|nw-\\S+ \\d+ Northwind Mobile) " + lastModified));

        // The plan matcher is made to check again (debug command 10): the list has not changed since its Last-Modified.
        sendUntil(new Intent("com.velnovel.android.da.DEBUG_COMMANDS").putExtra("secure_code", DebugHelper.DEBUG_SECURE_CODE)
                .putExtra("debug_cmd_id", 10), () -> server.requests("/api/v1/plans/").size() == 2);

        PlanMatcherServer.Request again = server.requests("/api/v1/plans/").get(1);
        assertEquals(lastModified, again.header("If-Modified-Since"));
        assertEquals(304, again.status);
        assertEquals(1, server.requests("/api/v1/plans/details/").size());
        assertEquals(stored, storedPlans());
    }

    @Test
    public void aPlanWhoseDetailsAreNotAPlanIsSkippedAndTheOthersAreStored() throws Exception
    {
        // The server's details for the family plan are a word instead of a plan.
        JsonObject catalogue = new JsonParser().parse(new InputStreamReader(
                PlanMatcherServer.class.getResourceAsStream("/plan-catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement plan : catalogue.getAsJsonArray("countries").get(0).getAsJsonObject().getAsJsonArray("plans"))
            if (plan.getAsJsonObject().get("id").getAsString().equals("nw-family-20gb"))
                plan.getAsJsonObject().add("plan", new JsonPrimitive("unavailable"));
        File file = folder.newFile("plan-catalogue.json");
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = PlanMatcherServer.start(file.toPath());
        System.setProperty("da.server.angelfish.vendor.example", server.baseUrl());

        sendUntil(new Intent(Intent.ACTION_SCREEN_ON), () -> storedPlans().size() == 4);

        assertEquals("[hw-lite-1gb, hw-unlimited, nw-basic-2gb, nw-plus-10gb]", storedPlans().stream()
                .map(plan -> plan.substring(0, plan.indexOf(' '))).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void withAMonthOfUsageThePlansArePricedAndTheCheapestForThatUsageComesFirst() throws Exception
    {
        storeAMonthOfBrowsing(service.get());

        sendUntil(new Intent(Intent.ACTION_SCREEN_ON), () -> store.fetchPersistentContextAsLong("last_plan_prices_update_time", 0) > 0);

        List<AvailablePlan> plans = store.fetchAllValidAvailablePlans();
        plans.sort((a, b) -> a.getOrder() - b.getOrder());
        List<String> ranked = new ArrayList<String>();
        for (AvailablePlan plan : plans)
            ranked.add(plan.getIsMyPlan() ? "my plan" : plan.getPlanId());
        // "My plan" has no cost set yet; the cheapest server plan follows it.
        assertEquals("[my plan, nw-plus-10gb, nw-family-20gb, nw-basic-2gb, hw-unlimited, hw-lite-1gb]", ranked.toString());
        assertEquals(55f, plans.get(1).getCost(), 0.01f);
        assertEquals(60f, plans.get(2).getCost(), 0.01f); // the two-line plan's fee per line
        assertTrue(plans.get(3).getCost() > 35f); // the 2 GiB plan's fee and its overage
    }

    @Test
    public void aPriceUpdateBeforeThereIsUsageToPriceEndsAndPricesReportReady() throws Exception
    {
        ISyncService sync = ISyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_synchronous")));
        // Debug command 18 runs a price update now; a new install has no usage to price yet.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.velnovel.android.da.DEBUG_COMMANDS")
                .putExtra("secure_code", DebugHelper.DEBUG_SECURE_CODE).putExtra("debug_cmd_id", 18));
        ShadowLooper.idleMainLooper();

        assertTrue(sync.fetchIsPlanPriceUpdateReady());
    }

    private String regions()
    {
        List<String> regions = new ArrayList<String>();
        for (AvailableRegion region : store.fetchAllAvailableRegions())
            regions.add(region.getRegionCode() + " " + region.getName());
        return String.join(", ", regions);
    }

    /** 150 MiB of home-network data a day for the last thirty days (about 4.5 GiB a month), as the collector stores it. */
    public static void storeAMonthOfBrowsing(DataAssistantService service)
    {
        AppVersion browser = EngineHost.appVersion(10100, "com.example.browser");
        NetworkContextMonitor network = (NetworkContextMonitor) DataEngine.getInstance().getMonitor(MonitorType.NetworkContextMonitor);
        long today = System.currentTimeMillis() / DAY * DAY;
        for (int day = 1; day <= 30; day++)
        {
            Usage usage = new Usage();
            usage.setUsageCategory(UsageCategoryEnum.Data);
            usage.setUsageTimestamp(new Date(today - day * DAY + DAY / 2));
            usage.setPlanConfig(new DefaultPlanConfigProvider(service).getPlanConfigsForMode(PlanModeTypeEnum.Mobile).get(0));
            usage.setMobileNetwork(network.mobileSubscriber.getHomeNetwork());
            usage.setAppVersion(browser);
            usage.addIngressUsage(150L << 20);
            assertTrue(PersistentStoreManager.getInstance().createUsage(usage));
        }
    }
}
