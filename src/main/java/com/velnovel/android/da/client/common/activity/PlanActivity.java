/*
 * Shows the user's mobile and roaming plans with their data usage in a MyPlansFragment and answers
 * the fragment's PlanSelectionView calls. getAllPlans loads the plans lazily and caches them in
 * fields until forceReload is set on resume or after a plan change. fetchUsageForPlan starts
 * asynchronous usage requests keyed by task id in pendingRequests. Their replies, from
 * onFetchedTotalUsage or from FetchUsageForSharedPlanDevice successes, pass through
 * applyUsageResponse into per-plan series. updateTotals then turns the series into mobileUsage and
 * roamingUsage, counts shared devices, refreshes the fragment and, for a configured shared plan,
 * either shows the roaming warning or requests a group sync.
 */
package com.velnovel.android.da.client.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.data.OnBoardingSeries;
import com.velnovel.android.da.client.common.data.Screen;
import com.velnovel.android.da.client.common.databuffer.MyPlansFragment;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.MessageDialog;
import com.velnovel.android.da.client.common.dialog.SharedPlanWarningDialog;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.PlanSelectionView;
import com.velnovel.android.da.client.common.utils.AnalyticsHelper;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * My Plans screen
 * 
 */
public class PlanActivity extends DrawerActivity implements PlanSelectionView
{
    /**
     * Makes onEngineConnected add the fragment only once per activity instance, even if the engine
     * connects again.
     */
    private boolean fragmentCommitted;

    /** The fragment for the main content of the screen. */
    private MyPlansFragment planFragment;

    /** 
     * Whether the roaming warning dialog has been shown this session.
     */
    private boolean roamingWarningShown;
    
    /**
     * Tracks the user's acceptance of roaming within a shared plan.
     */
    private boolean roamingWarningAccepted;

    /**
     * Number of devices in the shared group, or 0 when the mobile plan is not shared. It is
     * exposed through getSharedDeviceCount.
     */
    private int sharedDeviceCount;

    /**
     * True while the fragment's selection menu is open. In that state the drawer is locked, the
     * drawer indicator is hidden, a navigation click closes the menu, and the home item is
     * reported as unhandled.
     */
    private boolean selectionMode;
    
    /**
     * openNewPlan comes from the launching intent and autoOpenFab from a first-time preference;
     * either one sets the first argument passed to MyPlansFragment.newInstance.
     */
    private boolean openNewPlan;
    private boolean autoOpenFab;
    private boolean abandoningSharePlan;

    /**
     * mobilePlan holds either the shared Mobile config or nonSharedMobilePlan, the first Mobile
     * plan of the device, depending on whether shared plan is active. roamingPlan is the first
     * Roaming plan. getAllPlans fills all three, and they stay null until it runs.
     */
    private IPlanConfig 
        mobilePlan,
        nonSharedMobilePlan,
        roamingPlan;
    
    /**
     * Each holds the plan adjustment plus the series total for its mode; updateTotals recomputes
     * them and getPlanUsage reads them.
     */
    private long 
        roamingUsage,
        mobileUsage;
    
    /**
     * Set by reloadPlan and on resume (a plan screen may have changed the plans): getAllPlans
     * fetches the plans again instead of using the cached ones.
     */
    private boolean forceReload;

    /**
     * Holds the plan chosen in confirmRemovePlan while the clear confirmation is open; it is set
     * back to null once the plan has been reset.
     */
    private IPlanConfig planToClear;

    /**
     * Constructor
     */
    public PlanActivity()
    {
        super(R.string.Title_MyPlans, true, true, R.layout.phone_layout_empty, true);
        
        roamingWarningShown = 
        roamingWarningAccepted = false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        if (i != null)
        {
            // The extra is removed after reading, so this intent asks for a new plan only once.
            openNewPlan = i.getBooleanExtra("intent.new.plan", false);
            i.removeExtra("intent.new.plan");
        }
        
        /*
         * Auto open the fab until it has been shown once - note that on first open, planFragment is null!
         */
        autoOpenFab = preferences.getBoolean("first_time_auto_open_fab", true);
    }
     
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open fragment menu; only when no menu is open does it leave the
        // screen.
        if (planFragment != null && planFragment.mMenuOpen)
        {
            planFragment.hideMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected final void onNavigationClick(boolean isShortPress)
    {
        if (!selectionMode || planFragment == null)
        {
            super.onNavigationClick(isShortPress);
        } 
        else
        {
            planFragment.hideMenu();
        }
    }
    
    @Override
    protected void onResume()
    {
        forceReload = true;
        super.onResume();
        AnalyticsHelper.startPage(this, Screen.ViewPlans);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsHelper.endPage(this, Screen.ViewPlans);
    }
    
    @Override
    protected final void onEngineConnected()
    {
        // Uses the same drawer lock rule as setSelectionMode.
        setDrawerLocked(!selectionMode);
        
        super.onEngineConnected();

        // The fragment is created once. On that first creation the openNewPlan request is consumed
        // and the first-time preference is written false, so later launches no longer auto-open
        // the fab.
        if (!fragmentCommitted)
        {
            planFragment = MyPlansFragment.newInstance(autoOpenFab || openNewPlan, this.planRecommendationIsAvailable(), this);

            openNewPlan = false;
            if (autoOpenFab)
            {
                preferencesEditor.putBoolean("first_time_auto_open_fab", false).commit();
            }

            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, planFragment);
            transaction.commit();
            
            fragmentCommitted = true;
        }
    }
    
    @Override
    protected final void updateTotals()
    {
        super.updateTotals();

        // Each series adds its plan's adjustment value to the series total for the current
        // usageFilter; for example, an adjustment of 100 and a total of 400 give 500. mobilePlan
        // and roamingPlan must already be loaded by getAllPlans because they are dereferenced
        // here, and series of any other mode are only logged.
        for (IUsageSeries usageSeries : getSeries())
        {
            switch (usageSeries.getPlanModeType())
            {
                case Mobile:
                    mobileUsage = mobilePlan.getPlanAdjustmentValueAtTime(null) + usageSeries.getTotalUsage(usageFilter);
                    break;

                case Roaming:
                    roamingUsage = roamingPlan.getPlanAdjustmentValueAtTime(null) + usageSeries.getTotalUsage(usageFilter);
                    break;

                default:
                    Log.format("Unexpected plan mode type in list [%s]", usageSeries.getPlanModeType().name());
                    break;
            }
        }
        
        // While the mobile plan is shared, the device count is fetched synchronously on every
        // totals update; otherwise it is reset to 0.
        if (mobilePlan.getIsShared())
        {
            sharedDeviceCount = syncFetchAllSharedPlanDevices().size();
        } else
        {
            sharedDeviceCount = 0;
        }
        
        setUsageLoading(false);
        
        // The list is refreshed only while the fragment is attached to the activity.
        if (planFragment != null && planFragment.isAdded())
        {
            planFragment.refreshPlanList();
        }
        
        // For a configured shared mobile plan: while isRoamingWarningPending holds, the roaming
        // warning is queued until it has been shown once. Otherwise a group sync is requested.
        if (mobilePlan.getIsShared() && mobilePlan.getIsConfigured())
        {
            if (isRoamingWarningPending())
            {
                // The warning is shown at most once per activity instance and only after the
                // fragment exists; both dialog callbacks set roamingWarningShown.
                if (!roamingWarningShown && planFragment != null)
                {
                    showSingleDialogOfType(DialogType.MyPlansRoamingWarningDialog);
                }
            } else
            {
                asyncSendGenericSyncRequest();
            }
        }
    }
    
    @Override
    protected final List<IPlanConfig> getAllPlans()
    {
        /*
         * Lazy-load the plan configs
         */
        final List<IPlanConfig> plans = new ArrayList<IPlanConfig>();
        {
            // Mobile plans are fetched again on first use or after forceReload, and the first
            // Mobile plan is kept as the non-shared one in either case.
            if (mobilePlan == null || forceReload)
            {
                boolean sharePlanActive = syncGetIsSharedPlanActive();
                
                // A device can have not-shared plan, even shared plan feature is enabled
                nonSharedMobilePlan = syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
                
                if (sharePlanActive)
                {
                    // With shared plan active, the mobile slot holds the shared Mobile config from
                    // getRecommendedPlanFilter; otherwise it holds the device's own plan.
                    mobilePlan = getRecommendedPlanFilter();
                } else
                {
                    mobilePlan = nonSharedMobilePlan;
                }
            }
            
            if (roamingPlan == null || forceReload)
            {
                roamingPlan = syncFetchPlanByType(PlanModeTypeEnum.Roaming).get(0);
            }
            
            // The flag is cleared after one reload, so later calls reuse the cached configs. The
            // list always holds the mobile plan first and the roaming plan second.
            forceReload = false;
            plans.add(mobilePlan);
            plans.add(roamingPlan);
        }
        
        return plans;
    }
    
    @Override
    protected final void fetchUsageForPlan(IPlanConfig config)
    {
        boolean isSharePlan = config.getIsShared();
        
        // The request covers the plan period that contains lastRefreshDate, from its start
        // boundary to its end boundary.
        Date usageRangeStart = config.clampToPeriodBoundary(lastRefreshDate, BoundaryTypeEnum.StartBoundary);
        Date usageRangeEnd = config.clampToPeriodBoundary(lastRefreshDate, BoundaryTypeEnum.EndBoundary);

        /*
         * A shared plan collects the usage of every device in the group; with a single device
         * the usage of the device's own plan of the same mode is fetched instead.
         */
        IPlanConfig planConfig = config;
        if (isSharePlan)
        {
            List<SharedPlanDevice> sharedPlanDeviceList = syncFetchAllSharedPlanDevices();
            int nSharedDevices = sharedPlanDeviceList.size();
            
            if (nSharedDevices == 1)
            {
                /*
                 * No other device is in the group, return the actual planConfig usage
                 */
                planConfig = syncFetchPlanByType(config.getPlanModeType()).get(0);
            } else
            {
                // Device usages are summed into the shared series, so it starts from zero.
                ((OnBoardingSeries) getOrCreateSeries(config, UsageCategoryEnum.Data)).setUsage(usageFilter, 0L);
                // One request is issued per device, each stored against the shared config, so
                // every reply adds into the same series; two devices reporting 300 and 200 give a
                // total of 500. The early return means no total-usage request is made for the
                // group.
                for (SharedPlanDevice sharedPlanDevice : sharedPlanDeviceList)
                {
                    Log.format("Fetching usage for [%d] [%s]", sharedPlanDevice.getId(), sharedPlanDevice.getServerDeviceId());
                    
                    String taskId = asyncFetchUsageForSharedPlanDevice(sharedPlanDevice, usageRangeStart.getTime(), usageRangeEnd.getTime());

                    pendingRequests.put(taskId, config);
                }

                return;
            }
        } 
        
        // Non-shared plans, and a shared plan with a single device, request total data usage that
        // excludes zero-rated traffic; the cast requires the config to be a PlanConfig.
        String taskId = asyncFetchTotalUsage(usageRangeStart.getTime(), usageRangeEnd.getTime(), Arrays.asList((PlanConfig)planConfig), UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly);

        /*
         * Store the GUID for the request for asynchronous handling
         */
        pendingRequests.put(taskId, planConfig);
    }
    
    @Override
    public void onFetchedTotalUsage(UsageResponse usageResponse)
    {
        final String guid = usageResponse.getGuid();
        // A reply whose task id is no longer pending is only logged and does not change any
        // series.
        if (!pendingRequests.containsKey(guid))
        {
            Log.format("Request [%s] no longer required", guid);
        } else
        {
            /*
             * Use the plan that originally made the request
             */
            IPlanConfig planConfig = pendingRequests.get(usageResponse.getGuid());
            applyUsageResponse(planConfig, usageResponse);
        }
    }
    
    @Override
    protected final void applyUsageResponse(IPlanConfig config, UsageResponse usageResponse) 
    {
        final String guid = usageResponse.getGuid();

        // Shared configs add each reply onto the series, which fetchUsageForPlan zeroed first;
        // other configs overwrite it with the single reply's total.
        OnBoardingSeries usageSeries = (OnBoardingSeries) getOrCreateSeries(config, usageResponse.getUsageCategory());
        if (config.getIsShared())
        {
            usageSeries.setUsage(usageFilter, usageSeries.getTotalUsage(usageFilter) + usageResponse.getTotalUsage());
        } else
        {
            usageSeries.setUsage(usageFilter, usageResponse.getTotalUsage());
        }
        
        /*
         * Remove the pending request
         */
        pendingRequests.remove(guid);

        refreshIfIdle();
    }
    
    @Override
    protected final IUsageSeries createUsageSeries(IPlanConfig plan)
    {
        // Every series on this screen is an OnBoardingSeries, which the casts in fetchUsageForPlan
        // and applyUsageResponse rely on.
        return new OnBoardingSeries(plan, lastRefreshDate);
    }
    
    /**
     * After a plan was reset or the group left: the plans are fetched again with their usage.
     */
    private void reloadPlan(IPlanConfig planConfig)
    {
        forceReload = true;
        reloadUsage();
    }

    /**
     * PIN of the shared mobile plan's group.
     */
    private String getSharedPlanPin()
    {
        // The cast requires mobilePlan to be a SharedPlanPlanConfig, which holds only if shared
        // plan was active when getAllPlans last loaded it.
        return ((SharedPlanPlanConfig) mobilePlan).getSharedPlanGroup().getGroupPin();
    }

    /**
     * The plan config to be registered against the Mobile usage category.
     * 
     * @return the shared plan config for the Mobile plan mode, unconfigured if shared plan is not active.
     */
    private SharedPlanPlanConfig getRecommendedPlanFilter()
    {
        SharedPlanPlanConfig sharedPlanPlanConfig = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        
        if (sharedPlanPlanConfig.getIsConfigured() && !syncGetIsSharedPlanActive())
        {
            // Shouldn't be able to have sharedPlanPlanConfig enabled when shared plan is not active
            sharedPlanPlanConfig.setIsConfigured(false);
            // The corrected config is saved back so the stored state matches the one returned.
            syncUpdateSharedPlanConfig(sharedPlanPlanConfig);
        }
        
        return sharedPlanPlanConfig;
    }
    
    @Override
    public final void removeDialogListener(BaseDialogFragment dialog)
    {
        switch (dialog.getDialogType())
        {
            // Dismissing the warning without accepting marks it as shown and rejected.
            // updateTotals therefore does not show it again, and isRoamingWarningPending stays
            // true while the phone is roaming-only, which keeps the group sync from being sent.
            case MyPlansRoamingWarningDialog:
                roamingWarningShown = true;
                roamingWarningAccepted = false;

                if (planFragment != null)
                {
                    // not accepted
                    planFragment.resumePendingAction(false);
                }
                
                break;
                
            default:
                super.removeDialogListener(dialog);
                break;
        }
        
        // Every dialog is dismissed here after it is handled, including those passed on to the
        // superclass.
        dialog.dismiss();
    }
    
    @Override
    public final void notifyDialogDismissed(BaseDialogFragment dialog)
    {
        switch (dialog.getDialogType())
        {
            case MyPlansRoamingWarningDialog:
                // Accepted: isRoamingWarningPending now returns false, and the group sync skipped
                // earlier is sent.
                roamingWarningShown = true;
                roamingWarningAccepted = true;
                
                if (planFragment != null)
                {
                    planFragment.resumePendingAction(true);
                }
                
                asyncSendGenericSyncRequest();
                break;
                
            // Leaving the group is only requested here; the plan reload follows in
            // handleSharedPlanSuccess once the leave request succeeds.
            case AbandonSharePlan:
                abandoningSharePlan = true;
                
                asyncSendGroupLeaveRequest(null);
                
                break;
                
            case ClearPlanConfirmationDialog:
                // Nothing is reset unless confirmRemovePlan stored a plan first.
                if (planToClear != null)
                {
                    syncResetPlan((PlanConfig)planToClear);
                    reloadPlan(planToClear);
                    
                    setUsageLoading(true);
                    planToClear = null;
                }
                break;
            // Reached when the SharedPlanWarningDialog shown by applyPlanConfig is confirmed,
            // giving the same result as when no warning is needed.
            case SharedPlanWarningDialog:
                planFragment.openSetPlan();
                break;
            default:
                super.notifyDialogDismissed(dialog);
                break;
        }
    }
    
    @Override
    public final IPlanConfig findPlanByMode(PlanModeTypeEnum planModeType)
    {
        IPlanConfig planConfig = null;
        switch (planModeType)
        {
            case Mobile:
                planConfig = mobilePlan;
                break;
            case Roaming:
                planConfig = roamingPlan;
                break;
            // Any other mode is logged and gives null.
            default:
                Log.e("PlanActivity", "Unexpected PlanConfig requested");
                break;
        }
        return planConfig;
    }
    
    @Override
    public final  long getPlanUsage(PlanModeTypeEnum planModeType)
    {
        long usage = 0;
        
        // Any mode other than Mobile or Roaming gives 0.
        switch (planModeType)
        {
            case Mobile:
                usage = mobileUsage;
                break;
            case Roaming:
                usage = roamingUsage;
                break;
            default:
                break;
        }
        
        return usage;
    }

    @Override
    public final int getSharedDeviceCount()
    {
        return sharedDeviceCount;
    }

    @Override
    public final boolean arePlansLoaded()
    {
        return mobilePlan != null && roamingPlan != null;
    }
    
    @Override
    public final void requestGroupPinReset(boolean isGroupOwner)
    {
        // Only the group owner sends a PIN reset with the current group PIN; anyone else gets a
        // message dialog instead.
        if (isGroupOwner)
        {
            asyncSendGroupPinUpdateRequest(getSharedPlanPin(), SharedPlanPinRequestTypeEnum.reset);
        } else
        {
            showSingleDialog(MessageDialog.newInstance(getResources().getString(R.string.OnBoarding_Shared_NotifyAdminForNewPin_Description)));
        }
    }
    
    @Override
    public final void setSelectionMode(boolean open)
    {
        selectionMode = open;
        
        /*
         * Lock or circumvent the drawer
         */
        setDrawerLocked(!selectionMode);
        // The drawer is locked and its indicator hidden for exactly as long as selection mode
        // lasts.
        drawerToggle.setDrawerIndicatorEnabled(!selectionMode);
    }

    @Override
    public final void confirmRemovePlan(IPlanConfig config)
    {
        // Shared plans ask to leave the group; other plans are stored in planToClear for the
        // ClearPlanConfirmationDialog handler.
        if (config.getIsShared())
        {
            showDialogOfType(DialogType.AbandonSharePlan);
        } else
        {
            planToClear = config;
            showDialogOfType(DialogType.ClearPlanConfirmationDialog);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        
        switch (item.getItemId())
        {
            case android.R.id.home:
                // In selection mode the home item is reported as unhandled; every other item is
                // unhandled too, since only home is checked.
                if (!selectionMode)
                {
                    handled = super.onOptionsItemSelected(item);
                } else
                {
                    handled = false;
                }
                break;
        }
        
        return handled;
    }
    
    @Override
    public final void applyPlanConfig(final PlanConfig planConfig)
    {
        boolean hasZeroRatedApps, 
                hasDailyCap;
        {
            // A warning dialog is shown when the plan has any zero-rated app rule or an enabled
            // daily alert rule, and null or empty lists count as none. Example: one enabled Daily
            // rule and no zero-rated rules shows the dialog with only the daily-cap flag set.
            List<ZeroRatedAppRule> zeroRatedAppRules = syncFetchZeroRatedAppRulesForPlanConfig(planConfig);
            hasZeroRatedApps = zeroRatedAppRules != null && zeroRatedAppRules.size() != 0;
            
            List<AlertRule> alertRules = syncFetchAlertRulesForPlan(planConfig);
            hasDailyCap = false;
            if (alertRules != null && alertRules.size() != 0)
            {
                /*
                 * Check to see is they have a daily cap
                 */
                for (AlertRule alertRule : alertRules)
                {
                    if (alertRule.getEnabled() && alertRule.getIntervalType() == IntervalTypeEnum.Daily)
                    {
                        hasDailyCap = true;
                        break;
                    }
                }
            }
        }
        
        if (hasZeroRatedApps || hasDailyCap)
        {
            this.showDialog2(SharedPlanWarningDialog.newInstance(hasZeroRatedApps, hasDailyCap), false);
        }  else
        {
            /*
             * No warning required, go directly to plan setup view
             */
            planFragment.openSetPlan();
        }
    }
    
    @Override
    public final boolean isRoamingWarningPending()
    {
        // True while the warning has not been accepted and the phone reports roaming-only;
        // accepting the dialog is the only thing that sets the accepted flag.
        return !roamingWarningAccepted && syncIsPhoneInRoamingOnly();
    }
    
    @Override
    public final void showRoamingWarning()
    {
        showSingleDialogOfType(DialogType.MyPlansRoamingWarningDialog);
    }

    @Override
    public final void markPlanConfigToSharedPlan()
    {
        syncUpdatePreference("plan_config_to_shared_plan", "true");
    }
    
    @Override
    protected final void handleSharedPlanError(SharedPlanResponse sharedPlanResponse)
    {
        new StringBuilder("Request failed... Type: ").append(sharedPlanResponse.getRequestType().name());
        super.handleSharedPlanError(sharedPlanResponse);
    }

    @Override
    public final void handleSharedPlanSuccess(final SharedPlanResponse sharedPlanResponse)
    {   
        new StringBuilder("Request success! Type: ").append(sharedPlanResponse.getRequestType().name());
        super.handleSharedPlanSuccess(sharedPlanResponse);
        
        switch(sharedPlanResponse.getRequestType()) 
        {
            case SendGroupSyncRequest:
                // A successful group sync only switches the usage display to loading.
                setUsageLoading(true);
                
            break;
                
            case SendGroupLeaveRequest:
                // After leaving the group, the shared config is fetched again, which clears
                // isConfigured if shared plan is no longer active, and then the plans and usage
                // are reloaded.
                reloadPlan(getRecommendedPlanFilter());
                setUsageLoading(true);
            break;
                
            case SendGroupPinUpdateRequest:
                // The cached mobile plan still holds the group with the old PIN
                forceReload = true;
                setUsageLoading(true);
            break;
                
            case FetchUsageForSharedPlanDevice:
            {
                // Device usage replies are wrapped in a data UsageResponse with the same task id,
                // so applyUsageResponse adds them to the shared series just like total-usage
                // replies.
                final String guid = sharedPlanResponse.getGuid();
                final IPlanConfig planConfig;
                if (!pendingRequests.containsKey(guid))
                {
                    Log.format("Request [%s] no longer required", guid);
                } else
                {
                    planConfig = pendingRequests.get(guid);
                    
                    UsageResponse usageResponse = new UsageResponse();
                    {
                        usageResponse.setGuid(guid);
                        usageResponse.setContentType(UsageResponseTypeEnum.TotalUsage);
                        usageResponse.setTotalUsage(sharedPlanResponse.getUsage());
                        usageResponse.setDevice(sharedPlanResponse.getSharedPlanDevice());
                        usageResponse.setUsageCategory(UsageCategoryEnum.Data);
                    }
                    applyUsageResponse(planConfig, usageResponse);
                }
            }
            break;
                
            default:
                Log.format("Unexpected response type [%s]", sharedPlanResponse.getRequestType().name());
                break;
        }
    }

    @Override
    public void onAutomationHelper(AutomationTaskEnum ate) throws RemoteException
    {
        super.onAutomationHelper(ate);
        
        switch (ate)
        {
            case ClickPlanOfType:
                // Automation hook: with the selection menu open and an argument given, it clicks
                // the first menu item whose name contains the argument; no match means no click.
                if (planFragment != null && planFragment.isAdded() && selectionMode && ate.getDebugStringArgument() != null)
                {
                    int resId = -1;
                    
                    for (int i = 0; i < planFragment.mMenuItems.size(); i++)
                    {
                        if (planFragment.mMenuItems.get(i).name.contains(
                                (ate.getDebugStringArgument())))
                        {
                            resId = i;
                            break;
                        }
                    }
                    if (resId >= 0)
                    {
                        planFragment.mPopupMenu.performItemClick(resId);
                    }
                }
                break;
                
            default:
                String.format("Not interested in AutomationTask %s",ate.name());
                break;
        }
    }
}
