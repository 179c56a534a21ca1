package com.velnovel.android.da.client.common.dataBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.ClientRun;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.DataBufferGateActivity;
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

    private static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value)
    {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static void click(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        ClientRun.idle();
    }

    @Test
    public void verifyPhone()
    {
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();
        click(gate, R.id.step_phone);
        final Activity phone = run.follow(gate, PhoneNumberVerificationActivity.class).get();
        ClientRun.waitUntil(() -> server.lastCaptchaAnswer() != null
                && text(phone, R.id.text_status).equals(phone.getString(R.string.DataBuffer_PhoneVerification_EnterPhoneNumber)));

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
}
