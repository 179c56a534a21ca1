package com.velnovel.android.da.client.common.dataBuffer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ClientRun;
import com.velnovel.android.da.client.common.activity.DataBufferActivity;
import com.velnovel.android.da.client.common.activity.PhoneNumberVerificationActivity;
import com.velnovel.android.da.client.common.adapters.CheckInAdapter;
import com.velnovel.android.da.client.common.dataBuffer.entities.CarrierEnum;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;

import stubserver.RewardsServer;

/** What the rewards tests do on the screens and read from them. */
final class Screens
{
    private Screens()
    {
    }

    static int pendingOf(RewardsServer.Account account, String type)
    {
        int points = 0;
        for (com.google.gson.JsonObject p : account.pending.values())
            if (p.get("type").getAsString().equals(type))
                points += p.get("points").getAsInt();
        return points;
    }

    static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String value)
    {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    static void click(Activity screen, int id)
    {
        screen.findViewById(id).performClick();
        ClientRun.idle();
    }

    /** A returning user: the engine holds the verified number and the open gate, the launcher copies them. */
    static Activity openHome(ClientRun run, RewardsServer server, String phone) throws Exception
    {
        String guid = run.sync.fetchPreference("guid", "");
        server.register(guid, phone, 103);
        run.sync.updatePreference("data_buffer_phone_number", phone);
        run.sync.updatePreference("data_buffer_phone_number_verified", "true");
        run.sync.updatePreference("data_buffer_carrier", String.valueOf(CarrierEnum.ChinaMobile.ordinal()));
        run.sync.updatePreference("data_buffer_gate_last_seen", GateStateEnum.Available.name());
        return run.open(DataBufferActivity.class, run.launch()).get();
    }

    /** The phone screen asks for a number with the captcha image loaded. */
    static boolean captchaShown(Activity phone)
    {
        return phone.findViewById(R.id.edit_phone_number).isShown()
                && text(phone, R.id.captcha_status).equals(phone.getString(R.string.DataBuffer_PhoneVerification_CaptchaStatus))
                && ((ImageView) phone.findViewById(R.id.captcha_image)).getDrawable() != null;
    }

    /** The collect button of a milestone's row on the check-in screen. */
    static View collectButton(Activity checkIn, int milestoneId)
    {
        RecyclerView list = (RecyclerView) checkIn.findViewById(R.id.checkin_item_container);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            CheckInAdapter.CheckInItemHolder row = (CheckInAdapter.CheckInItemHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.item.checkinMilestoneId == milestoneId)
                return row.itemView.findViewById(R.id.button_collect);
        }
        return null;
    }

    /** Taps the store tile showing the title. */
    static void tapStoreItem(Activity store, String title)
    {
        RecyclerView list = (RecyclerView) store.findViewById(R.id.store_list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView data = (TextView) list.getChildAt(i).findViewById(R.id.data);
            if (data != null && data.getText().toString().equals(title))
            {
                list.getChildAt(i).findViewById(R.id.root).performClick();
                ClientRun.idle();
                return;
            }
        }
        throw new AssertionError("no store item " + title);
    }

    /** From the gate: number, carrier and captcha, then the code sent; returns the phone screen after the code's submit. */
    static Activity verifyOnScreen(ClientRun run, RewardsServer server, Activity gate, String number, int carrierId)
    {
        Activity phone = requestCode(run, server, gate, number, carrierId);
        type(phone, R.id.edit_verification_code, server.sentCode(number));
        click(phone, R.id.button_submit);
        return phone;
    }

    /** From the gate: number, carrier and captcha; returns the phone screen asking for the code sent. */
    static Activity requestCode(ClientRun run, RewardsServer server, Activity gate, String number, int carrierId)
    {
        click(gate, R.id.step_phone);
        final Activity phone = run.follow(gate, PhoneNumberVerificationActivity.class).get();
        ClientRun.waitUntil(() -> captchaShown(phone));
        type(phone, R.id.edit_phone_number, number);
        click(phone, carrierId);
        type(phone, R.id.captcha_answer, server.lastCaptchaAnswer());
        click(phone, R.id.button_submit);
        ClientRun.waitUntil(() -> server.sentCode(number) != null && phone.findViewById(R.id.edit_verification_code).isShown());
        return phone;
    }
}
