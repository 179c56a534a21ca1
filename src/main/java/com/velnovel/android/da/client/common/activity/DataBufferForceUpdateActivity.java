/*
 * Shows the forced-update screen using the install URI and message stored in the database, then
 * listens for metadata sync results. When VersionCheck reports that the stored minimal forced
 * version no longer calls for an update, it restarts LauncherActivity as a fresh task. It returns
 * false from both the force-update and promotion hooks of the base activity. Pressing back resets
 * the metadata sync timestamp and finishes.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferMetadataEvent;
import com.velnovel.android.da.client.common.databuffer.ForceUpdateFragment;
import com.velnovel.android.da.client.common.utils.VersionCheck;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity used to show the forced update screen when the current app is
 * older than the minimal version required.
 */
public class DataBufferForceUpdateActivity extends BaseDataBufferActivity {
    private static final String TAG = DataBufferForceUpdateActivity.class.getSimpleName();

    private ForceUpdateFragment forceUpdateFragment;

    @Override
    protected final boolean isForceUpdateNeeded() {
        return false;
    }

    @Override
    protected final boolean shouldShowPromotion() {
        return false;
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final int getToolbarLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_layout_empty);

        // On a fresh instance the field is always null, so the fragment is built and added once
        // per creation.
        if (forceUpdateFragment == null) {
            // Both the install URI and the message default to an empty string when unset.
            forceUpdateFragment = ForceUpdateFragment.newInstance(ApiProvider.getInstance().getDatabaseManager().getString("app_install_uri", ""), ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_forced_update_message", ""));
            addFragment(forceUpdateFragment);
        }

        ApiProvider.getInstance().getDataBufferManager().markDone(null);
    }

    // Receives metadata sync callback. Returns to LauncherActivity once no forced update is required.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMetaDataSyncComplete(DataBufferMetadataEvent event) {
        // isNewerVersion is given the built-in version string and the stored minimal forced
        // version, defaulting to empty. Only a false result leaves this screen.
        if (!VersionCheck.isNewerVersion("2.8.1", ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_forced", ""))) {
            Intent intent = new Intent(this, LauncherActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the existing task, so the launcher becomes
            // its root and this screen is not left behind it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; the exit animation is set and finish is called
        // directly after the timestamp reset.
        overridePendingTransition(0, R.anim.slide_out_bottom);

        //Schedule a metadata sync if the user closes the update error screen.
        ApiProvider.getInstance().getDatabaseManager().setString("metadata_sync_timestamp", "0");
        finish();
    }

}
