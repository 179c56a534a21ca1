package com.velnovel.android.da.client.common.dataBuffer;

import static com.velnovel.android.da.client.common.dataBuffer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.ClientRun;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.DataBufferCheckInActivity;
import com.velnovel.android.da.client.common.activity.DataBufferEnterReferralActivity;
import com.velnovel.android.da.client.common.activity.DataBufferGateActivity;
import com.velnovel.android.da.client.common.activity.DataBufferShareReferralActivity;
import com.velnovel.android.da.client.common.activity.DataBufferStoreActivity;
import com.velnovel.android.da.client.common.activity.DataBufferUngateConfirmationActivity;
import com.velnovel.android.da.client.common.activity.PhoneNumberVerificationActivity;
import com.velnovel.android.da.client.common.activity.SurveyActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RewardsServer;
import stubserver.SurveyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class RewardsJobsTest
{
    private RewardsServer server;
    private SurveyServer surveys;
    private ClientRun run;

    @Before
    public void startClient() throws Exception
    {
        server = ClientRun.rewards();
        surveys = ClientRun.surveys();
        run = new ClientRun();
    }

    @After
    public void closeClient()
    {
        run.close();
    }

    @Test
    public void verifyPhone()
    {
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();
        click(gate, R.id.step_phone);
        final Activity phone = run.follow(gate, PhoneNumberVerificationActivity.class).get();
        ClientRun.waitUntil(() -> captchaShown(phone));

        type(phone, R.id.edit_phone_number, "1380013800");
        click(phone, R.id.button_submit);
        assertEquals(phone.getString(R.string.DataBuffer_PhoneVerification_Error_PhoneNumberLengthInvalid), text(phone, R.id.text_status));

        type(phone, R.id.edit_phone_number, "13800138000");
        click(phone, R.id.carrier_mobile_wrapper);
        type(phone, R.id.captcha_answer, server.lastCaptchaAnswer());
        click(phone, R.id.button_submit);
        ClientRun.waitUntil(() -> text(phone, R.id.text_status).equals(phone.getString(R.string.DataBuffer_PhoneVerification_EnterCode)));
        assertEquals(phone.getString(R.string.DataBuffer_PhoneVerification_PhoneNumber, "13800138000"), text(phone, R.id.verify_number_text));

        String code = server.sentCode("13800138000");
        type(phone, R.id.edit_verification_code, code.equals("123456") ? "654321" : "123456");
        click(phone, R.id.button_submit);
        ClientRun.waitUntil(() -> text(phone, R.id.text_status).equals(phone.getString(R.string.DataBuffer_PhoneVerification_1012)));
        assertEquals("", server.account(run.guid()).phone);

        type(phone, R.id.edit_verification_code, code);
        click(phone, R.id.button_submit);
        ClientRun.waitUntil(phone::isFinishing);
        assertEquals("13800138000", server.account(run.guid()).phone);
        assertEquals(103, server.account(run.guid()).carrier);
        assertTrue(ApiProvider.getInstance().getDatabaseManager().containsKey("registered_phone_number_verified"));
        assertNotEquals(null, server.account(run.guid()).referralCode);
    }

    @Test
    public void gateOpensOnceRegisteredAndSurveyed() throws Exception
    {
        String guid = run.sync.fetchPreference("guid", "");
        server.register(guid, "13900139000", 103);
        server.grant(guid, 120);
        run.sync.updatePreference("data_buffer_phone_number", "13900139000");
        run.sync.updatePreference("data_buffer_phone_number_verified", "true");
        run.sync.updatePreference("data_buffer_carrier", String.valueOf(CarrierEnum.ChinaMobile.ordinal()));
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();

        click(gate, R.id.step_registration);
        final Activity survey = run.follow(gate, SurveyActivity.class).get();
        ClientRun.waitUntil(() -> survey.findViewById(android.R.id.list) != null);
        shadowOf((ListView) survey.findViewById(android.R.id.list)).performItemClick(2);
        ClientRun.waitUntil(() -> survey.findViewById(R.id.close_survey) != null);
        click(survey, R.id.close_survey);
        ClientRun.waitUntil(survey::isFinishing);
        assertEquals(Arrays.asList("I'd rather not say"), surveys.submissions().get(surveys.submissions().size() - 1).answers.get(101));

        Activity confirm = run.follow(run.back(), DataBufferUngateConfirmationActivity.class).get();
        click(confirm, R.id.confirm_button);
        final Activity shown = run.back();
        assertSame(home, shown);
        ClientRun.waitUntil(() -> text(shown, R.id.data_buffer_balance).equals("120"));
        assertEquals(GateStateEnum.Available, ApiProvider.getInstance().getDataBufferManager().getGateState());
    }

    @Test
    public void checkInAndCollect() throws Exception
    {
        Activity home = openHome(run, server, "13700137000");
        click(home, R.id.check_in);
        final Activity checkIn = run.follow(home, DataBufferCheckInActivity.class).get();
        ClientRun.waitUntil(() -> checkIn.findViewById(R.id.checkin_button).getVisibility() == View.VISIBLE && collectButton(checkIn, 1) != null);
        assertEquals("0", text(checkIn, R.id.checkin_days));

        click(checkIn, R.id.checkin_button);
        ClientRun.waitUntil(() -> text(checkIn, R.id.checkin_days).equals("1"));
        assertEquals(View.GONE, checkIn.findViewById(R.id.checkin_button).getVisibility());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.checkin_another_time_button).getVisibility());
        assertTrue(ApiProvider.getInstance().getDataBufferManager().getCount() > 0);
        assertEquals(checkIn.getString(R.string.DataBuffer_CheckIn_Success), ShadowToast.getTextOfLatestToast());

        ClientRun.waitUntil(() -> collectButton(checkIn, 1).isEnabled());
        collectButton(checkIn, 1).performClick();
        ClientRun.waitUntil(() -> text(checkIn, R.id.data_buffer_balance).equals("10"));
        RewardsServer.Account account = server.account(run.guid());
        assertEquals(10, account.balance);

        ClientRun.waitUntil(() -> collectButton(checkIn, 2).isEnabled());
        collectButton(checkIn, 2).performClick();
        ClientRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.redeem_reward_button).isEnabled());
        final int chest = pendingOf(account, "checkin_milestone");
        ShadowDialog.getLatestDialog().findViewById(R.id.redeem_reward_button).performClick();
        ClientRun.waitUntil(() -> text(checkIn, R.id.data_buffer_balance).equals(String.valueOf(10 + chest)));
        assertEquals(10 + chest, account.balance);
        assertTrue(chest >= 20 && chest <= 40);
    }

    @Test
    public void streakAdvancesAndItsChestIsCollected() throws Exception
    {
        server.setStreak(run.sync.fetchPreference("guid", ""), 6);
        final Activity home = openHome(run, server, "13600136000");
        ClientRun.waitUntil(() -> server.account(run.guid()).streakComplete && home.findViewById(R.id.treasure_chest).isShown()
                && home.findViewById(R.id.treasure_chest).isSelected());
        assertEquals(7, server.account(run.guid()).streak);
        assertEquals(20, pendingOf(server.account(run.guid()), "daily_streak"));

        click(home, R.id.treasure_chest);
        ClientRun.waitUntil(() -> text(home, R.id.data_buffer_balance).equals("100"));
        assertEquals(100, server.account(run.guid()).balance);
        assertEquals(0, server.account(run.guid()).streak);
        assertEquals(0, ApiProvider.getInstance().getDatabaseManager().getInt("daily_streak", -1));
    }

    @Test
    public void redeemStoreItem() throws Exception
    {
        String guid = run.sync.fetchPreference("guid", "");
        server.grant(guid, 250);
        Activity home = openHome(run, server, "13500135000");
        click(home, R.id.store);
        final Activity store = run.follow(home, DataBufferStoreActivity.class).get();
        ClientRun.waitUntil(() -> text(store, R.id.data_buffer_balance).equals("250") && ((RecyclerView) store.findViewById(R.id.store_list)).getChildCount() > 1);
        tapStoreItem(store, "10MB");
        ShadowDialog.getLatestDialog().findViewById(R.id.redeem).performClick();
        ClientRun.waitUntil(store::isFinishing);
        assertEquals(150, server.account(guid).balance);
        assertEquals(Arrays.asList(1), server.account(guid).orders);
        final Activity after = run.follow(store, DataBufferActivity.class).get();
        ClientRun.waitUntil(() -> text(after, R.id.data_buffer_balance).equals("150"));

        server.grant(guid, -100);
        click(after, R.id.store);
        final Activity again = run.follow(after, DataBufferStoreActivity.class).get();
        ClientRun.waitUntil(() -> ((RecyclerView) again.findViewById(R.id.store_list)).getChildCount() > 1);
        assertEquals("150", text(again, R.id.data_buffer_balance));
        tapStoreItem(again, "10MB");
        ShadowDialog.getLatestDialog().findViewById(R.id.redeem).performClick();
        ClientRun.waitUntil(() -> again.getString(R.string.DataBuffer_Store_Redeem_Insufficient_Points).equals(ShadowToast.getTextOfLatestToast()));
        ClientRun.waitUntil(() -> text(again, R.id.data_buffer_balance).equals("50"));
        assertEquals(50, server.account(guid).balance);
        assertEquals(Arrays.asList(1), server.account(guid).orders);
    }

    @Test
    public void enterFriendsCodeAndShareOwn() throws Exception
    {
        String guid = run.sync.fetchPreference("guid", "");
        String friendsCode = server.register("friend-of-" + guid, "13300133000", 101).referralCode;
        server.account(guid).completedSurveys.add(23);
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();
        final Activity phone = verifyOnScreen(run, server, gate, "13200132000", R.id.carrier_unicom_wrapper);
        ClientRun.waitUntil(phone::isFinishing);

        Activity confirm = run.follow(run.back(), DataBufferUngateConfirmationActivity.class).get();
        click(confirm, R.id.referral_button);
        Intent request = run.nextStarted(confirm);
        final Activity enter = run.open(DataBufferEnterReferralActivity.class, request).get();
        type(enter, R.id.referral_code, friendsCode);
        click(enter, R.id.button_submit);
        ClientRun.waitUntil(enter::isFinishing);
        assertEquals(friendsCode, server.account(guid).referredBy);
        assertEquals(1, server.account("friend-of-" + guid).referrals);
        assertEquals(30, pendingOf(server.account("friend-of-" + guid), "referral"));
        shadowOf(run.back()).receiveResult(request, Activity.RESULT_OK, null);

        final Activity after = run.follow(confirm, DataBufferActivity.class).get();
        ClientRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.collect_referral_reward).performClick();
        ClientRun.waitUntil(() -> text(after, R.id.data_buffer_balance).equals("30"));
        assertEquals(30, server.account(guid).balance);

        click(after, R.id.referral);
        final Activity share = run.follow(after, DataBufferShareReferralActivity.class).get();
        String myCode = server.account(guid).referralCode;
        assertEquals(myCode, text(share, R.id.referral_code));
        click(share, R.id.button_invite);
        Intent invite = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(myCode));
    }
}
