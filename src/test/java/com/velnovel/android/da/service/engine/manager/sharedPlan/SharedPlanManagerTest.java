package com.velnovel.android.da.service.engine.manager.sharedPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.EngineTestSupport;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.GroupServer;

/**
 * The shared-plan requests of the asynchronous binder against the stand-in group server. This
 * engine is one device; the second device is played by requests sent straight to the stand-in, as
 * another phone's app would send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class SharedPlanManagerTest
{
    /** Another phone's device and SIM ids, as the group server knows it. */
    public static final String OTHER_DEVICE = "0123456789abcdef0123456789abcdef";
    public static final String OTHER_SIM = "00000000000000000000000000000000000000ab";

    private GroupServer server;
    private ServiceController<DataAssistantService> service;
    private ISyncService sync;
    private IAsyncService async;
    private final BlockingQueue<SharedPlanResponse> responses = new LinkedBlockingQueue<SharedPlanResponse>();
    private final ICallback callback = mock(ICallback.class);

    @Before
    public void setUp() throws Exception
    {
        server = GroupServer.start(3600000L);
        System.setProperty(ServerConfig.overridePropertyPrefix + "narwhal.vendor.example", server.baseUrl());
        service = EngineTestSupport.startService();
        sync = ISyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_synchronous")));
        async = IAsyncService.Stub.asInterface(service.get().onBind(new Intent().addCategory("android.intent.category.mdm_asynchronous")));
        doAnswer(invocation -> responses.add(invocation.getArgument(0))).when(callback).onSharedPlanResponse(any(SharedPlanResponse.class));
    }

    @After
    public void tearDown()
    {
        service.destroy();
        server.stop();
    }

    @Test
    public void createdGroupComesBackWithItsPin() throws Exception
    {
        create("Alice", 2000000000L);

        SharedPlanGroup group = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup();
        assertEquals(group.getServerGroupId(), server.groupIdForPin(group.getGroupPin()));
        assertTrue(group.getAmGroupOwner());
        assertTrue(sync.getIsSharedPlanActive());
        assertEquals(Arrays.asList("Alice"), names(sync.fetchAllSharedPlanDevices()));
    }

    @Test
    public void secondDeviceJoinsWithThePinAndAWrongPinIsRefused() throws Exception
    {
        String pin = otherDeviceCreates().get("group_pin").getAsString();

        async.sendGroupFetchRequestWithPin("", "00000", callback);
        assertEquals(ServerResponseCodeEnum.NotFound, reply(SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin, false));
        assertNull(sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup().getServerGroupId());

        join(pin, "Bob");

        String groupId = server.groupIdForPin(pin);
        assertEquals(2, server.deviceQuotas(groupId).size());
        assertTrue(server.deviceQuotas(groupId).containsKey(sync.fetchSharedPlanDevice().getServerDeviceId()));
        assertEquals(Arrays.asList("Alice", "Bob"), names(sync.fetchAllSharedPlanDevices()));
        assertFalse(sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup().getAmGroupOwner());
    }

    @Test
    public void ownerAllocatesDataBetweenTheTwoDevices() throws Exception
    {
        String groupId = createAndLetOtherDeviceJoin();
        List<SharedPlanDevice> devices = sync.fetchAllSharedPlanDevices();
        Map<String, Long> quotas = new HashMap<String, Long>();
        for (SharedPlanDevice device : devices)
        {
            device.setQuota(device.getServerDeviceId().equals(OTHER_DEVICE + OTHER_SIM) ? 30 : 70);
            quotas.put(device.getServerDeviceId(), device.getQuota());
        }

        async.sendGroupUpdateRequest("", null, sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile), true, devices, callback);
        reply(SharedPlanRequestTypeEnum.SendGroupUpdateRequest, true);

        assertEquals(quotas, server.deviceQuotas(groupId));
        for (SharedPlanDevice device : sync.fetchAllSharedPlanDevices())
            assertEquals(quotas.get(device.getServerDeviceId()).longValue(), device.getQuota());
    }

    @Test
    public void ownerRemovesTheOtherDevice() throws Exception
    {
        String groupId = createAndLetOtherDeviceJoin();
        SharedPlanDevice other = null;
        for (SharedPlanDevice device : sync.fetchAllSharedPlanDevices())
            if (device.getServerDeviceId().equals(OTHER_DEVICE + OTHER_SIM))
                other = device;

        async.sendDeviceDeletionRequest("", other, callback);
        reply(SharedPlanRequestTypeEnum.SendDeviceDeletionRequest, true);

        assertEquals(Arrays.asList(sync.fetchSharedPlanDevice().getServerDeviceId()), new ArrayList<String>(server.deviceQuotas(groupId).keySet()));
        assertEquals(Arrays.asList("Alice"), names(sync.fetchAllSharedPlanDevices()));
    }

    @Test
    public void memberLeavesTheGroup() throws Exception
    {
        String pin = otherDeviceCreates().get("group_pin").getAsString();
        join(pin, "Bob");

        async.sendGroupLeaveRequest("", callback);
        reply(SharedPlanRequestTypeEnum.SendGroupLeaveRequest, true);

        assertEquals(Arrays.asList(OTHER_DEVICE + OTHER_SIM), new ArrayList<String>(server.deviceQuotas(server.groupIdForPin(pin)).keySet()));
        assertFalse(sync.getIsSharedPlanActive());
        assertTrue(sync.fetchAllSharedPlanDevices().isEmpty());
    }

    /** What the create form does: the limit is saved, the device named, then the group created. */
    private void create(String name, long limit) throws Exception
    {
        SharedPlanPlanConfig config = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        config.setUsageLimit(limit);
        assertTrue(sync.updateSharedPlanConfig(config));
        assertTrue(sync.updateSharedPlanDeviceAndUserDisplayName(name));
        async.sendGroupCreateRequest(name, callback);
        reply(SharedPlanRequestTypeEnum.SendGroupCreateRequest, true);
    }

    /** What the join form does: the group is looked up by PIN, the device named, then it joins. */
    private void join(String pin, String name) throws Exception
    {
        async.sendGroupFetchRequestWithPin("", pin, callback);
        reply(SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin, true);
        assertTrue(sync.updateSharedPlanDeviceAndUserDisplayName(name));
        async.sendCombinedJoinAndRegisterRequest(callback);
        reply(SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest, true);
    }

    /** This device creates the group, the other device joins it and this one syncs. */
    private String createAndLetOtherDeviceJoin() throws Exception
    {
        create("Alice", 2000000000L);
        SharedPlanGroup group = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup();
        JsonObject request = otherDevice("Bob");
        request.addProperty("group_id", group.getServerGroupId());
        request.addProperty("group_pin", group.getGroupPin());
        post(server, request);
        async.sendGroupSyncRequest("", callback);
        reply(SharedPlanRequestTypeEnum.SendGroupSyncRequest, true);
        assertEquals(Arrays.asList("Alice", "Bob"), names(sync.fetchAllSharedPlanDevices()));
        return group.getServerGroupId();
    }

    /** The other device creates a group with a 1 GB monthly limit; its owner is named Alice. */
    private JsonObject otherDeviceCreates() throws Exception
    {
        JsonObject request = otherDevice("Alice");
        request.addProperty("admin_password", OTHER_DEVICE);
        request.addProperty("plan_config", "{\"interface_type\":\"mobile\",\"usage_limit\":1000000000,\"interval_type\":\"monthly\",\"interval_count\":1,\"is_recurring\":true,\"start_date\":\"2024010100\"}");
        request.addProperty("use_relative_quotas", true);
        return post(server, request);
    }

    /** A group request from the other phone, whose user and device are both named name. */
    public static JsonObject otherDevice(String name)
    {
        JsonObject request = new JsonObject();
        request.addProperty("user_display_name", name);
        request.addProperty("device_display_name", name);
        request.addProperty("device_id", OTHER_DEVICE);
        request.addProperty("sim_id", OTHER_SIM);
        return request;
    }

    /** Posts the other phone's group request to the server; its answer must be 200. */
    public static JsonObject post(GroupServer server, JsonObject request) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "group").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream())
        {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; )
                body.write(b);
            return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        }
    }

    private ServerResponseCodeEnum reply(SharedPlanRequestTypeEnum type, boolean successful) throws InterruptedException
    {
        SharedPlanResponse response = responses.poll(10, TimeUnit.SECONDS);
        assertEquals(type, response.getRequestType());
        assertEquals(successful, response.getWasSuccessful());
        return response.getServerResponseCode();
    }

    private static List<String> names(List<SharedPlanDevice> devices)
    {
        List<String> names = new ArrayList<String>();
        for (SharedPlanDevice device : devices)
            names.add(device.getDisplayName());
        java.util.Collections.sort(names);
        return names;
    }
}
