/*
 * Base for the data-buffer screens, built on BasePhoenixActivity and acting as the listener for
 * its own dialogs. onCreate refreshes the usage-access state, redirects when the gate state is
 * Unsupported, sets the content layout and toolbar, and toggles the plans widget from the remote
 * config. Each resume registers with EventBus, may open the force-update screen and may queue a
 * promotional update dialog; each pause unregisters. Dialogs pass through a FIFO queue so one
 * shows at a time, and the listener callbacks pop the head and show the next. On engine
 * connection, report times from the engine are compared with stored copies to record changes and
 * send analytics.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.dataBuffer.entities.GateStateEnum;
import com.velnovel.android.da.client.common.dataBuffer.event.DataBufferPhoneNumberDisconnectEvent;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DataBufferPromotionalUpdateDialog;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigManager;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.AppHelper;
import com.velnovel.android.da.client.common.utils.UsageAccessState;
import com.velnovel.android.da.client.common.utils.UsagePermissionUtils;
import com.velnovel.android.da.client.common.utils.VersionCheck;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.utilities.VersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseDataBufferActivity extends BasePhoenixActivity implements DialogListener {

    protected Toolbar toolbar;
    protected ViewGroup toolbarContainer;

    private TextView drawerIcon;
    private View drawerIconBadge;
    private ViewGroup drawerIconContainer;

    private OnApplyWindowInsetsListener api21InsetsListener;

    private TextView toolbarTitle;

    protected SharedPreferences.Editor preferencesEditor;
    protected SharedPreferences preferences;
    /**
     * FIFO of dialogs whose head is the one showing or waiting to show; entries leave only through
     * addDialogListener.
     */
    private List<BaseDialogFragment> dialogQueue = new ArrayList<BaseDialogFragment>();
    /**
     * True from a successful show until addDialogListener runs; while true, enqueueDialog only
     * appends.
     */
    boolean dialogShowing = false;
    /**
     * Set by resetCarrier and consumed once in onEngineConnected, which sends a check-in and
     * clears it.
     */
    private boolean usageAccessUnreachable;

    private UsagePermissionUtils usageAccessChecker = new UsagePermissionUtils();

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Runs before redirectIfUnsupported, so the usage permission is synced even on a screen
        // that is about to be left.
        resetCarrier();
        // finish here does not end onCreate: the layout, toolbar and widget setup below still run.
        redirectIfUnsupported();
        DataAssistantApplication.ensureInitialized();
        preferencesEditor = getSharedPreferences("mdm_preferences", MODE_PRIVATE).edit();
        preferences = getSharedPreferences("mdm_preferences", MODE_PRIVATE);

        // Must come before setupToolbar, which looks up R.id.toolbar_container in this layout.
        this.setContentView(getContentLayoutId());
        preferences = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // apply writes the removal asynchronously.
        preferencesEditor.remove("last_activity").apply();

        setupToolbar();

        // the plans widget is disabled when the remote config type is 1
        final int packageState = RemoteConfigManager.getConfig().configType == 1 ?
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // DONT_KILL_APP keeps the app process alive while the widget component's state changes;
        // this runs on every creation of any subclass.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this.getBaseContext(),
                        "com.velnovel.android.da.client.common.widget.WidgetPlans"),
                packageState, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume too, since usage access may have been granted or revoked while
        // the screen was away.
        resetCarrier();
        // Register the subscriber (this)
        EventBus.getDefault().register(this);
        getPhoenixHelper().resume();

        // The force-update screen is started but this method carries on, so the promotion check
        // below still runs.
        if (isForceUpdateNeeded()) {
            openForceUpdate();
        }
        // A subclass returns false from shouldShowPromotion to skip this block.
        if (shouldShowPromotion()) {
            final String version = "2.8.1";
            final String minimalPromotionVersion = ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_promote", "");
            final String lastPromotedVersion = ApiProvider.getInstance().getDatabaseManager().getString("last_promoted_app_version", "");
            String.format(Locale.US, "showPromotionalDialog(current %s, minimal %s, last promoted %s)", version, minimalPromotionVersion, lastPromotedVersion);
            final boolean newerAppVersion1 = VersionUtil.isVersion1Newer(minimalPromotionVersion, version);
            // Two gates, both through VersionUtil.isVersion1Newer: the minimal promoted version
            // must pass against the current version and not equal "100.0.0", then it must pass
            // against the last promoted version unless that last value equals "100.0.0".
            if (newerAppVersion1 && !minimalPromotionVersion.equals("100.0.0")) {
                final boolean newerAppVersion = VersionUtil.isVersion1Newer(minimalPromotionVersion, lastPromotedVersion);
                if (newerAppVersion || lastPromotedVersion.equals("100.0.0")) {
                    final String updateMsg = ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_promote_update_message", "");
                    // Queued rather than shown directly, so it waits behind any dialog already
                    // showing.
                    enqueueDialog(DataBufferPromotionalUpdateDialog.newInstance(updateMsg));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPhoenixHelper().pause();

        // Always unregister when an object no longer should be on the bus.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();

        // Only the menu key's release is consumed, so no options menu opens from the hardware key;
        // everything else takes the default path.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setTheme(final int themeResId) {
        // The requested theme id is ignored; every subclass gets the light theme.
        super.setTheme(R.style.Theme_Mdm_Light);
    }

    @Override
    public void onEngineConnected() {
        super.onEngineConnected();

        // The flag comes from the last resetCarrier call; clearing it after the check-in stops
        // later connections from resending until resetCarrier sets it again.
        if (usageAccessUnreachable) {
            getPhoenixHelper().syncSendCheckInWithReason(CheckInReasonEnum.UsageAccessSettingUnreachable, true);
            usageAccessUnreachable = false;
        }

        // check for changes to reporting status - update the stored values and analytics based on changes.
        final String attemptCount = getPhoenixHelper().syncFetchPreference("last_report_attempt_time", "");
        // All four values are read synchronously from the engine, each with an empty default,
        // before any comparison.
        final String sendCount = getPhoenixHelper().syncFetchPreference("last_usage_report_time", "");
        final String heartbeatTime = getPhoenixHelper().syncFetchPreference("last_daily_heartbeat_time", "");
        final String customTime = getPhoenixHelper().syncFetchPreference("last_usage_report_end_time", "");

        // Each of the four blocks keeps one rule: when the engine value differs from the stored
        // copy, the copy is overwritten and one analytics event is tracked, and equal values do
        // nothing. Example: a stored empty value and a non-empty engine value log once, and a
        // later connection with the same value logs nothing.
        final String storedAttemptTime = ApiProvider.getInstance().getDatabaseManager().getString("last_report_attempt_time", "");
        if (!storedAttemptTime.equals(attemptCount)) {
            ApiProvider.getInstance().getDatabaseManager().setString("last_report_attempt_time", attemptCount);
            AnalyticsHelper.trackEvent(this, AnalyticsEvent.SDK_report_last_attempt_time);
        }

        final String storedSendTime = ApiProvider.getInstance().getDatabaseManager().getString("last_usage_report_time", "");
        if (!storedSendTime.equals(sendCount)) {
            ApiProvider.getInstance().getDatabaseManager().setString("last_usage_report_time", sendCount);
            AnalyticsHelper.trackEvent(this, AnalyticsEvent.SDK_report_last_send_time);
        }

        final String storedHeartbeatTime = ApiProvider.getInstance().getDatabaseManager().getString("last_daily_heartbeat_time", "");
        if (!storedHeartbeatTime.equals(heartbeatTime)) {
            ApiProvider.getInstance().getDatabaseManager().setString("last_daily_heartbeat_time", heartbeatTime);
            AnalyticsHelper.trackEvent(this, AnalyticsEvent.SDK_last_daily_heartbeat_time);
        }

        final String storedCustomTime = ApiProvider.getInstance().getDatabaseManager().getString("last_usage_report_end_time", "");
        // This check fires only when the end time differs from the stored value.
        if (!storedCustomTime.equals(customTime)) {
            ApiProvider.getInstance().getDatabaseManager().setString("last_usage_report_end_time", customTime);
            AnalyticsHelper.trackEvent(this, AnalyticsEvent.SDK_report_send_failure);
        }
        // Read from the remote config on each connection, so a changed config type takes effect at
        // the next engine connection.
        final int strategy = RemoteConfigManager.getConfig().configType;
        // the persistent notification is disabled when the remote config type is 1
        getPhoenixHelper().syncSetPersistentNotificationState(PersistentNotificationComponentEnum.Notification, strategy != 1);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the activity start and Toast
     * need; it arrives only between register in onResume and unregister in onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBufferEvent(final DataBufferPhoneNumberDisconnectEvent event) {

        final Intent intent = new Intent(this, DataBufferGateActivity.class);

        // NEW_TASK with CLEAR_TASK removes every activity in the task, leaving the gate screen as
        // its only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

        // Toasts are shown by the system rather than in this activity's window, so it still
        // appears after finish.
        Toast.makeText(this, R.string.DataBuffer_DeviceDisconnected, Toast.LENGTH_LONG).show();
    }

    /**
     * A subclass returning 0 skips the whole toolbar setup.
     */
    protected int getToolbarLayoutId() {
        return R.layout.toolbar;
    }

    /**
     * A subclass may swap this layout, but it must still hold R.id.toolbar_container, and
     * R.id.content_frame if the fragment helpers are used.
     */
    protected int getContentLayoutId() {
        return R.layout.activity_data_buffer;
    }

    /**
     * Return 0 to keep the title text the toolbar layout already has.
     */
    protected abstract int getTitleResId();

    protected final void setupToolbar() {
        if (getToolbarLayoutId() != 0) {
            toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            toolbarContainer.addView(getLayoutInflater().inflate(getToolbarLayoutId(), null));
            toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);

            // Views are looked up inside the toolbar, and the icon here always shows the back
            // arrow and triggers back.
            drawerIconContainer = (ViewGroup) toolbar.findViewById(R.id.drawer_icon_container);
            drawerIconContainer.setClickable(true);
            drawerIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    onBackPressed();
                }
            });
            drawerIcon = (TextView) toolbar.findViewById(R.id.drawer_icon);
            drawerIconBadge = toolbar.findViewById(R.id.drawer_icon_badge);
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            drawerIcon.setText(getString(R.string.ic_android_arrow_back));
            this.setSupportActionBar(toolbar);
            ViewCompat.setOnApplyWindowInsetsListener(toolbarContainer, getInsetsListener());
            if (toolbar != null) {
                if (getTitleResId() != 0) {
                    toolbarTitle.setText(getTitleResId());
                }
            }
        }
    }

    protected final void addFragment(final Fragment fragment) {
        this.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
    }

    protected final void replaceFragment(final Fragment fragment) {
        // replace removes the fragments already in R.id.content_frame before adding this one.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }


    /**
     * Builds a dialog from its type and sends it through the same queue.
     */
    protected final void showDialogOfType(final DialogType dialogType) {
        enqueueDialog(BaseDialogFragment.create(dialogType));
    }

    protected final void showDialog3(final BaseDialogFragment fragment) {
        enqueueDialog(fragment);
    }

    // queues the given dialog (if any) and shows the head of the queue when no dialog is showing
    private void enqueueDialog(final BaseDialogFragment dialogFragment) {
        // A null argument adds nothing and only tries to show the current head, which is how
        // addDialogListener moves to the next dialog.
        if (dialogFragment != null) {
            final DialogType type = dialogFragment.getDialogType();
            // Promotional dialogs are dropped when the current screen's class has the same simple
            // name as DataBufferGateActivity.
            final boolean skipDialog = DialogType.DataBufferPromotionalUpdateDialog.equals(type)
                    && getClass().getSimpleName().equals(DataBufferGateActivity.class.getSimpleName());

            if (!skipDialog) {
                final String str = "showDialog(allowMultipleInstancesPerType [%s], dialogClass [%s], queueLength [%d]";
                String.format(
                        str,
                        "true",
                        dialogFragment.getClass().getSimpleName(),
                        dialogQueue.size());
                dialogQueue.add(dialogFragment);
            }
        }
        // Only the head is ever shown, and only when nothing is showing, so calls made while a
        // dialog is up just lengthen the queue.
        if (!dialogShowing) {
            if (!dialogQueue.isEmpty()) {
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // If showing throws IllegalStateException, for example after the activity state
                // has been saved, the dialog stays at the head and dialogShowing stays false, so
                // the next enqueue call tries again.
                try {
                    getCurrentDialog().show(fragmentTransaction, "dialog");
                    dialogShowing = true;
                } catch (final IllegalStateException e) {
                }
            }
        }
    }

    protected final BaseDialogFragment getCurrentDialog() {
        // Returns null when the queue is empty.
        return !dialogQueue.isEmpty() ? dialogQueue.get(0) : null;
    }

    @Override
    public void addDialogListener(final BaseDialogFragment dialogFragment) {
        // Cleared first, so a new dialog can show even when the checks below remove nothing.
        dialogShowing = false;
        if (dialogQueue.isEmpty()) {
            Log.w("BaseDBActivity", "Empty dialog queue");
        } else {
            // Only the head is removed, and only when it is this exact instance; a mismatch leaves
            // the queue unchanged.
            if (getCurrentDialog() == dialogFragment) {
                dialogQueue.remove(0);
            } else {
                Log.w("BaseDBActivity", "Dialog queue mismatch");
            }
            if (!dialogQueue.isEmpty()) {
                // Posted to the current thread's looper instead of run at once, so the next dialog
                // shows after this callback has returned; the null argument only shows the new
                // head.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog3(null);
                    }
                });
            }
        }
        // As in the usage screens, a dismissed promotion is not offered again for the same version.
        if (dialogFragment.getDialogType() == DialogType.DataBufferPromotionalUpdateDialog) {
            // Copying the current minimal promoted version into last_promoted_app_version feeds
            // the second version check in onResume; dialogFragment must not be null here.
            ApiProvider.getInstance().getDatabaseManager().setString("last_promoted_app_version",
                    ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_promote", ""));
        }
    }

    @Override
    public void removeDialogListener(final BaseDialogFragment dialogFragment) {
        // The promotion's update button opens the store page, as in the usage screens.
        if (dialogFragment.getDialogType() == DialogType.DataBufferPromotionalUpdateDialog) {
            // The install location is read from the engine preferences, with a built-in fallback
            // when it is unset.
            AppHelper.openUrl(this, getPhoenixHelper().syncFetchPreference("latest_mdm_install_uri", "http://sj.qq.com/myapp/detail.htm?apkName=com.velnovel.android.da"));
        }
    }

    /**
     * Left empty; queue bookkeeping happens only in addDialogListener.
     */
    @Override
    public void notifyDialogDismissed(final BaseDialogFragment dialogFragment) {

    }

    protected boolean isForceUpdateNeeded() {
        final String v1 = "2.8.1";
        // Compares the hard-coded current version with the stored forced minimum, read with an
        // empty default, through VersionCheck.isNewerVersion; subclasses may override the whole
        // check.
        final String minimalUpdateVersion = ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_forced", "");
        String.format(Locale.US, "forceUpdateNecessary(current %s, minimalForced %s)", v1, minimalUpdateVersion);
        return VersionCheck.isNewerVersion(v1, minimalUpdateVersion);
    }

    protected final void openForceUpdate() {
        final Intent i = new Intent(this, DataBufferForceUpdateActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task first, so the force-update screen is its only
        // activity and back cannot return here.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Hook for subclasses; the base class always allows the promotion check.
     */
    protected boolean shouldShowPromotion() {
        return true;
    }

    protected final OnApplyWindowInsetsListener getInsetsListener() {
        // A positive top inset becomes the container's top padding with the other paddings set to
        // zero, and the insets pass on unconsumed; below API 21 this returns null.
        if (api21InsetsListener == null && Build.VERSION.SDK_INT >= 21) {
            api21InsetsListener = new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
                    if (insets.getSystemWindowInsetTop() > 0) {
                        view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    }
                    return insets;
                }
            };
        }
        return api21InsetsListener;
    }

    private void resetCarrier() {
        // A fresh UsageAccessState is built on every call, so the result reflects the current
        // permission.
        final UsageAccessState usageAccessState = new UsageAccessState(this);
        usageAccessUnreachable = UsagePermissionUtils.shouldPromptForUsage(usageAccessState);
        // The same state object is then synced to the data-buffer manager.
        UsagePermissionUtils.syncUsagePermission(this, usageAccessState, ApiProvider.getInstance().getDataBufferManager());
    }

    protected void redirectIfUnsupported() {
        // The extra tells DataBufferInfoPageActivity which page to show.
        if (ApiProvider.getInstance().getDataBufferManager().getGateState() == GateStateEnum.Unsupported) {
            final Intent intent = new Intent(this, DataBufferInfoPageActivity.class);
            intent.putExtra("info.page.type", DataBufferInfoPageActivity.InfoPageType.Unsupported);
            startActivity(intent);
            finish();
        }
    }
}
