/*
 * Runs the plan-matching screen. It puts an AvailablePlansFragment in the content frame and a
 * PlanMatcherFilterFragment in a right-hand drawer, and answers their callbacks through the
 * interfaces it implements. Data comes from the engine through sync* calls and is cached in
 * fields: plans, plan count, regions, carrier names, filter and plan configs. A new filter, cost,
 * region or plan order sets the matching cache to null, and the plan fragment then repopulates or
 * is rebuilt. Engine replies arrive in onPlanMatcherResponse, which rebuilds the plan fragment or
 * sends savings check-ins. getAllPlans must have run before getRecommendedPlanFilter builds a
 * default filter, since that path reads sharedPlanConfig.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.ActivityRoute;
import com.velnovel.android.da.client.common.databuffer.AvailablePlansFragment;
import com.velnovel.android.da.client.common.databuffer.PlanMatcherFilterFragment;
import com.velnovel.android.da.client.common.interfaces.AvailablePlansView;
import com.velnovel.android.da.client.common.interfaces.DialogScaleListener;
import com.velnovel.android.da.client.common.interfaces.RecommendedPlansView;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Activity that allows the user to search for plans based on their personal requirements
 */
public class PlanMatcherActivity extends DrawerActivity
		implements RecommendedPlansView, DialogScaleListener, AvailablePlansView {
	/**
	 * Cached engine results; null means fetch again on next use. The plan list and plan count are
	 * also dropped on pause unless updateRegionSelection has run since the last resume.
	 */
	private List<AvailablePlan>      availablePlans2;
	/**
	 * Fetched once on demand; only the first onEngineConnected sets it back to null, and onPause
	 * keeps it.
	 */
	private List<AvailableRegion>    availableRegions;
	/**
	 * An Integer so that null can mean "not fetched"; getSelectedPlanIndex fills it lazily.
	 */
	private Integer   availablePlanCount;
	/**
	 * Together with planCost, holds the last cost and line count this activity knows, so
	 * onScaleChanged can ignore calls that change neither.
	 */
	private int       planLineCount;
	private float     planCost;
	/**
	 * Holds either the shared-plan config or, when no shared plan is active, the same object as
	 * mobilePlanConfig.
	 */
	private IPlanConfig sharedPlanConfig;
	private IPlanConfig mobilePlanConfig;
	private IPlanConfig roamingPlanConfig;
	/** Makes getAllPlans fetch the plan configs again instead of using the cached ones. */
	private boolean   planConfigStale;
	/**
	 * Makes the first onEngineConnected create the plan fragment; later connections only reload
	 * it.
	 */
	private boolean   initialized;
	/**
	 * Guards updateView so the filter fragment and drawer listener are installed only once.
	 */
	private boolean   rightDrawerInitialized;
	private DrawerLayout         drawerLayout2;        private PlanMatcherFilterFragment filterFragment;
	public ViewGroup     rightDrawer;
	private AvailablePlansFragment planMatcherFragment;
	private MenuItem filterMenuItem;
	/**
	 * Fetched from the engine once per activity instance and never refreshed.
	 */
	private List<String> carrierNames;
	/**
	 * Loaded or built once by getRecommendedPlanFilter; maxLines holds the line count picked in
	 * the filter UI until showRecommendations writes it into this filter.
	 */
	private RecommendedPlanFilter recommendedPlanFilter;
	private int      maxLines;
	/**
	 * Starts true so the first refreshPlans records the plan order; onLastSeenPlanOrderUpdated
	 * sets it true again.
	 */
	private boolean shouldUpdateLastSeen = true;

	public PlanMatcherActivity() {
		super(R.string.Title_PlanRecommendation, true, true, R.layout.phone_layout_empty_no_scroll, true, R.layout.drawer_plan_matcher);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawerItemsVisible = true;
		showsTimeScale = false;
		// These two views come from the drawer_plan_matcher layout passed to the superclass
		// constructor.
		this.drawerLayout2 = (DrawerLayout) findViewById(R.id.drawer_layout);
		this.rightDrawer = (ViewGroup) findViewById(R.id.linear_layout_right_drawer);
		// The filter drawer stays locked closed until updateView has installed the filter
		// fragment and unlocks it.
		this.drawerLayout2.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, this.rightDrawer);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is inflated only once the plan list is ready; updateView calls
		// invalidateOptionsMenu so this runs again. The filter item's action view gets its own
		// click listener because an action view consumes taps before onOptionsItemSelected would
		// see them.
		if (planMatcherFragment != null && planMatcherFragment.listReady) {
			getMenuInflater().inflate(R.menu.plan_matcher_menu, menu);
			filterMenuItem = menu.findItem(R.id.filter_menu_button);
			filterMenuItem.setVisible(drawerItemsVisible);
			MenuItemCompat.getActionView(filterMenuItem).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PlanMatcherActivity.this.drawerLayout2.openDrawer(PlanMatcherActivity.this.rightDrawer);
				}
			});
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so the cache is cleared at the next pause unless
		// updateRegionSelection opts out again.
		shouldClearCache = true;
	}

	private boolean shouldClearCache = true;

	@Override
	protected void onPause() {
		super.onPause();

		if (shouldClearCache) {
			// Only the plan list and count are dropped; regions, carrier names and the filter
			// survive the pause.
			availablePlanCount = null;
			availablePlans2 = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Writes "-1" to both scroll keys in this activity's private preferences each time the
		// screen stops; commit writes them before returning.
		SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
		edit.putString("available_plan_scroll_offset", "-1");
		edit.putString("available_plan_scroll_position", "-1");
		edit.commit();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open filter drawer first and leaves the screen only when it is already
		// closed.
		if (drawerLayout2.isDrawerOpen(rightDrawer)) {
			drawerLayout2.closeDrawer(rightDrawer);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected final void onEngineConnected() {
		super.onEngineConnected();
		super.recommendedPlanCount = -1;
		super.daysBeforePlanMatcher = -1;
		syncCancelPlanMatcherNotifications();
		// The first connection builds the plan fragment and clears the plan and region caches so
		// it starts from engine data; later connections only rebuild the fragment.
		if (!initialized) {
			if (planRecommendationIsAvailable()) {
				Fragment frag = createPlanFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
				setDataDisabledMsgDisplayed(false);
				availablePlans2 = null;
				availableRegions = null;
				if (isEngineBound()) {
					syncSendCheckInWithReason(CheckInReasonEnum.PlanMatcherScreenLanded);
				}
				menuAdapter.setSelectedItemKey(ActivityRoute.PlanRecommender.label);
				menuAdapter.notifyDataSetChanged();

				// Sets the first-visit flag each time a first connection finds plan recommendation
				// available.
				preferencesEditor.putBoolean("first_time_on_plan_matcher", true).apply();
			}
			initialized = true;
		} else {
			if (planRecommendationIsAvailable()) {
				reloadPlanFragment();
			}
		}

		// Cost and line count are loaded only when bound; a missing line count preference reads as
		// "1".
		if (isEngineBound()) {
			planCost = getPriceFactor();
			planLineCount = Integer.valueOf(syncFetchPreference(
					"my_plan_line_count", "1"));
		}

	}

	@Override
	protected final void updateTotals() {
		super.updateTotals();
		setUsageLoading(false);
	}

	@Override
	protected final List<IPlanConfig> getAllPlans() {
		// Always returns two configs in the same order: the shared (or mobile) config, then the
		// roaming config.
		List<IPlanConfig> plans = new ArrayList<IPlanConfig>();
		if (sharedPlanConfig == null || planConfigStale) {
			boolean isShared = syncGetIsSharedPlanActive();
			// Only the first mobile plan returned by the engine is used.
			mobilePlanConfig = syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
			if (isShared) {
				SharedPlanPlanConfig sharedPlan = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
				// If the fetched shared config is marked configured but a second check reports no
				// active shared plan, the flag is cleared and saved back to the engine.
				if (sharedPlan.getIsConfigured() && !syncGetIsSharedPlanActive()) {
					sharedPlan.setIsConfigured(false);
					syncUpdateSharedPlanConfig(sharedPlan);
				}
				sharedPlanConfig = sharedPlan;
			} else {
				// Without a shared plan, the mobile config fills both roles, so getIsShared on
				// sharedPlanConfig reflects the mobile plan.
				sharedPlanConfig = mobilePlanConfig;
			}
		}
		if (roamingPlanConfig == null || planConfigStale) {

			roamingPlanConfig = syncFetchPlanByType(PlanModeTypeEnum.Roaming).get(0);

		}

		plans.add(sharedPlanConfig);
		plans.add(roamingPlanConfig);
		return plans;
	}

	@Override
	public final void showPlans() {
		asyncUpdateAvailablePlanPricesIfNecessary();
	}

	@Override
	public final long getBalance() {
		// Returns the stored time of the last plan price update, parsed as a long; 0 when it was
		// never stored.
		return Long.valueOf(syncFetchPreference("last_plan_prices_update_time", "0"));
	}

	@Override
	public final void updateView() {
		if (!rightDrawerInitialized) {
			// Makes onPrepareOptionsMenu run again so the filter button can appear.
			invalidateOptionsMenu();
			filterFragment = PlanMatcherFilterFragment.newInstance();
			getSupportFragmentManager().beginTransaction().replace(R.id.linear_layout_right_drawer, filterFragment).commit();

			drawerLayout2.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int newState) {}

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {}

				@Override
				public void onDrawerOpened(View drawerView) {}

				@Override
				public void onDrawerClosed(View drawerView) {
					if (drawerView == rightDrawer) {
						// Restore the filter UI to the saved filter
						PlanMatcherFilterFragment fragment = filterFragment;
						// The saved filter is read through the fragment's static delegate.
						RecommendedPlanFilter filter = PlanMatcherFilterFragment.delegate.getRecommendedPlanFilter();
						fragment.selectedCarriers = new HashSet<String>(filter.getCarriers());
						// A box is checked when its carrier tag is absent from the saved carrier
						// list; with saved carriers [A], A's box is unchecked and every other box
						// is checked.
						for (View carrierView : fragment.carrierViews) {
							((CheckBox) carrierView.findViewById(R.id.checkbox))
									.setChecked(!fragment.selectedCarriers.contains(carrierView.getTag()));
						}
						// Restores the saved line count, discarding any unsaved choice made in the
						// drawer.
						fragment.selectLineCount(filter.getMaxLines());
					}
				}
			});

			drawerLayout2.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawer);
			rightDrawerInitialized = true;
		}
	}

	@Override
	public final void refreshRecommendations() {
		// Closing the drawer fires onDrawerClosed, which resets the filter UI to the saved filter;
		// showRecommendations saves first, so the UI then shows the new choice.
		drawerLayout2.closeDrawer(rightDrawer);
	}

	@Override
	protected final void onLastSeenPlanOrderUpdated() {
		super.onLastSeenPlanOrderUpdated();
		// Dropping the cached list makes populatePlans fetch plans in the new order.
		availablePlans2 = null;
		shouldUpdateLastSeen = true;
		if (planMatcherFragment != null && planMatcherFragment.isAdded()) {
			planMatcherFragment.populatePlans();
		}
	}

	private Fragment createPlanFragment() {
		// Also stores the fragment in planMatcherFragment so later callbacks can reach it; the
		// region flag defaults to false.
		planMatcherFragment = AvailablePlansFragment.newInstance(
				getDaysBeforePlanMatcher(), preferences.getBoolean(
						"plan_matcher_region_confirmed", false));
		return planMatcherFragment;
	}

	private void reloadPlanFragment() {
		// Does nothing when no plan fragment exists; removal and replacement are two separate
		// transactions.
		if (planMatcherFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(planMatcherFragment).commit();
			planMatcherFragment = null;
			Fragment frag = createPlanFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, frag).commit();
		}
	}

	@Override
	public final void onScaleChanged(float cost, int lineCount) {
		// Example: with stored cost 40 and 2 lines, onScaleChanged(40, 2) does nothing, while
		// onScaleChanged(35, 2) saves both preferences, sends the cost check-in, clears the list
		// and asks the engine for a new plan order.
		if (cost != planCost || lineCount != planLineCount) {
			syncUpdatePreference("my_plan_cost", String.valueOf(cost));
			syncUpdatePreference("my_plan_line_count",
					String.valueOf(lineCount));
			if (cost > 0) {
				syncSendCheckInWithReason(CheckInReasonEnum.MonthlyCostConfigured);
			}
			if (planMatcherFragment != null && planMatcherFragment.isAdded()) {
				planMatcherFragment.clearPlans();
			}
			if (planRecommendationIsAvailable()) {
				setDataDisabledMsgDisplayed(true);
				asyncStartUpdatePlanOrder();
			}
			// Fields are updated last so the comparison above uses the previous values.
			planCost = cost;
			planLineCount = lineCount;
		}
	}

	@Override
	public final List<String> getRecommendedPlanNames() {
		if (carrierNames == null) {
			carrierNames = syncFetchAllDistinctCarrierNames();
		}
		return carrierNames;
	}

	@Override
	public final RecommendedPlanFilter getRecommendedPlanFilter() {
		if (recommendedPlanFilter == null) {
			Gson mGson = new Gson();
			String filter = syncFetchPreference("recommended_plan_filter", "");
			// With no stored filter, a default is built whose line limit is the largest of the
			// shared device count, the stored line count and 2.
			if (StringUtil.isEmpty(filter)) {
				RecommendedPlanFilter f = new RecommendedPlanFilter();
				int sharedMemberCount = 0;
				if (sharedPlanConfig.getIsShared()) {
					sharedMemberCount = syncFetchAllSharedPlanDevices().size();
				}
				int myLineCount = Integer.valueOf(syncFetchPreference("my_plan_line_count", "0"));
				// Example: a shared plan with 3 devices and my_plan_line_count "1" gives
				// max(max(3, 1), 2) = 3; without a shared plan and "1", it gives 2.
				f.setMaxLines(Math.max(Math.max(sharedMemberCount, myLineCount), 2));
				recommendedPlanFilter = f;
				filter = mGson.toJson(f);
				// Saving the default makes later first loads take the JSON branch.
				syncUpdatePreference("recommended_plan_filter", filter);
			} else {
				recommendedPlanFilter = mGson.fromJson(filter, RecommendedPlanFilter.class);
			}
			// maxLines is synced from the filter only on this first load.
			maxLines = recommendedPlanFilter.getMaxLines();
		}
		return recommendedPlanFilter;
	}

	@Override
	public final void showRecommendations() {
		Gson mGson = new Gson();
		// Fetching first means a first load resets maxLines to the stored value before it is
		// applied. filterFragment must exist, which updateView ensures.
		RecommendedPlanFilter filter = getRecommendedPlanFilter();
		// Copies the pending line count and carrier selection from the filter UI into the cached
		// filter before saving it as JSON.
		filter.setMaxLines(maxLines);
		filter.setCarriers(new ArrayList<String>(filterFragment.selectedCarriers));
		String filterString = mGson.toJson(filter);
		syncUpdatePreference("recommended_plan_filter", filterString);
		// Both caches are dropped so populatePlans fetches plans and count under the new filter.
		availablePlans2 = null;
		availablePlanCount = null;
		if (planMatcherFragment != null && planMatcherFragment.isAdded()) {
			planMatcherFragment.clearPlans();
			planMatcherFragment.populatePlans();
		}
		refreshRecommendations();
	}

	@Override
	public final void selectRecommendedPlan(int maxLines) {
		this.maxLines = maxLines;
	}

	@Override
	public final long getUsageTotal(UsageCategoryEnum usageCategoryEnum) {
		long usage;
		// Each category reads its stored average; a missing preference or any other category
		// yields 0.
		switch (usageCategoryEnum) {
			case Data:
				usage = Long.valueOf(syncFetchPreference("average_data_usage", "0"));
				break;
			case Message:
				usage = Long.valueOf(syncFetchPreference("average_text_usage", "0"));
				break;
			case Voice:
				usage = Long.valueOf(syncFetchPreference("average_voice_usage", "0"));
				break;
			default:
				usage = 0L;
				break;
		}
		return usage;
	}

	@Override
	public final List<AvailablePlan> getAvailablePlans() {
		// A null or empty engine result leaves the cache null, so the next call asks again, and a
		// fresh empty list is returned.
		if (availablePlans2 == null) {
			availablePlans2 = syncAllRecommendedPlansWithoutDetails(true,
					getRecommendedPlanFilter());
			if (availablePlans2 == null || availablePlans2.size() == 0) {
				availablePlans2 = null;
				return new ArrayList<AvailablePlan>();
			}
			// A new list invalidates the cached count, so getSelectedPlanIndex fetches it again.
			availablePlanCount = null;
		}
		return availablePlans2;
	}

	@Override
	public final int getSelectedPlanIndex() {
		// Returns the engine's available plan count, cached until a list fetch or pause clears it.
		if (availablePlanCount == null) {
			availablePlanCount = syncFetchAvailablePlanCount();
		}
		return availablePlanCount;
	}

	@Override
	public final void updateRegionSelection() {
		// Keeps the plan caches across the next pause only; onResume sets shouldClearCache back to
		// true.
		shouldClearCache = false;
	}

	@Override
	public final float getPriceFactor() {
		// Returns the stored monthly cost, or 0 when none is stored.
		return Float.valueOf(syncFetchPreference("my_plan_cost", "0"));
	}

	@Override
	public final List<AvailableRegion> getRegions() {
		if (availableRegions == null) {
			availableRegions = syncFetchAvailableRegions();
		}

		return availableRegions;
	}

	@Override
	public final AvailableRegion getSelectedRegion() {
		// Not cached, unlike getRegions; each call asks the engine.
		return syncFetchDefaultRegion();
	}

	@Override
	public final void selectRegion(final AvailableRegion newRegion) {
		// Ignored while usage is loading. Otherwise the region is marked confirmed even when
		// newRegion is null.
		if (!isUsageLoading()) {
			preferencesEditor.putBoolean("plan_matcher_region_confirmed", true).commit();
			if (newRegion != null) {
				syncUpdatePreference("region_request_default_region",
						newRegion.getRegionCode());

				getSupportFragmentManager().beginTransaction().remove(planMatcherFragment).commit();
				planMatcherFragment = null;

				// The message stays up when getDaysBeforePlanMatcher is 0 or less; otherwise a new
				// plan fragment replaces it at once.
				setDataDisabledMsgDisplayed(true);
				if (getDaysBeforePlanMatcher() > 0) {
					setDataDisabledMsgDisplayed(false);
					Fragment frag = createPlanFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
				}
				// The reply comes back through onPlanMatcherResponse, which rebuilds the fragment
				// on failure or NotFound.
				asyncSendPlansFetchRequest();
			} else {
				reloadPlanFragment();
			}
		}
	}

	@Override
	public void onPlanMatcherResponse(PlanMatcherResponse response) {
		String.format("onPlanMatcherResponse(%s)", response.toString());
		switch (response.getRequestType()) {
			case SendPlanDetailsRequest:
			case SendPlansRequest:
				if (!response.getWasSuccessful()) {
					Toast.makeText(this, getString(R.string.Notification_Error_SomethingWentWrongMessage), Toast.LENGTH_SHORT).show();
					setDataDisabledMsgDisplayed(false);
					// selectRegion removed the plan fragment; the plans already known are shown again.
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createPlanFragment()).commit();
				} else if (response.getServerResponseCode() == ServerResponseCodeEnum.NotFound) {
					setDataDisabledMsgDisplayed(false);
					Fragment frag = createPlanFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
				}
				break;
			case UpdatePlanOrderRequest:

				setDataDisabledMsgDisplayed(false);
				// The check-in flags are read from preferences once and then kept in the Boolean
				// fields.
				if (sendTenPercentCheckin == null) {
					sendTenPercentCheckin = Boolean.valueOf(syncFetchPreference("should_send_10_percent_checkin", "false"));
				}
				boolean send10 = sendTenPercentCheckin;
				if (sendTwentyPercentCheckin == null) {
					sendTwentyPercentCheckin = Boolean.valueOf(syncFetchPreference("should_send_20_percent_checkin", "false"));
				}
				boolean send20 = sendTwentyPercentCheckin;
				if (send10 || send20) {
					float cost = Float.valueOf(syncFetchPreference("my_plan_cost", "0"));
					// The cost > 0 test keeps the division below from dividing by zero.
					if (availablePlans2 != null && !availablePlans2.isEmpty() && cost > .0f) {
						for (AvailablePlan p : availablePlans2) {
							// Example: cost 50 and plan cost 42 give diff 0.16, which sends only
							// the 10% check-in; a plan at 38 gives 0.24 and sends both. Each
							// check-in is sent at most once, because its flag is cleared.
							float diff = ((cost - p.getCost()) / cost);
							if (diff > 0.1f && send10) {
								syncSendCheckInWithReason(CheckInReasonEnum.MoreThan10PercentSavings);
								syncUpdatePreference("should_send_10_percent_checkin", "false");
								sendTenPercentCheckin = false;
								send10 = false;
							}
							if (diff > 0.2f && send20) {
								syncSendCheckInWithReason(CheckInReasonEnum.MoreThan20PercentSavings);
								syncUpdatePreference("should_send_20_percent_checkin", "false");
								sendTwentyPercentCheckin = false;
								send20 = false;
							}
						}
					}
				}
				// Drops the cached plans and repopulates the fragment in the new order.
				onLastSeenPlanOrderUpdated();
				break;
			case UpdatePlanPricesRequest:
				setDataDisabledMsgDisplayed(false);
				// A price update rebuilds the plan fragment so it reads fresh prices.
				Fragment frag = createPlanFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, frag).commit();
				break;
			default:
				break;
		}
	}

	@Override
	public final boolean isPlanMatcherNotificationEnabled() {
		if (notificationEnabled == null) {
			// Read once from the global preferences (default true) and cached.
			notificationEnabled = getGlobalBoolPref("plan_matcher_notification_enabled", true);
		}
		return notificationEnabled;
	}

	@Override
	public final void setPlanMatcherNotificationEnabled(boolean enabled) {
		notificationEnabled = enabled;
		setGlobalBoolPref("plan_matcher_notification_enabled", notificationEnabled);

		// A check-in is sent only when notifications are turned on.
		if (notificationEnabled) {
			syncSendCheckInWithReason(CheckInReasonEnum.PlanMatcherNotifyOnMatch);
		}
	}

	private Boolean notificationEnabled;
	/**
	 * Package-private and null until the first plan-order reply loads them.
	 */
	Boolean sendTenPercentCheckin;
	Boolean sendTwentyPercentCheckin;

	@Override
	public final Currency getCurrency() {
		Currency currency = null;
		// Currency comes first from the stored code; otherwise from the subscriber's home network
		// country, or from the last known network country (default "US") combined with the app's
		// language string.
		try {
			String code = syncFetchPreference("available_plan_currency_code", null);
			if (code != null) {
				currency = Currency.getInstance(code);
			} else {
				MobileSubscriber mobileSubscriber = syncFetchActiveSubscriber();
				String isoCountryCode = mobileSubscriber != null
						&& mobileSubscriber.getHomeNetwork() != null ? mobileSubscriber
						.getHomeNetwork().getIsoCountryCode()
						: syncFetchPreference(
								"last_known_network_country_iso",
								"US");
				currency = Currency.getInstance(new Locale(
						getString(R.string.iso639LanguageCode), isoCountryCode));

			}
		} catch (IllegalArgumentException e) {
			Log.w("PlanMatcherActivity", "Currency unknown! Falling back to USD");
			currency = Currency.getInstance("USD");
		}
		return currency;
	}

	@Override
	public final void refreshPlans() {
		// Records the last seen plan order at most once per plan-order update.
		if (shouldUpdateLastSeen) {
			syncUpdateLastSeenAvailablePlanOrder();
			shouldUpdateLastSeen = false;
		}
	}

	@Override
	public final boolean isReady() {
		return syncIsPlanOrderingReady();
	}

	@Override
	public final boolean isRegionSelectionEnabled() {
		// Region selection is enabled only once the engine reports prices ready for update.
		return syncIsPriceUpdateReady();
	}

	@Override
	public final void reloadRegions() {
		setDataDisabledMsgDisplayed(true);
		syncRegisterPlanMatcherListener();
	}

	@Override
	public final void showRegionPicker() {
		setDataDisabledMsgDisplayed(false);
	}

	@Override
	public final void dismissDialogs() {
		String planMatcherEventTime = syncFetchPreference("has_used_plan_matcher_event_sent", "0");
		// Sets the flag to "1" only when it is still "0"; any other stored value is left as is.
		if (StringUtil.equals("0", planMatcherEventTime)) {
			syncUpdatePreference("has_used_plan_matcher_event_sent", "1");
		}
	}
}
