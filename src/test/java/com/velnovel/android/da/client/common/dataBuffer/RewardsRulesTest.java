package com.velnovel.android.da.client.common.dataBuffer;

import static com.velnovel.android.da.client.common.dataBuffer.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.ClientRun;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.DataBufferCheckInActivity;
import com.velnovel.android.da.client.common.activity.DataBufferGateActivity;
import com.velnovel.android.da.client.common.activity.PhoneNumberVerificationActivity;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.service.engine.ShadowTetheringManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RewardsServer;

/** Rules and error paths the rewards jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataAssistantApplication.class, shadows = ShadowTetheringManager.class)
public class RewardsRulesTest
{
    private RewardsServer server;
    private ClientRun run;

    @Before
    public void startClient() throws Exception
    {
        server = ClientRun.rewards();
        run = new ClientRun();
    }

    @After
    public void closeClient()
    {
        run.close();
    }

    @Test
    public void numberTakenByAnotherDeviceSendsThisOneBackToTheGate() throws Exception
    {
        Activity home = openHome(run, server, "13100131000");
        click(home, R.id.check_in);
        final Activity checkIn = run.follow(home, DataBufferCheckInActivity.class).get();
        ClientRun.waitUntil(() -> checkIn.findViewById(R.id.checkin_button).isShown());

        server.register("another-device", "13100131000", 103);
        click(checkIn, R.id.checkin_button);
        ClientRun.waitUntil(checkIn::isFinishing);
        run.follow(checkIn, DataBufferGateActivity.class);
        assertEquals(checkIn.getString(R.string.DataBuffer_DeviceDisconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(GateStateEnum.Gated, ApiProvider.getInstance().getDataBufferManager().getGateState());
        assertEquals("", ApiProvider.getInstance().getDatabaseManager().getString("registered_phone_number", "?"));
        assertFalse(ApiProvider.getInstance().getDatabaseManager().containsKey("registered_phone_number_verified"));
        assertEquals(0, server.account(run.guid()).checkinCount);
    }

    @Test
    public void numberRegisteredElsewhereIsTakenOverWhenConfirmed() throws Exception
    {
        server.register("other-device", "13000130000", 102);
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();
        final Activity phone = verifyOnScreen(run, server, gate, "13000130000", R.id.carrier_telecom_wrapper);
        ClientRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(phone.getString(R.string.DataBuffer_PhoneVerification_1011), text(phone, R.id.text_status));
        assertEquals("", server.account(run.guid()).phone);

        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), phone.getString(R.string.DataBuffer_ForceRegistration_Force));
        ClientRun.waitUntil(phone::isFinishing);
        assertEquals("13000130000", server.account(run.guid()).phone);
        assertEquals(102, server.account(run.guid()).carrier);
        assertEquals("", server.account("other-device").phone);
    }

    @Test
    public void resendAfterTheTimerSendsANewCodeWithoutACaptcha() throws Exception
    {
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();
        final Activity phone = requestCode(run, server, gate, "13800138000", R.id.carrier_mobile_wrapper);
        final String first = server.sentCode("13800138000");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        server.advance(Duration.ofSeconds(61));
        click(phone, R.id.button_resend_sms);
        ClientRun.waitUntil(() -> !first.equals(server.sentCode("13800138000")));
        assertEquals(phone.getString(R.string.DataBuffer_PhoneVerification_EnterCode), text(phone, R.id.text_status));

        type(phone, R.id.edit_verification_code, server.sentCode("13800138000"));
        click(phone, R.id.button_submit);
        ClientRun.waitUntil(phone::isFinishing);
        assertEquals("13800138000", server.account(run.guid()).phone);
    }

    @Test
    public void aFirstCodeRequestWithAWrongCaptchaIsRefused() throws Exception
    {
        Activity home = run.open(DataBufferActivity.class, run.launch()).get();
        Activity gate = run.follow(home, DataBufferGateActivity.class).get();
        click(gate, R.id.step_phone);
        final Activity phone = run.follow(gate, PhoneNumberVerificationActivity.class).get();
        ClientRun.waitUntil(() -> captchaShown(phone));
        final String shown = server.lastCaptchaAnswer();
        type(phone, R.id.edit_phone_number, "13800138000");
        click(phone, R.id.carrier_mobile_wrapper);
        type(phone, R.id.captcha_answer, shown + "x");
        click(phone, R.id.button_submit);
        ClientRun.waitUntil(() -> !shown.equals(server.lastCaptchaAnswer())
                && text(phone, R.id.captcha_status).equals(phone.getString(R.string.DataBuffer_PhoneVerification_CaptchaIncorrect)));
        assertNull(server.sentCode("13800138000"));
        assertTrue(phone.findViewById(R.id.edit_phone_number).isShown());
    }

    /** Clicks the button showing the text somewhere under the view. */
    private static void clickButton(View view, String text)
    {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
        {
            view.performClick();
            ClientRun.idle();
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickButton(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
