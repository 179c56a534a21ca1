/*
 * Splash screen that decides where the app goes next. When the engine connects, it reads the
 * terms-of-use preference. The first time no guid is stored locally, it copies the engine's
 * registration values into the local CombinedStore. It then routes: missing terms acceptance, or a
 * version upgrade without the latest terms, starts a five-second onboarding timeout that opens
 * WelcomeActivity. Otherwise it starts SummaryActivity or DataBufferActivity as a fresh task. Any
 * DataBufferMetadataEvent received while the screen is resumed also opens WelcomeActivity. App
 * opens are counted in shared preferences, and the activity finishes itself on pause.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.leanplum.Leanplum;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferMetadataEvent;
import com.velnovel.android.da.client.common.persistentStore.dao.CombinedStore;
import com.velnovel.android.da.client.common.persistentStore.entities.CompletedSurvey;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.VersionUtil;
import com.velnovel.android.nativeui.NativeUiBridge;
import com.xiaomi.mipush.sdk.a_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LauncherActivity extends BasePhoenixActivity {

    /**
     * Raw preference value from the engine. "0" or empty means the terms were never accepted; any
     * other value goes on to the VersionUtil checks.
     */
    private String termsOfUseAccepted;
    /**
     * Read in onCreate with 1 as the default and written back incremented in onDestroy, so a first
     * launch stores 2.
     */
    private int appOpenCount;

    protected SharedPreferences.Editor editor;
    protected SharedPreferences preferences;
    /**
     * Created only by startOnboardingTimeout. It stays null on the direct routing path, which is
     * why onDestroy and onMetadataEvent check it.
     */
    private Handler handler;

    @SuppressLint("ApplySharedPref")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
        preferences = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        appOpenCount = preferences.getInt("app.open.count", 1);
        if (preferences.getInt("ThemeIndex", -1) == -1) {
            // Stores theme index 0 when no value is present (read as -1); commit writes it
            // synchronously.
            editor.putInt("ThemeIndex", 0).commit();
        }
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !getIntent().hasExtra("usage_permission_popup")) {
            // finish when an existing task was brought to front without the usage permission extra
            finish();
        } else {
            setContentView(R.layout.splash_screen);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribed only while resumed, so onMetadataEvent can fire only between onResume and
        // onPause.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
        // Finishing on every pause means that leaving the splash screen by any route closes it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Counted at destroy and committed synchronously, so the next onCreate reads the new
        // value.
        appOpenCount++;
        editor.putInt("app.open.count", appOpenCount).commit();
        if (handler != null) {
            // Drops a pending timeout so it cannot open WelcomeActivity after this activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onEngineConnected() {
        super.onEngineConnected();
        termsOfUseAccepted = getPhoenixHelper().syncFetchPreference("terms_of_use_accepted", "0");
        CombinedStore dbm = ApiProvider.getInstance().getDatabaseManager();
        // Copy the engine's registration data into the local store once
        if (dbm.getString("guid", "").isEmpty()) {
            String guid = getPhoenixHelper().syncFetchPreference("guid", "");
            dbm.setString("guid", guid);
            ApiProvider.getInstance().getDataBufferManager().flush();
            Leanplum.setUserId(guid);
            dbm.setString("registered_phone_number", getPhoenixHelper().syncFetchPreference("data_buffer_phone_number", ""));
            dbm.setString("registered_phone_number_verified", getPhoenixHelper().syncFetchPreference("data_buffer_phone_number_verified", ""));
            dbm.setString("registered_carrier", getPhoenixHelper().syncFetchPreference("data_buffer_carrier", ""));
            // Falls back to Gated when the engine has no stored value.
            String gateLastSeen = getPhoenixHelper().syncFetchPreference("data_buffer_gate_last_seen", GateStateEnum.Gated.name());
            dbm.setString("gate_last_seen", gateLastSeen);
            // When the gate was last seen as Available, a completed survey with id 23 and the
            // current time is recorded.
            if (gateLastSeen.equals(GateStateEnum.Available.name())) {
                CompletedSurvey survey = new CompletedSurvey();
                survey.surveyId = 23;
                survey.timestamp = System.currentTimeMillis();
                dbm.insertSurvey(survey);
            }
        }
        a_2.a(this, ApiProvider.getInstance().getDatabaseManager().getString("guid", ""));
        routeNextScreen();
    }

    private void startOnboardingTimeout() {
        // The same tag is used in the timeout below to cancel the pending call.
        ApiProvider.getInstance().getDataBufferManager().markDone("onboarding_metadata_request_tag");
        handler = new Handler();
        // After 5000 ms the onboarding metadata call is cancelled and WelcomeActivity opens
        // anyway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LauncherActivity.getDataBufferConfig().cancelCall("onboarding_metadata_request_tag");
                handler.removeCallbacksAndMessages(null);
                openWelcome();
            }
        }, 5000L);
    }

    @SuppressLint("CommitPrefEdits")
    private synchronized void routeNextScreen() {
        boolean newVersionCheckNeeded = VersionUtil.isVersionUpgraded(termsOfUseAccepted);
        // Example: a value of "0" or an empty value starts the onboarding timeout; anything else
        // goes on to the version checks.
        if (StringUtil.isEmpty(termsOfUseAccepted) || termsOfUseAccepted.compareToIgnoreCase("0") == 0) {
            startOnboardingTimeout();
        } else {
            Intent intent;
            boolean dataBufferActivity = false;
            // An upgraded version whose stored acceptance does not cover the latest terms also
            // starts the onboarding timeout instead of routing onward.
            if (newVersionCheckNeeded && !VersionUtil.acceptedLatestTos(termsOfUseAccepted)) {
                startOnboardingTimeout();
                return;
            }
            // Order of precedence: a true usage permission extra goes first, then an alarm extra,
            // and otherwise DataBufferActivity.
            if (getIntent().hasExtra("usage_permission_popup") && getIntent().getBooleanExtra("usage_permission_popup", false)) {
                intent = new Intent(this, SummaryActivity.class);
                intent.putExtra("usage_permission_popup", true);
                // Starting a new, cleared task leaves no earlier activities behind the target
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (getIntent().hasExtra("alarm_intent")) {
                intent = new Intent(this, SummaryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(this, DataBufferActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dataBufferActivity = true;
            }

            startActivity(intent);
            finish();

            // DataBufferActivity opens without animation, while both Summary paths use the
            // enter_from_front animation.
            if (dataBufferActivity) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(R.anim.enter_from_front, R.anim.none);
            }
        }
    }

    private void openWelcome() {
        startActivity(new Intent(LauncherActivity.this, WelcomeActivity.class));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMetadataEvent(DataBufferMetadataEvent metadataEvent) {
        // Cancels any pending timeout so it cannot open WelcomeActivity a second time.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        openWelcome();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        NativeUiBridge.init(newBase, null, 0);
    }

}
