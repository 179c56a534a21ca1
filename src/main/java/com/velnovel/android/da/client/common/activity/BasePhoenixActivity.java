/*
 * Base for screens tied to the engine service: it lazily creates one EngineServiceActivity helper
 * per activity and resumes and pauses it with the activity. It also handles the
 * usage-access-granted callback by showing a toast and, when a class name is given, reopening that
 * screen.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.dataBuffer.operations.DataBufferOperations;
import com.velnovel.android.da.client.common.service.ConnectionListener;
import com.velnovel.android.da.client.common.service.EngineServiceActivity;
import com.velnovel.android.da.common.utilities.Log;

public abstract class BasePhoenixActivity extends AppCompatActivity implements ConnectionListener {

    private EngineServiceActivity phoenixHelper;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPhoenixHelper().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPhoenixHelper().pause();
    }

    @Override
    public void onEngineConnected() {
    }

    @Override
    public final void onUsageAccessPermissionGranted(final String returnClass) {
        Toast.makeText(this, getString(R.string.UsagePermissionUsageAccessGranted), Toast.LENGTH_SHORT).show();
        // A null class name only shows the toast.
        if (returnClass != null) {
            try {
                // The name must be fully qualified; an unknown class is logged and nothing is
                // started.
                final Class<?> classDefinition = Class.forName(returnClass);
                final Intent intent = new Intent(this, classDefinition);
                // CLEAR_TOP finishes the activities above an existing instance of that class in
                // the task, bringing it to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (final ClassNotFoundException e) {
                Log.w("BasePhxActivity", String.format("Return class %s not found", returnClass));
            }
        }
    }

    protected static DataBufferOperations getDataBufferConfig() {
        return ApiProvider.getInstance().getDataBufferManager();
    }

    protected final EngineServiceActivity getPhoenixHelper() {
        // Created on first use with this activity and reused afterwards, so every lifecycle call
        // reaches the same helper.
        if (phoenixHelper == null) {
            phoenixHelper = new EngineServiceActivity(this);
        }
        return phoenixHelper;
    }
}
