/*
 * Base for AppCompat screens that forces every screen onto the light theme and loads shared
 * preferences and resources in onCreate. It also offers helpers for fragments in the content
 * frame, network state, theme attributes and an optional toolbar. onCreate counts the activities
 * in the running task, leaving out tasks based on LauncherActivity, to set themeApplied for a lone
 * screen. setTheme records the forced theme in themeIndex, and onResume relaunches the activity
 * whenever that record differs from the light theme. Subclasses call setupToolbar after their
 * content view is set; setToolbarTitle and setBadgeVisible do nothing until it has run.
 */
package com.velnovel.android.da.client.common.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected Resources resources;

    protected Toolbar toolbar;
    protected ViewGroup toolbarContainer;

    protected boolean keepScreenOn = false;
    protected boolean themeApplied = false;
    /**
     * Holds the last argument given to setupToolbar; setBadgeVisible shows the badge only while it
     * is true.
     */
    private boolean drawerIndicator = true;

    private TextView drawerIcon;
    private View drawerIconBadge;
    private ViewGroup drawerIconContainer;

    private TextView toolbarTitle;

    /**
     * Built lazily by getInsetsListener and then reused; it stays null below API 21.
     */
    private OnApplyWindowInsetsListener api21InsetsListener;

    protected SharedPreferences.Editor preferencesEditor;
    protected SharedPreferences preferences;

    /**
     * Cached by the first getThemeAttribute call; the single TypedValue is overwritten on every
     * call, so read the result before calling again.
     */
    protected Resources.Theme theme;
    protected TypedValue typedValue;
    /**
     * Stays 0 until setTheme runs; onResume compares it with the light theme.
     */
    private int themeIndex;
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        DataAssistantApplication.ensureInitialized();
        preferencesEditor = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).edit();
        preferences = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);

        context = this;

        resources = this.getResources();

        // Written with commit, so the value 0 is stored synchronously on every creation before the
        // task check below.
        preferencesEditor.putInt("ThemeIndex", 0).commit();

        final ActivityManager manager = (ActivityManager) BaseActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the ten most recent tasks are inspected, and the first entry is treated as the
        // current task.
        final List<ActivityManager.RunningTaskInfo> taskInfoList = manager.getRunningTasks(10);
        int activityCount = taskInfoList.get(0).numActivities;

        // the launcher activity does not count towards the activities of the task
        for (final ActivityManager.RunningTaskInfo t : taskInfoList) {
            // Each listed task whose base activity is LauncherActivity lowers the count by one,
            // whichever task it is. Example: the first task holds 2 activities and one listed task
            // starts at LauncherActivity, so the count drops to 1.
            activityCount = t.baseActivity.getClassName()
                    .compareTo(LauncherActivity.class.getName()) == 0 ? activityCount - 1
                    : activityCount;
        }
        // themeApplied becomes true only when exactly one counted activity is left and the first
        // task's top activity is this very class.
        if (activityCount == 1) {
            if (taskInfoList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
                themeApplied = true;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();

        // Only the release of the menu key is consumed, so no options menu opens from the hardware
        // key; its press and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.invalidateOptionsMenu();

        // themeIndex equals the light theme only after setTheme has run; while it still holds 0 or
        // any other value, the activity finishes and starts a fresh instance of its own class with
        // no transition animation.
        if (themeIndex != R.style.Theme_Mdm_Light) {
            overridePendingTransition(0, 0);
            finish();
            startActivity(new Intent(this, this.getClass()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With no super call, no view or fragment state is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // do nothing (don't call super)
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        //do nothing (don't call super)
    }

    /**
     * Each fragment helper commits its own transaction; commit is asynchronous, so the change
     * applies on a later pass of the main thread.
     */
    protected final void showFragment(final Fragment fragment) {
        this.getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    protected final void hideFragment(final Fragment fragment) {
        this.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    protected final void addFragment(final Fragment fragment) {
        // Fragments go into R.id.content_frame, which must exist in the current content view.
        this.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
    }

    // avoid creating multiple connectivity managers
    protected final ConnectivityManager getConnectivityManager() {
        // Looked up once per activity and reused by isOffline and getMobileNetworkInfo.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) BaseActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    protected final boolean isOffline() {
        final NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
        // A missing active network counts as offline, and so does an active one that is not
        // connected.
        return networkInfo == null || !networkInfo.isConnected();
    }

    protected final NetworkInfo getMobileNetworkInfo() {
        // Asks only about the mobile network type; whether it is connected is left to the caller.
        return getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    public final int getThemeAttribute(final int attr) {
        if (theme == null) {
            theme = getTheme();
            typedValue = new TypedValue();
        }
        // resolveRefs is true, so attribute references are followed to their final value before
        // data is read.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void setTheme(final int themeResId) {
        // the light theme is always used, whatever is requested
        themeIndex = R.style.Theme_Mdm_Light;
        super.setTheme(themeIndex);
    }

    protected final OnApplyWindowInsetsListener getInsetsListener() {
        if (api21InsetsListener == null && Build.VERSION.SDK_INT >= 21) {
            api21InsetsListener = new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat insets) {
                    // A zero top inset leaves the view's padding untouched; a positive one
                    // replaces all four paddings with just that top value. The insets are returned
                    // unconsumed, so child views still receive them.
                    if (insets.getSystemWindowInsetTop() > 0) {
                        view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    }
                    return insets;
                }
            };
        }
        return api21InsetsListener;
    }

    /**
     * A subclass returns 0 here to make setupToolbar skip the toolbar entirely.
     */
    protected int getToolbarLayoutId() {
        return R.layout.toolbar;
    }

    /**
     * Default action for a tap on the drawer icon is back; the flag given to setupToolbar is
     * passed along for subclasses that override this.
     */
    protected void onNavigationClick(final boolean showXmirror) {
        onBackPressed();
    }

    protected final void setToolbarTitle(final String title) {
        // toolbar and toolbarTitle are assigned together in setupToolbar, so checking toolbar
        // guards both.
        if (toolbar != null) {
            toolbarTitle.setText(title);
        }
    }

    protected void setupToolbar(final boolean showXmirror) {
        drawerIndicator = showXmirror;
        // Requires a content view holding R.id.toolbar_container; the toolbar layout is inflated
        // without a parent and appended to that container.
        if (getToolbarLayoutId() != 0) {
            toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            toolbarContainer.addView(getLayoutInflater().inflate(getToolbarLayoutId(), null));
            toolbar = (Toolbar) toolbarContainer.findViewById(R.id.toolbar);
            drawerIconContainer = (ViewGroup) toolbarContainer.findViewById(R.id.drawer_icon_container);
            drawerIconContainer.setClickable(true);
            drawerIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    onNavigationClick(showXmirror);
                }
            });
            drawerIcon = (TextView) toolbarContainer.findViewById(R.id.drawer_icon);
            drawerIconBadge = toolbarContainer.findViewById(R.id.drawer_icon_badge);
            toolbarTitle = (TextView) toolbarContainer.findViewById(R.id.toolbar_title);
            // A true flag picks the menu glyph and false picks the back arrow; the same flag is
            // kept in drawerIndicator for the badge.
            drawerIcon.setText(getString(showXmirror ? R.string.ic_android_menu
                    : R.string.ic_android_arrow_back));
            this.setSupportActionBar(toolbar);
            // The container, not the toolbar itself, takes the top inset as padding.
            ViewCompat.setOnApplyWindowInsetsListener(toolbarContainer, getInsetsListener());
        }
    }

    protected final void setBadgeVisible(final boolean visible) {
        if (toolbar != null) {
            // Example: after setupToolbar(false), setBadgeVisible(true) still hides the badge,
            // because both values must be true.
            drawerIconBadge.setVisibility(drawerIndicator && visible ? View.VISIBLE : View.GONE);
        }
    }
}
