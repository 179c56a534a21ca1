/*
 * Base activity for screens that host a navigation drawer. onCreate inflates the drawer layout,
 * places the subclass content layout into its content container and keeps the drawer locked closed
 * until onEngineConnected builds the item list and unlocks it when both hasSidebar and
 * showDrawerMenu are set. Usage-access state is read again from the intent and helpers on create
 * and on each resume. A usage permission popup requested while the engine is unbound is held in
 * fields and replayed from updateTotals. Recommended-plan counts are cached in fields and reloaded
 * lazily after a reset to -1, and drawer clicks arrive through setAppListener, which starts the
 * routed activity after a short delay.
 */
package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.adapters.NavigationDrawerAdapter;
import com.velnovel.android.da.client.common.application.ActivityRoute;
import com.velnovel.android.da.client.common.data.AnalyticsEvent;
import com.velnovel.android.da.client.common.data.AppInfo;
import com.velnovel.android.da.client.common.data.UpgradeStage;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.PermissionDialog;
import com.velnovel.android.da.client.common.interfaces.ApplicationCallbacks;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.remoteConfiguration.RemoteConfigNotifier;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.client.common.utils.AppHelper;
import com.velnovel.android.da.client.common.utils.UsageAccessState;
import com.velnovel.android.da.client.common.utils.UsagePermissionUtils;
import com.velnovel.android.da.client.common.utils.ViewHelper;
import com.velnovel.android.da.client.common.view.IcomoonIcon;
import com.velnovel.android.da.client.common.view.IntervalPopupMenu;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.utilities.Log;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses choose the title, layouts, sidebar and transition animation through the constructors
 * and override hooks such as countVisibleSeries and onUsageAccessGranted.
 */
public abstract class DrawerActivity
		extends UsageViewBaseActivity
        implements DialogListener
        , ApplicationCallbacks
        , RemoteConfigNotifier.RemoteConfigListener {

	/**
	 * drawerItemsVisible is true while the drawer is closed, and the action bar items use it as
	 * their visibility, so opening the drawer hides them. showUsagePermissionPopup mirrors the
	 * usage_permission_popup intent extra and is cleared on pause.
	 */
	protected boolean drawerItemsVisible = true, showUsagePermissionPopup;

	/**
	 * With timeMenuEnabled false, the next onCreateOptionsMenu disables the time item and removes
	 * its icon; with animateTransition false, onResume suppresses the transition animation.
	 */
	public boolean timeMenuEnabled = true, animateTransition = true;

	/**
	 * Becomes true on the first onPause and is not reset in this class; getEarliestUsageDate
	 * refreshes the drawer adapter only once it is true.
	 */
	protected boolean resumed = false;
	protected ActionBarDrawerToggle drawerToggle;
	protected List<AppInfo> drawerItems;
	private ViewGroup leftDrawer;
	private DrawerLayout drawerLayout;
	protected int titleResId;
	protected NavigationDrawerAdapter menuAdapter;
	/**
	 * Kept so that their priority can be changed in place and the adapter notified;
	 * planOverviewItem is set only if plan recommendation was available when onEngineConnected
	 * ran.
	 */
	protected AppInfo appsItem, planOverviewItem;
	protected View contentView;
	private ViewGroup contentContainer;
	private int contentLayoutId, drawerLayoutId;
	private MenuItem timeMenuItem, appsMenuItem;
	/**
	 * Result of AppHelper.shouldShowUsagePrompt; it gives the Apps drawer item priority 1 when
	 * true and 0 otherwise.
	 */
	protected boolean zeroRateActive;
	/**
	 * Hold a usage popup request made while the engine was unbound, together with its fromAppView
	 * argument, so that updateTotals can replay it.
	 */
	private boolean usageDialogFlag, usageDialogPending;
	/**
	 * -1 means not yet fetched. getUnseenRecommendedPlanCount and getDaysBeforePlanMatcher load
	 * these lazily, and onLastSeenPlanOrderUpdated resets the count to -1 to force a reload.
	 */
	protected int recommendedPlanCount = -1;
	protected int daysBeforePlanMatcher = -1;
	private CircularProgressBar loadingSpinner;
	private UsagePermissionUtils usageAccessChecker;
	private View screenshotView;
    /**
     * Set by handleUsageAccessIntent; onEngineConnected sends one check-in while it is true and
     * then clears it.
     */
    private boolean usageAccessUnreachable;
	private boolean hasSidebar = false;
    private boolean showDrawerMenu = true;

	/**
	 * Uses the app title and the default drawer layout; hasSidebar stays false, so onCreate shows
	 * the empty content layout.
	 */
	public DrawerActivity() {
		super();
		titleResId = R.string.AppTitle;
		drawerLayoutId = R.layout.drawer;
	}

    /**
	 * Constructor
	 * 
	 * @param titleResource
	 *            The resource ID of the action bar title.
	 * @param hasSidebar
	 *            True to show the sidebar (false otherwise).
	 * @param showDrawerMenu
	 *            True to show the drawer menu (false otherwise).
	 * @param contentId
	 *            The layout inflated into the content container.
	 * @param animate
	 *            True to animate transitions between child activities (false otherwise).
	 */
	public DrawerActivity(int titleResource, boolean hasSidebar, boolean showDrawerMenu, int contentId, boolean animate) {

		this.hasSidebar = hasSidebar;
		this.titleResId = titleResource;
		this.showDrawerMenu = showDrawerMenu;
		this.contentLayoutId = contentId;
		this.animateTransition = animate;
        this.drawerLayoutId = R.layout.drawer;

	}

	/**
	 * Constructor
	 * 
	 * @param titleResource
	 *            The resource ID of the action bar title.
	 * @param hasSidebar
	 *            True to show the sidebar (false otherwise).
	 * @param showDrawerMenu
	 *            True to show the drawer menu (false otherwise).
	 * @param contentId
	 *            The layout inflated into the content container.
	 * @param animate
	 *            True to animate transitions between child activities (false otherwise).
     * @param drawerLayoutId
     *            The layout used as the activity's content view.
	 */
	public DrawerActivity(int titleResource, boolean hasSidebar, boolean showDrawerMenu, int contentId, boolean animate, int drawerLayoutId) {

		this.hasSidebar = hasSidebar;
		this.titleResId = titleResource;
		this.showDrawerMenu = showDrawerMenu;
		this.contentLayoutId = contentId;
		this.animateTransition = animate;
        this.drawerLayoutId = drawerLayoutId;

	}

	/**
	 * This sets hasSidebar and the default layouts. titleResId stays 0, so onCreate sets no toolbar
	 * title.
	 */
	public DrawerActivity(boolean hasSidebar) {
		super();
		this.hasSidebar = hasSidebar;
		this.drawerLayoutId = R.layout.drawer;
		this.contentLayoutId = R.layout.phone_layout_empty;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
			
		// Must be set before handleUsageAccessIntent, which compares it with the blocked state of
		// usage access to decide whether to refresh it.
		zeroRateActive = AppHelper.shouldShowUsagePrompt(context);
		usageAccessChecker = new UsagePermissionUtils();
		handleUsageAccessIntent();

		// Set content view.
		setContentView(drawerLayoutId);
        setupToolbar(showDrawerMenu);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (ViewGroup) findViewById(R.id.linear_layout_left_drawer);

        // Without a sidebar, the content layout passed to the constructor is ignored and the empty
        // layout is shown instead.
        if (!hasSidebar) {
            contentLayoutId = R.layout.phone_layout_empty;
        }
		// Inflated with no parent, then added at index 0, so it is drawn before, and beneath, any
		// children the container already has.
		contentView = this.getLayoutInflater().inflate(contentLayoutId, null);
		contentContainer = (ViewGroup) drawerLayout.findViewById(R.id.content_container);
		contentContainer.addView(contentView, 0);
		
		// Drawer shadow
		DrawerLayout layout = drawerLayout;
		Drawable shadow = layout.getResources().getDrawable(R.drawable.drawer_shadow);
		layout.setDrawerShadow(shadow, GravityCompat.START);
		drawerLayout.setScrimColor(getResources().getColor(R.color.semi_transparent_black_50));

        // The toggle flips drawerItemsVisible and rebuilds the options menu on each open and
        // close; onCreateOptionsMenu and setLoadingSpinner read the flag to hide action items
        // while the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.NavigationMenu_Open, R.string.NavigationMenu_Close) {

			@SuppressLint("NewApi")
			@Override
			public void onDrawerClosed(View view) {
				drawerItemsVisible = true;
				invalidateOptionsMenu();
			}

			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened(View drawerView) {
				ViewHelper.hideKeyboard(context);
				// The menu_open_event_sent preference goes from 0 to 1 the first time the drawer
				// opens with the engine bound, and it is left alone after that.
				if ( isEngineBound() ) {
					// Mark the menu as opened once
					String sendEvent = syncFetchPreference("menu_open_event_sent", "0");
					if ("0".equals(sendEvent)) {
						syncUpdatePreference("menu_open_event_sent", "1");
					}
				}
				drawerItemsVisible = false;
				invalidateOptionsMenu();
			}

		};
		
		drawerLayout.setDrawerListener(drawerToggle);

		if (titleResId != 0) {
			setToolbarTitle(getString(titleResId));
		}
		
		// Starts locked closed; it is unlocked later by onEngineConnected, updateTotals or
		// setDrawerLocked.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done here rather than in onCreate so that the toggle indicator matches the drawer state
		// after the layout's saved state has been restored.
		drawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so that each return to the screen picks up a new intent extra
		// or a change in usage access.
		handleUsageAccessIntent();
		super.onResume();
		if (!animateTransition) {
			// Passing 0, 0 removes both the enter and exit animations for this transition.
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onPause() {
		Intent i = getIntent();
		if(i != null){
			// The extra and the field are cleared so that the next resume, which reads the intent
			// again, does not request the usage popup a second time.
			i.removeExtra("usage_permission_popup");
		}
		resumed = true;
		showUsagePermissionPopup = false;
		// Dismisses an open plan selector popup so that it does not stay on screen over the paused
		// activity.
		if (planSelectorEnabled) {
			IntervalPopupMenu planSelectorView = getPlanSelectorView();
			if (planSelectorView.popupMenu != null) {
				planSelectorView.popupMenu.dismiss();
			}
		}
		super.onPause();
	}

	public void onUsageAccessGranted()
	{
	}

	/**
	 * Remote configuration changes need nothing from the drawer screens.
	 */
	@Override
	public void onChanged()
	{
	}

	@Override
	protected void onNavigationClick(boolean usesDrawer) {
		// Opening the drawer also needs the engine to be bound, but closing it does not; screens
		// without a drawer hand the click to the parent class.
		if (usesDrawer) {
			if (drawerLayout.isDrawerOpen(leftDrawer)) {
				drawerLayout.closeDrawer(leftDrawer);
			} else if (isEngineBound()) {
				drawerLayout.openDrawer(leftDrawer);
			}
		}
		else {
			super.onNavigationClick(usesDrawer);
		}
	}

	@Override
	public void onBackPressed() {
		// An open drawer absorbs the first back press; only a press made with the drawer closed
		// reaches the default back handling.
		if (drawerLayout.isDrawerOpen(leftDrawer)) {
			drawerLayout.closeDrawer(leftDrawer);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The time menu layout serves both the plan selector and the apps button. The disabled
		// placeholder is used only when neither is needed and no time scale is shown; in the
		// remaining case nothing is inflated here.
		if (planSelectorEnabled || pendingUsageRefresh) {
			getMenuInflater().inflate(R.menu.time_menu, menu);
		} else if (!showsTimeScale) {
			getMenuInflater().inflate(R.menu.empty_menu, menu);
			MenuItem emptyMenu = menu.findItem(R.id.empty_icon_button);
			emptyMenu.setEnabled(false);
		}

		if (planSelectorEnabled) {
			timeMenuItem = menu.findItem(R.id.time_menu_button);
			// Hidden while the drawer is open.
			timeMenuItem.setVisible(drawerItemsVisible);
			View timeView = MenuItemCompat.getActionView(timeMenuItem);
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View inputView = findViewById(R.id.time_menu_button);
					IntervalPopupMenu planSelector = getPlanSelectorView();
					// The popup is rebuilt only when the current time menu view differs from the
					// anchor it was built for; otherwise the existing popup is shown again.
					if (planSelector.anchorView != inputView) {
						planSelector.anchorView = inputView;
						planSelector.popupMenu = new PopupMenu(planSelector.context, planSelector.anchorView, 0,
								android.R.attr.popupMenuStyle, R.style.PopupMenu);
						planSelector.popupMenu.setOnMenuItemClickListener(planSelector);
						planSelector.setupPopupMenu();
					}
					planSelector.popupMenu.show();
				}
			};
			timeView.setOnClickListener(onClickListener);

			// When disabled, the icon is removed as well, leaving an empty item that cannot be
			// clicked.
			if (timeMenuEnabled) {
				timeMenuItem.setEnabled(true);
			} else if (timeMenuItem != null) {
				timeMenuItem.setIcon(null);
				timeMenuItem.setEnabled(false);
			}
		}
		// The apps button calls countVisibleSeries, which does nothing in this class and is meant
		// to be overridden.
		if (pendingUsageRefresh) {
			appsMenuItem = menu.findItem(R.id.apps_icon_button);
			appsMenuItem.setVisible(drawerItemsVisible);
			View appsView = MenuItemCompat.getActionView(appsMenuItem);
			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					countVisibleSeries();
				}
			};
			appsView.setOnClickListener(onClickListener);
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void countVisibleSeries() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Pass any configuration change to the drawer toggle.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onEngineConnected() {
		super.onEngineConnected();

		// Drawer content is built only for screens that show both the sidebar and the drawer menu;
		// other screens keep the drawer locked.
		if (hasSidebar && showDrawerMenu) {

			// The badge shows when recommendations are available, at least one plan is unseen and
			// getDaysBeforePlanMatcher returns 0, except on the plan matcher screen itself.
			setBadgeVisible(!(this instanceof PlanMatcherActivity) && planRecommendationIsAvailable()
					&& getUnseenRecommendedPlanCount() > 0 && getDaysBeforePlanMatcher() == 0);
			// Create the drawer items
			this.drawerItems = new ArrayList<AppInfo>();
			// The DEBUG item is added for debuggable builds.
			boolean showAbout = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ||
					"production".toLowerCase().contains("integration") || "production".toLowerCase().contains("staging");
			if (showAbout) {
				drawerItems.add(new AppInfo("DEBUG", getString(R.string.ic_about),
						ActivityRoute.Debug));
			}
			drawerItems.add(new AppInfo(getString(R.string.Share_Button), getString(R.string.ic_share),
					ActivityRoute.Share));
			drawerItems.add(new AppInfo(getString(R.string.Title_DataBufferSummary), getString(R.string.ic_data_buffer),
					ActivityRoute.DataBuffer, 0, true, false));
			drawerItems.add(new AppInfo(getString(R.string.Title_DataTrackingSummary), getString(R.string.ic_summary),
					ActivityRoute.Summary));
			drawerItems.add(new AppInfo(getString(R.string.Title_History), getString(R.string.ic_history),
					ActivityRoute.Graph));

			// Priority is 1 while zeroRateActive is true and 0 otherwise; getEarliestUsageDate
			// later updates this same object.
			appsItem = new AppInfo(getString(R.string.Title_Apps), getString(R.string.ic_apps),
					ActivityRoute.Apps, zeroRateActive ? 1 : 0, false, false);
			drawerItems.add(appsItem);
			drawerItems.add(new AppInfo(getString(R.string.Title_MyPlans), getString(R.string.ic_plans),
					ActivityRoute.Plan, 0, true, false));

			if (planRecommendationIsAvailable()) {
				// Priority 2 uses the same condition as the badge above, so the item and the badge
				// agree when the drawer is built.
				planOverviewItem = new AppInfo(getString(R.string.Title_PlanOverview), getString(R.string.ic_plan_finder),
						ActivityRoute.PlanRecommender,
						getUnseenRecommendedPlanCount() > 0 && getDaysBeforePlanMatcher() == 0 && !(this instanceof PlanMatcherActivity) ? 2 : 0, false, true);
				drawerItems.add(planOverviewItem);
			}

			drawerItems.add(new AppInfo(getString(R.string.Title_MyAlarms), getString(R.string.ic_alarms),
					ActivityRoute.AlarmsOnly, 0, true, false));
			drawerItems.add(new AppInfo(getString(R.string.More_Settings), getString(R.string.ic_settings),
					ActivityRoute.Settings));
			drawerItems.add(new AppInfo(getString(R.string.Title_About), getString(R.string.ic_about),
					ActivityRoute.About));

			// Set up the drawer menu
			RecyclerView lvDrawerItems = (RecyclerView) findViewById(R.id.list_view_left_drawer);

			// The label of the route that opened this screen, as placed in the intent by
			// setAppListener; it is null when the screen was not opened from the drawer.
			String parentActivityId = getIntent().getStringExtra("activity_drawer_id");
			menuAdapter = new NavigationDrawerAdapter(this, drawerItems, this, parentActivityId);
			lvDrawerItems.setItemAnimator(new DefaultItemAnimator());
			lvDrawerItems.setLayoutManager(new LinearLayoutManager(this));
			lvDrawerItems.setAdapter(menuAdapter);
			ViewCompat.setOnApplyWindowInsetsListener(lvDrawerItems, getInsetsListener());
			// The drawer is unlocked only after the adapter has been attached.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawer);
			showNewFeatureDialog();

		}
        // Runs after the drawer setup and whether or not a drawer was built. Clearing the flag
        // stops a later engine connection from sending it again unless handleUsageAccessIntent
        // sets it once more.
        if (usageAccessUnreachable) {
            syncSendCheckInWithReason(CheckInReasonEnum.UsageAccessSettingUnreachable, true);
            usageAccessUnreachable = false;
        }
	}

	@Override
	protected void updateTotals() {
		super.updateTotals();

		// Repeats the unlock on every totals update for screens that have a drawer.
		if (hasSidebar && showDrawerMenu) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawer);
		}

		// Replays the popup request with the fromAppView value that was saved when the engine was
		// unbound; fromPause is false on replay.
		if (usageDialogPending) {
			maybeShowUsagePopup(usageDialogFlag, false);
		}

	}

	private void handleUsageAccessIntent() {
		UsageAccessState usageAccessState = new UsageAccessState(this);
		// Both flags are recomputed on every call, so a true value left from an earlier intent or
		// check does not carry over.
		usageAccessUnreachable = UsagePermissionUtils.shouldPromptForUsage(usageAccessState);
		Intent intent = getIntent();
		showUsagePermissionPopup = intent != null && intent.getBooleanExtra("usage_permission_popup", false);
		// Refreshes zeroRateActive and the Apps item only when the blocked state differs from the
		// cached value.
		if (usageAccessState.isUsageBlocked != zeroRateActive) {
			getEarliestUsageDate();
		}
		UsagePermissionUtils.syncUsagePermission(this, usageAccessState, ApiProvider.getInstance().getDataBufferManager());
	}

	protected final void getEarliestUsageDate() {
		zeroRateActive = AppHelper.shouldShowUsagePrompt(context);
		// Before the first pause, or before the drawer exists, only the field changes;
		// onEngineConnected reads that field when it builds the drawer.
		if (resumed && menuAdapter != null) {
			if (appsItem != null) {
				appsItem.priority = zeroRateActive ? 1 : 0;
			}
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the cached zeroRateActive without checking again.
	 */
	public final boolean computePeriodEnd() {
		return zeroRateActive;
	}

	/**
	 * The spinner is created on the first true call, centred in big_container; later calls only
	 * switch it between visible and gone. A false call made before it exists does nothing.
	 */
	final void setDataDisabledMsgDisplayed(boolean isDataDisabledMsgDisplayed) {
		if (loadingSpinner == null && isDataDisabledMsgDisplayed) {
			ViewGroup container = (ViewGroup) findViewById(R.id.big_container);
			loadingSpinner = (CircularProgressBar) getLayoutInflater().inflate(
					R.layout.loading_spinner, container, false);
			container.addView(loadingSpinner);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingSpinner
					.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			loadingSpinner.setLayoutParams(lp);
		} else if (loadingSpinner != null) {
			loadingSpinner.setVisibility(isDataDisabledMsgDisplayed ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The argument is also stored as hasSidebar; true unlocks the drawer, and false locks it
	 * closed.
	 */
	protected final void setDrawerLocked(boolean locked) {
		this.hasSidebar = locked;
		if (locked) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawer);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawer);
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu has found the apps item, which it does only when
	 * pendingUsageRefresh is set. countView true shows the list-view icon and false the diagram
	 * icon; the item is visible only when rateOk holds and the drawer is closed.
	 */
	protected final void setLoadingSpinner(boolean countView, boolean rateOk) {
		if (appsMenuItem == null) {
			return;
		}
		String icon = countView ? getString(R.string.ic_list_view)
				: getString(R.string.ic_diagram_view);
		appsMenuItem.setVisible(rateOk && drawerItemsVisible);
		IcomoonIcon iconView = (IcomoonIcon) appsMenuItem.getActionView()
				.findViewById(R.id.image_view);
		iconView.setText(icon);
		iconView.setTextColor(getThemeAttribute(R.attr.action_bar_icon_color));
	}

    public final void requestUsagePopup(boolean shouldForceShow) {
        maybeShowUsagePopup(shouldForceShow, false);
    }

    /**
     * With the engine unbound, the request and fromAppView are saved and nothing is shown. With it
     * bound, usageDialogPending is cleared and the saved flag is left as it was.
     */
    public final void maybeShowUsagePopup(boolean fromAppView, boolean fromPause) {
		boolean engineBound = isEngineBound();
		// Without the engine the request is kept and retried from updateTotals()
		usageDialogPending = !engineBound;
		usageDialogFlag = !engineBound ? fromAppView : usageDialogFlag;
		if (engineBound) {
			SharedPreferences prefs = getSharedPreferences("mdm_preferences", 0);
			// Marks first_time_usage_popup in mdm_preferences as used.
			if (prefs.getBoolean("first_time_usage_popup", true)) {
				prefs.edit().putBoolean("first_time_usage_popup", false).apply();
			}
		}
		boolean showPopup = syncFetchPreference("show_data_usage_popup_summary",
				"1").equals("1");
		boolean appUpgraded = isAppUpgraded();
		boolean popupRequested = showUsagePermissionPopup;
		// Example: bound, not upgraded, no intent request and fromPause false shows nothing. Bound
		// with fromPause and fromAppView both true shows the dialog only while
		// show_data_usage_popup_summary is still 1, which addDialogListener sets to 0 once a
		// permission dialog is added.
		if (engineBound
				&& (appUpgraded || popupRequested || fromPause)
				&& (showPopup || !fromAppView || popupRequested)) {
			showDialogOfType(DialogType.UsagePermissionDialog);
			// The first-time preference goes from 0 to 1 on the first display and then stays at 1.
			boolean notFirstTimeLaunched = syncFetchPreference("show_data_usage_popup_summary_first_time", "0").equals("0");
			if (notFirstTimeLaunched) {
				syncUpdatePreference("show_data_usage_popup_summary_first_time", "1");
			}
		}
	}

	/**
	 * Once a permission dialog has been added, the usage summary popup is switched off.
	 */
	@Override
	public void addDialogListener(BaseDialogFragment listener) {
		super.addDialogListener(listener);
		if (listener instanceof PermissionDialog) {
			syncUpdatePreference("show_data_usage_popup_summary", "0");
		}
	}

	@Override
	protected void onLastSeenPlanOrderUpdated() {
		// Resetting the cache makes getUnseenRecommendedPlanCount fetch again; the cached days
		// value is kept.
		recommendedPlanCount = -1;
		boolean badgeVisible = getUnseenRecommendedPlanCount() > 0 && getDaysBeforePlanMatcher() == 0;
		int priority = badgeVisible ? 2 : 0;
		// The adapter is notified only when the priority actually changes, for example from 2 to 0
		// once no unseen plans remain.
		if (priority != planOverviewItem.priority) {
			planOverviewItem.priority = priority;
			menuAdapter.notifyDataSetChanged();
		}
		setBadgeVisible(badgeVisible);
	}

	@Override
	public boolean planRecommendationIsAvailable() {
		// Boolean.valueOf returns true only for the text true, in any case, so every other stored
		// value means not available.
		return Boolean.valueOf(syncFetchPreference("plan_recommendation_available", "false"));
	}

	private int getUnseenRecommendedPlanCount() {
		if (recommendedPlanCount < 0) {
			// An empty stored filter means no filter, and null is passed to the fetch.
			String filter = syncFetchPreference("recommended_plan_filter", "");
			RecommendedPlanFilter planFilter = null;
			if (!filter.isEmpty()) {
				planFilter = new Gson().fromJson(filter, RecommendedPlanFilter.class);
			}
			// A negative result is not kept as a cached value, so the next call fetches again.
			recommendedPlanCount = syncFetchUnseenRecommendedPlanCount(planFilter);
		}
		return recommendedPlanCount;
	}

	protected final int getDaysBeforePlanMatcher() {
		if (daysBeforePlanMatcher < 0) {
			// As with the plan count, a negative result makes the next call fetch again.
			daysBeforePlanMatcher = syncFetchDaysBeforePlanMatcherReady();
		}
		return daysBeforePlanMatcher;
	}

    private void showNewFeatureDialog() {
        Log.format("--> showNewFeatureDialog(%s)", this.getClass().getName());
        SharedPreferences mdmPreferences = getSharedPreferences("mdm_preferences", 0);
        String lastMdmVersion = syncFetchPreference("last_mdmversion", null);
        String mdmVersion = syncFetchPreference("mdmversion", null);
        // Acts only after an upgrade. A previous version in the PreFourPointZero stage shows the
        // upgrade widget dialog unless UPGRADE_WIDGET_DIALOG_SHOWN is already true; the
        // ZeroRateUpdate and FutureUpdate stages only log, and any other stage does nothing.
        if (isAppUpgraded()) {
            switch (UpgradeStage.fromVersionString(lastMdmVersion)) {
                case PreFourPointZero: {
                    if (!mdmPreferences.getBoolean("UPGRADE_WIDGET_DIALOG_SHOWN", false)) {
                        showDialogOfType(DialogType.UpgradeWidgetDialog);
                    }
                    break;
                }
                case ZeroRateUpdate:
                case FutureUpdate:
                    Log.format("Unexpected current engine build tag [%s]", mdmVersion);
                    break;
                default:
                    break;
            }
        }
        Log.format("<-- showNewFeatureDialog(%s)", this.getClass().getName());
    }

	@Override
	public final void setAppListener(final ActivityRoute appInfo) {

		// Routes with an activity class close the drawer and start that activity 150 ms later, so
		// the close can begin first. Routes without a class are handled here, and only Share does
		// anything.
		if (appInfo.activityClass != null) {
			drawerLayout.closeDrawer(leftDrawer);
			drawerLayout.setFocusable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Compares simple class names, so choosing the current screen only closes the
					// drawer.
					if (!DrawerActivity.this.getClass().getSimpleName()
							.equals(appInfo.activityClass.getSimpleName())) {
						Intent i;
						// For DataBuffer, the label comes from fromActivityName applied to the
						// class name rather than directly from the route.
						if (appInfo == ActivityRoute.DataBuffer) {
							i = new Intent(DrawerActivity.this, ActivityRoute.DataBuffer.activityClass);
							i.putExtra("activity_drawer_id", ActivityRoute.fromActivityName(ActivityRoute.DataBuffer.activityClass.getName()).label);
						} else {
							i = new Intent(DrawerActivity.this, appInfo.activityClass);
							i.putExtra("activity_drawer_id", appInfo.label);
						}
						// CLEAR_TOP removes the screens above an existing instance of the target
						// from the task instead of stacking another copy of it.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}, 150);
		} else {
			if (appInfo.equals(ActivityRoute.Share)) {
				AnalyticsHelper.trackEvent(this, AnalyticsEvent.ShareAppClicked);
				startActivity(AppHelper.createShareIntent(context, false, null, null));
			}
		}

	}

	@Override
	public final void onApplicationReady() {
		// Starts the share intent built by getRecommendedPlanNames.
		startActivity(getRecommendedPlanNames());
	}

	private Intent getRecommendedPlanNames() {
		File file = null;
		String mimeType = "image/png";
		boolean fileWritten = false;
		FileOutputStream output = null;
		// The screenshot goes to da/screenshot/da_screenshot.png on external storage and
		// overwrites any earlier file.
		File cardDir = Environment.getExternalStorageDirectory();
		if (cardDir.canWrite()) {
			File dir = new File(cardDir, "da/screenshot");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			file = new File(dir, "da_screenshot.png");
			try {
				output = new FileOutputStream(file);
			} catch (FileNotFoundException ex) {
				Log.e("DrawerActivity", "Could not open screenshot file for writing");
			}
			// If opening fails, output stays null, nothing is written and fileWritten stays false,
			// but the file is still passed on.
			if (output != null) {
				try {
					fileWritten = takeScreenShot(output);
				} finally {
					try {
						output.close();
					} catch (IOException ex) {
						Log.e("DrawerActivity", "Could not close screenshot file");
					}
				}
			}
		} else {
			Log.e("DrawerActivity", "Cannot write to SD card");
		}

		// The share intent is built in every case; fileWritten is false when storage was not
		// writable, the file could not be opened, or compression failed.
		return AppHelper.createShareIntent(context, fileWritten, file, mimeType);
	}

	private boolean takeScreenShot(FileOutputStream output) {
		screenshotView = contentView;
		if (screenshotView == null) {
			return false;
		}

		// The drawing cache gives a bitmap of the content view as drawn, and createBitmap copies
		// it so the pixels survive the cache being destroyed. If no cache is produced, the
		// launcher icon is written instead.
		screenshotView.setDrawingCacheEnabled(true);
		screenshotView.buildDrawingCache();
		Bitmap cache = screenshotView.getDrawingCache();
		Bitmap result = Bitmap.createBitmap((cache == null) ? BitmapFactory
				.decodeResource(resources, R.mipmap.ic_launcher) : cache);
		screenshotView.destroyDrawingCache();
		screenshotView.setDrawingCacheEnabled(false);

		// PNG is lossless, so the quality value of 100 has no effect; the return value reports
		// whether compression succeeded.
		return result.compress(Bitmap.CompressFormat.PNG, 100, output);
	}
}
