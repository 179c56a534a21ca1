package com.velnovel.android.da.client.common.activity;

import static com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManagerTest.OTHER_DEVICE;
import static com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManagerTest.OTHER_SIM;
import static com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManagerTest.otherDevice;
import static com.velnovel.android.da.service.engine.manager.sharedPlan.SharedPlanManagerTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.AppHarness;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.common.sdk.IAsyncService;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanQuotaTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUsage;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.service.DataAssistantService;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;
import com.velnovel.android.da.service.engine.common.constants.ServerConfig;
import com.velnovel.android.da.service.engine.persistentStore.PersistentStoreManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GroupServer;

/**
 * The shared-plan screens as the app runs them from My Plans, against the engine and the stand-in
 * group server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class SharedPlanScreensTest
{

    private GroupServer server;
    private DataAssistantService service;
    private ISyncService sync;
    private IAsyncService async;

    @Before
    public void setUp() throws Exception
    {
        server = GroupServer.start(3600000L);
        System.setProperty(ServerConfig.overridePropertyPrefix + "narwhal.vendor.example", server.baseUrl());
        service = AppHarness.startEngine();
        // On Android unbinding does not disconnect: the screen opened next keeps using the binders.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        sync = ISyncService.Stub.asInterface(service.onBind(new Intent().addCategory("android.intent.category.mdm_synchronous")));
        async = IAsyncService.Stub.asInterface(service.onBind(new Intent().addCategory("android.intent.category.mdm_asynchronous")));
    }

    @After
    public void tearDown()
    {
        service.onDestroy();
        server.stop();
    }

    @Test
    public void sharingTheMobilePlanCreatesAGroupWhosePinShows() throws Exception
    {
        SetPlanActivity activity = createInTheWizard();
        TextView pin = (TextView) activity.findViewById(R.id.plan_pin).findViewById(R.id.text_pin);
        SharedPlanGroup group = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup();
        assertEquals(group.getGroupPin(), pin.getText().toString());
        assertEquals(group.getServerGroupId(), server.groupIdForPin(group.getGroupPin()));
    }

    @Test
    public void ownerRemovesTheOtherDeviceFromTheWizardsConnectedDevices() throws Exception
    {
        SetPlanActivity activity = createInTheWizard();
        SharedPlanGroup group = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup();
        otherDeviceJoins(group);
        // My Plans' sync: the engine fetches the group and reports that it changed.
        async.sendGenericSyncRequest(false);
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.devices_container);
        assertTrue(AppHarness.await(() -> rows.isShown() && rows.getChildCount() == 2));
        assertEquals("Alice", ((TextView) rows.findViewWithTag(sync.fetchSharedPlanDevice().getServerDeviceId())).getText().toString());
        assertEquals("Bob", ((TextView) rows.findViewWithTag(OTHER_DEVICE + OTHER_SIM)).getText().toString());

        rows.findViewWithTag(OTHER_DEVICE + OTHER_SIM).performClick();
        ShadowLooper.idleMainLooper();
        ((View) ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("showing.dialog"), "negativeButton")).performClick();

        assertTrue(AppHarness.await(() -> rows.getChildCount() == 1 && shows(activity.getWindow().getDecorView(), activity.getString(R.string.Device_Removed, "Bob"))));
        assertEquals(1, server.deviceQuotas(group.getServerGroupId()).size());
        assertEquals(1, sync.fetchAllSharedPlanDevices().size());
    }

    @Test
    public void ownerReopeningTheSharedPlanSeesBothDevices() throws Exception
    {
        SharedPlanGroup group = engineCreatesGroup();
        otherDeviceJoins(group);
        engine(SharedPlanRequestTypeEnum.SendGroupSyncRequest, callback -> async.sendGroupSyncRequest("", callback));
        // Saved, as the wizard's last step does: the card then reopens the owner's wizard.
        SharedPlanPlanConfig config = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        config.setIsConfigured(true);
        sync.updateSharedPlanConfig(config);
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        card(plans.get()).findViewById(R.id.root).performClick();

        SetPlanActivity activity = open(plans, SetPlanActivity.class);
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.devices_container) != null && activity.findViewById(R.id.devices_container).isShown()));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.devices_container);
        assertEquals(2, rows.getChildCount());
        assertEquals("Bob", ((TextView) rows.findViewWithTag(OTHER_DEVICE + OTHER_SIM)).getText().toString());
    }

    @Test
    public void leavingRightAfterTappingCreateDoesNotCrash() throws Exception
    {
        ActivityController<SetPlanActivity> setup = sharedPlanSetup();
        assertTrue(AppHarness.await(() -> setup.get().findViewById(R.id.create_shared_plan_button) != null));

        setup.get().findViewById(R.id.create_shared_plan_button).performClick();
        setup.pause().stop().destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Creates a shared plan in the wizard opened from My Plans, as Alice, until its PIN shows. */
    private SetPlanActivity createInTheWizard() throws Exception
    {
        SetPlanActivity activity = openSharedPlanSetup();
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.create_shared_plan_button) != null));
        activity.findViewById(R.id.create_shared_plan_button).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Sharing needs usage reporting: the opt-in is accepted.
        positive(activity, "showing.dialog");
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.btn_create_plan) != null));
        ((EditText) activity.findViewById(R.id.row_device_name).findViewById(R.id.edit_text)).setText("Alice");
        activity.findViewById(R.id.btn_create_plan).performClick();
        ShadowLooper.idleMainLooper();
        Dialog nameDialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("name")).getDialog();
        nameDialog.findViewById(R.id.right_button).performClick();

        TextView pin = (TextView) activity.findViewById(R.id.plan_pin).findViewById(R.id.text_pin);
        assertTrue(AppHarness.await(() -> pin.isShown() && pin.getText().length() > 0));
        return activity;
    }

    @Test
    public void joiningWithThePinAddsThisDeviceAndAWrongPinIsRefused() throws Exception
    {
        JsonObject group = otherDeviceCreatesGroup();
        SetPlanActivity activity = openSharedPlanSetup();
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.join_shared_plan_button) != null));
        activity.findViewById(R.id.join_shared_plan_button).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        positive(activity, "showing.dialog");
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.verify_pin_button) != null));
        EditText pinEntry = (EditText) activity.findViewById(R.id.row_enter_pin).findViewById(R.id.edit_text);
        View verify = activity.findViewById(R.id.verify_pin_button);

        pinEntry.setText("00000");
        assertTrue(verify.isEnabled());
        verify.performClick();
        assertTrue(AppHarness.await(() -> activity.getSupportFragmentManager().findFragmentByTag("showing.dialog") != null));
        assertTrue(shows(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showing.dialog")).getDialog().getWindow().getDecorView(),
                activity.getString(R.string.PlanConfigScreen_Shared_PIN_Error)));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showing.dialog")).dismiss();

        pinEntry.setText(group.get("group_pin").getAsString());
        verify.performClick();
        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.device_container).isShown()));
        assertEquals(group.get("group_pin").getAsString(), ((TextView) activity.findViewById(R.id.text_pin)).getText().toString());
        ((EditText) activity.findViewById(R.id.row_device_name).findViewById(R.id.edit_text)).setText("Bob");
        View join = activity.findViewById(R.id.device_container).findViewById(R.id.join_shared_plan_button);
        assertTrue(join.isEnabled());
        join.performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showing.dialog")).getDialog().findViewById(R.id.right_button).performClick();

        assertTrue(AppHarness.await(() -> activity.findViewById(R.id.all_done_container).isShown()));
        String groupId = group.get("group_id").getAsString();
        assertTrue(server.deviceQuotas(groupId).containsKey(sync.fetchSharedPlanDevice().getServerDeviceId()));
        assertEquals(2, server.deviceQuotas(groupId).size());
        assertEquals(2, sync.fetchAllSharedPlanDevices().size());
    }

    @Test
    public void ownerSplitsTheDataBetweenTheTwoDevicesFromTheSharedPlanCard() throws Exception
    {
        SharedPlanGroup group = engineCreatesGroup();
        otherDeviceJoins(group);
        engine(SharedPlanRequestTypeEnum.SendGroupSyncRequest, callback -> async.sendGroupSyncRequest("", callback));
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        View card = card(plans.get());
        assertEquals(plans.get().getString(R.string.MyPlans_Devices_Connected, plans.get().getResources().getQuantityString(R.plurals.Device_Quantity, 2)),
                ((TextView) card.findViewById(R.id.connected_devices)).getText().toString());
        assertEquals(group.getGroupPin(), ((TextView) card.findViewById(R.id.plan_pin)).getText().toString());

        card.findViewById(R.id.plan_options).performClick();
        menu(card, "additionalOptionsMenu").getMenu().performIdentifierAction(4, 0);
        DataAllocationActivity allocation = open(plans, DataAllocationActivity.class);
        assertTrue(AppHarness.await(() -> allocation.findViewById(R.id.devices_container) != null
                && ((ViewGroup) allocation.findViewById(R.id.devices_container)).getChildCount() == 2));
        ViewGroup rows = (ViewGroup) allocation.findViewById(R.id.devices_container);
        Map<String, Long> split = new HashMap<String, Long>();
        for (int i = 0; i < 2; i++)
        {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.device_name);
            long share = "Bob".equals(name.getText().toString()) ? 70 : 30;
            split.put("Bob".equals(name.getText().toString()) ? OTHER_DEVICE + OTHER_SIM : sync.fetchSharedPlanDevice().getServerDeviceId(), share);
            drag((SeekBar) rows.getChildAt(i).findViewById(R.id.device_allocation_seek_bar), (int) share);
        }
        assertTrue(shadowOf(allocation).getOptionsMenu().findItem(R.id.save_plan).isEnabled());
        shadowOf(allocation).clickMenuItem(R.id.save_plan);

        assertTrue(AppHarness.await(allocation::isFinishing));
        assertEquals(split, server.deviceQuotas(group.getServerGroupId()));
        assertEquals(SharedPlanQuotaTypeEnum.Relative, sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup().getQuotaType());
    }

    @Test
    public void theSharedPlanCardShowsTheUsageOfBothDevicesAddedUp() throws Exception
    {
        SharedPlanGroup group = engineCreatesGroup();
        otherDeviceJoins(group);
        engine(SharedPlanRequestTypeEnum.SendGroupSyncRequest, callback -> async.sendGroupSyncRequest("", callback));
        // The group's usage as the engine stores it: 100 MB on Alice's phone, 300 MB on Bob's.
        SharedPlanPlanConfig config = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        for (SharedPlanDevice device : sync.fetchAllSharedPlanDevices())
        {
            SharedPlanUsage usage = new SharedPlanUsage();
            usage.setSharedPlanPlanConfig(config);
            usage.setSharedPlanDevice(device);
            usage.setUsage((device.getServerDeviceId().equals(OTHER_DEVICE + OTHER_SIM) ? 300 : 100) << 20);
            usage.setTimestamp(new Date());
            assertTrue(PersistentStoreManager.getInstance().createSharedPlanUsage(usage));
        }
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();

        String total = BinaryUnitType.byteCountToString(plans.get(), 400L << 20) + " ";
        AppHarness.await(() -> used(plans.get()).startsWith(total));
        assertTrue(used(plans.get()), used(plans.get()).startsWith(total));
    }

    private static String used(PlanActivity plans)
    {
        try
        {
            return ((TextView) card(plans).findViewById(R.id.used_this_cycle)).getText().toString();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void memberLeavesTheGroupFromTheSharedPlanCard() throws Exception
    {
        JsonObject group = otherDeviceCreatesGroup();
        engineJoins(group.get("group_pin").getAsString());
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        View card = card(plans.get());
        assertEquals(plans.get().getString(R.string.SharePlan_Button_LeaveSharedPlan),
                ((TextView) card.findViewById(R.id.additional_options_text)).getText().toString());

        card.findViewById(R.id.plan_options).performClick();
        positive(plans.get(), "dialog");

        String groupId = group.get("group_id").getAsString();
        assertTrue(AppHarness.await(() -> server.deviceQuotas(groupId).size() == 1
                && ((RecyclerView) plans.get().findViewById(R.id.plan_list)).getAdapter().getItemCount() == 0));
        assertTrue(server.deviceQuotas(groupId).containsKey(OTHER_DEVICE + OTHER_SIM));
        assertFalse(sync.getIsSharedPlanActive());
    }

    @Test
    public void memberRemovedByTheOwnerIsToldWhenMyPlansSyncs() throws Exception
    {
        JsonObject group = otherDeviceCreatesGroup();
        engineJoins(group.get("group_pin").getAsString());
        String own = sync.fetchSharedPlanDevice().getServerDeviceId();
        HttpURLConnection removal = (HttpURLConnection) new URL(server.baseUrl() + "group?group_id=" + group.get("group_id").getAsString()
                + "&admin_password=" + OTHER_DEVICE + "&device_id=" + own.substring(0, 32) + "&sim_id=" + own.substring(32)).openConnection();
        removal.setRequestMethod("DELETE");
        assertEquals(200, removal.getResponseCode());

        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();

        assertTrue(AppHarness.await(() -> plans.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof BaseDialogFragment
                && ((BaseDialogFragment) plans.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialogType() == DialogType.SharedPlanNoLongerInGroupDialog));
        assertFalse(sync.getIsSharedPlanActive());
    }

    @Test
    public void ownerGetsANewPinWhenTheOldOneHasExpired() throws Exception
    {
        SharedPlanGroup group = engineCreatesGroup();
        server.expirePins();
        engine(SharedPlanRequestTypeEnum.SendGroupSyncRequest, callback -> async.sendGroupSyncRequest("", callback));
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        View card = card(plans.get());
        assertEquals(plans.get().getString(R.string.OnBoarding_Shared_PinExpired2), ((TextView) card.findViewById(R.id.pin)).getText().toString());

        card.findViewById(R.id.pin_container).performClick();

        assertTrue(AppHarness.await(() -> !group.getGroupPin().equals(storedPin())));
        String pin = storedPin();
        assertEquals(group.getServerGroupId(), server.groupIdForPin(pin));
        assertTrue(AppHarness.await(() -> pin.equals(shownPin(plans.get()))));
    }

    private String storedPin()
    {
        try
        {
            return sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup().getGroupPin();
        }
        catch (android.os.RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A finger moves the bar to the given position and lets go. */
    private static void drag(SeekBar bar, int progress)
    {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** This device creates a shared plan with a 2 GB limit through the engine, as the create screen does. */
    private SharedPlanGroup engineCreatesGroup() throws Exception
    {
        SharedPlanPlanConfig config = sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        config.setUsageLimit(2147483648L);
        sync.updateSharedPlanConfig(config);
        sync.updateSharedPlanDeviceAndUserDisplayName("Alice");
        engine(SharedPlanRequestTypeEnum.SendGroupCreateRequest, callback -> async.sendGroupCreateRequest("Alice", callback));
        return sync.fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getSharedPlanGroup();
    }

    /** This device joins the group with the PIN through the engine, as the join screen does. */
    private void engineJoins(String pin) throws Exception
    {
        engine(SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin, callback -> async.sendGroupFetchRequestWithPin("", pin, callback));
        sync.updateSharedPlanDeviceAndUserDisplayName("Bob");
        engine(SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest, callback -> async.sendCombinedJoinAndRegisterRequest(callback));
    }

    /** Sends a request through the asynchronous binder and waits for its successful answer. */
    private void engine(SharedPlanRequestTypeEnum type, RemoteCall call) throws Exception
    {
        BlockingQueue<SharedPlanResponse> responses = new LinkedBlockingQueue<SharedPlanResponse>();
        ICallback callback = mock(ICallback.class);
        doAnswer(invocation -> responses.add(invocation.getArgument(0))).when(callback).onSharedPlanResponse(any(SharedPlanResponse.class));
        call.send(callback);
        SharedPlanResponse response = responses.poll(10, TimeUnit.SECONDS);
        assertEquals(type, response.getRequestType());
        assertTrue(response.getWasSuccessful());
    }

    private interface RemoteCall
    {
        void send(ICallback callback) throws Exception;
    }

    private SetPlanActivity openSharedPlanSetup() throws Exception
    {
        return sharedPlanSetup().get();
    }

    /** My Plans with a configured mobile plan: its card's "select plan" opens the shared plan setup. */
    private ActivityController<SetPlanActivity> sharedPlanSetup() throws Exception
    {
        PlanConfig mobile = sync.fetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        mobile.setUsageLimit(2147483648L);
        mobile.setIsConfigured(true);
        sync.updatePlan(mobile);
        ActivityController<PlanActivity> plans = Robolectric.buildActivity(PlanActivity.class).setup();
        View card = card(plans.get());
        card.findViewById(R.id.edit_icon).performClick();
        menu(card, "overflowMenu").getMenu().performIdentifierAction(0, 0);
        return launch(plans, SetPlanActivity.class);
    }

    /** Another phone, Bob's, joins the group with its PIN. */
    private void otherDeviceJoins(SharedPlanGroup group) throws Exception
    {
        JsonObject request = otherDevice("Bob");
        request.addProperty("group_id", group.getServerGroupId());
        request.addProperty("group_pin", group.getGroupPin());
        post(server, request);
    }

    /** Another phone creates a group with a 1 GB monthly plan, owned by its user Alice. */
    private JsonObject otherDeviceCreatesGroup() throws Exception
    {
        JsonObject request = otherDevice("Alice");
        request.addProperty("admin_password", OTHER_DEVICE);
        request.addProperty("plan_config", "{\"interface_type\":\"mobile\",\"usage_limit\":1073741824,\"interval_type\":\"monthly\",\"interval_count\":1,\"is_recurring\":true,\"start_date\":\"2024010100\"}");
        request.addProperty("use_relative_quotas", true);
        return post(server, request);
    }

    private static boolean shows(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The first plan card of My Plans, once the plans are listed. */
    private static View card(PlanActivity plans) throws Exception
    {
        assertTrue(AppHarness.await(() -> plans.findViewById(R.id.plan_list) != null
                && ((RecyclerView) plans.findViewById(R.id.plan_list)).getChildCount() > 0));
        return ((RecyclerView) plans.findViewById(R.id.plan_list)).getChildAt(0);
    }

    /** The PIN the first card shows once the list has been laid out again. */
    private static String shownPin(PlanActivity plans)
    {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return ((TextView) ((RecyclerView) plans.findViewById(R.id.plan_list)).getChildAt(0).findViewById(R.id.plan_pin)).getText().toString();
    }

    private static PopupMenu menu(View card, String name)
    {
        RecyclerView list = (RecyclerView) card.getParent();
        return ReflectionHelpers.getField(list.getChildViewHolder(card), name);
    }

    private static void positive(android.support.v4.app.FragmentActivity activity, String tag)
    {
        ShadowLooper.idleMainLooper();
        View button = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag(tag), "rightButton");
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen My Plans started, opened while My Plans pauses, as Android does. */
    private static <T extends android.app.Activity> T open(ActivityController<PlanActivity> plans, Class<T> type)
    {
        return launch(plans, type).get();
    }

    private static <T extends android.app.Activity> ActivityController<T> launch(ActivityController<PlanActivity> plans, Class<T> type)
    {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(plans.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        plans.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }
}
