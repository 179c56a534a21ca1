package com.velnovel.android.da.client.common.activity;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.ApiProvider;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.ErrorDialogFactory;
import com.velnovel.android.da.client.common.dialog.LoadingDialog;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.report.Report;
import com.velnovel.android.da.client.common.report.ReportFactory;
import com.velnovel.android.da.client.common.report.ReportType;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.IEngineEventListener;
import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.LeanplumEventsEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.interfaces.IDataManagerServiceActivity;
import com.velnovel.android.da.common.utilities.AppsFlyerManager;
import com.velnovel.android.da.common.utilities.FabricHelper;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.common.utilities.VersionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base activity for screens that talk to the engine. It wraps the engine's sync and async
 * services, keeps a first-in-first-out queue of dialogs with only the head on screen, and runs a
 * delayed loading spinner. Subclasses supply onEngineConnected, handleSharedPlanSuccess,
 * handleSharedPlanError and onLastSeenPlanOrderUpdated.
 */
public abstract class DataManagerServiceActivity extends BaseActivity implements DialogListener, IDataManagerServiceActivity
{
    /**
     * Shared by all subclasses; written on each resume.
     */
    static boolean isLastActivityDifferent = false;

    /**
     * First-in-first-out queue; index 0 is the dialog showing or next to show.
     */
    List<BaseDialogFragment> dialogQueue     = new ArrayList<>();

    /**
     * Created in onCreate. It carries the spinner runnables, which onPause clears.
     */
    private Handler handler;
    private long spinnerStartTime;
    private boolean dialogShowing            = false;
    private boolean isConnectingToEngine     = false;
    private boolean isLoadingShown           = false;
    private boolean isAlarmDialogEnabled     = true;
    /**
     * Set by the list overload of asyncSendGroupUpdateRequest and reset when the group update
     * response arrives. It changes how shared plan responses are routed.
     */
    private boolean useLocalDevices          = false;

    /**
     * Bit mask changed only through setDialogFlag; it starts with just the 2 bit set.
     */
    int dialogFlags = 2;


    // ------------------------------------------------------------------------
    // overriding methods :: android implementations
    // ------------------------------------------------------------------------

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    protected void onResume()
    {
        Log.format("onResume(%s)", this.getClass().getSimpleName());
        super.onResume();
        // Reset so that checkIsConnectedToEngine below can call onEngineConnected again for this
        // resume.
        isConnectingToEngine = false;
        try {
            // This activity is registered with AsyncHandler only between onResume and onPause;
            // onPause undoes both settings.
            AsyncHandler.getInstance().setActivity(this);
            AsyncHandler.getInstance().setPaused(false);

            // The flag is static, so every subclass sees the value from the most recent resume. It
            // is true when a different activity class name is stored, and false when none is
            // stored or the stored name matches this class. This method only reads last_activity.
            String lastActivity = getSharedPreferences("mdm_preferences", MODE_PRIVATE).getString("last_activity", null);
            if (lastActivity != null && !lastActivity.equals(this.getClass().getName()))
            {
                isLastActivityDifferent = true;
            }
            else
            {
                isLastActivityDifferent = false;
            }

            checkIsConnectedToEngine();

        }
        catch (SecurityException e)
        {
            // If thrown, the remaining steps, including checkIsConnectedToEngine, are skipped for
            // this resume.
            Log.w("DataManagerActivity", "Application does not have permission to access services");
        }
    }

    @Override
    protected void onPause()
    {
        Log.format("onPause(%s)", this.getClass().getSimpleName());
        super.onPause();
        AsyncHandler.getInstance().setPaused(true);
        AsyncHandler.getInstance().setActivity(null);
        // Clears isLoadingShown, so the first request after the next resume starts the spinner
        // from scratch.
        setLoadingSpinner(false, true);
        // Drops every pending show, dismiss and deferred-check runnable on this handler, including
        // one just posted above. The explicit dismiss below closes whatever dialog is at the head.
        handler.removeCallbacksAndMessages(null);

        // Dismiss all dialogs
        if (dialogShowing && this.getCurrentDialog() != null)
        {
            this.getCurrentDialog().dismiss();
        }
        // Dialogs still waiting in the queue are discarded and are not replayed on resume.
        // dialogShowing is reset only in addDialogListener.
        dialogQueue.clear();
    }


    // ------------------------------------------------------------------------
    // transaction/session (sync/async) :: engine sdk
    // ------------------------------------------------------------------------

    /*
     * Synchronous Request(s)
     */

    @Override
    public final boolean syncCheckDatabaseConnection()
    {
        return ApiProvider.getInstance().getEngineConnectListener().checkDatabaseConnectionSync();
    }

    /**
     * Checks if cellular data is enabled.
     * @return true if data is enabled.
     */
    @Override
    public boolean syncCheckIfDataIsEnabled()
    {
        // Each sync wrapper returns its initial value when the service throws RemoteException, so
        // a failure reads as false, null, zero or an empty answer.
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().checkIfDataIsEnabled();
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Retrieve the active subscriber
     * @return the active subscriber
     */
    @Override
    public MobileSubscriber syncFetchActiveSubscriber()
    {
        MobileSubscriber returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchActiveSubscriber();
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     *  Fetches the active plan
     *  @return the active plan
     */
    @Override
    public PlanConfig syncFetchActivePlan()
    {
        PlanConfig returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchActivePlan();
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    public List<PlanConfig> syncFetchAllPlans()
    {
        try
        {
            // Empty list when the call throws, the same as a plan-free answer.
            List<PlanConfig> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchAllPlans();
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    /**
     * Fetches all the plans of the specified type
     */
    public List<PlanConfig> syncFetchPlanByType(PlanModeTypeEnum plan)
    {
        try
        {
            List<PlanConfig> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchPlanByType(plan);
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    /**
     * Updates a {@link PlanConfig}, which has been modified from one of the getters.
     *
     * @param planToUpdate
     *          the plan to update.
     */
    public boolean syncUpdatePlan(PlanConfig planToUpdate)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updatePlan(planToUpdate);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Resets the configuration of a plan
     *
     * @param planToReset
     *          the plan to reset
     */
    @Override
    public PlanConfig syncResetPlan(PlanConfig planToReset)
    {
        PlanConfig returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().resetPlan(planToReset);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Adds the alert rule to the plan.
     *
     * @param alertRule
     *          the alert rule to add
     */
    @Override
    public boolean syncAddAlertRuleToPlan(AlertRule alertRule)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().addAlertRuleToPlan(alertRule);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Removes the alert rule from the plan.
     *
     * @param alertRule
     *          the alert rule to remove
     */
    @Override
    public boolean syncRemoveAlertRuleFromPlan(AlertRule alertRule)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().removeAlertRuleFromPlan(alertRule);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Updates the alert rule for the plan.
     *
     * @param alertRule
     *          the alert rule to update
     */
    @Override
    public boolean syncUpdateAlertRuleForPlan(AlertRule alertRule)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateAlertRuleForPlan(alertRule);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public boolean syncEnableOrDisableAlerts(boolean enabled)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().enableOrDisableAlerts(enabled);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public boolean syncEnableOrDisableNotifications(boolean enable)
    {
        // Starts false, like the other boolean wrappers, so a RemoteException here reports
        // failure.
        boolean returnVar = false;

        try
        {
            returnVar = DataAssistantApplication.getSyncService().enableOrDisableNotifications(enable);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }

        return returnVar;
    }

    /**
     * Fetches all the alert rules for the plan.
     *
     * @param plan
     *          the plan to which the alert rule belongs
     */
    @Override
    public List<AlertRule> syncFetchAlertRulesForPlan(PlanConfig plan)
    {
        try
        {
            List<AlertRule> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchAlertRulesForPlan(plan);
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    /**
     * Fetches Alert Rule for the plan by alert name
     *
     * @param plan
     *          the plan for which we wish to retrieve the alert
     */
    @Override
    public AlertRule syncFetchAlertRuleForPlanByName(PlanConfig plan, String alertName, boolean isPrimary)
    {
        AlertRule returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchAlertRuleForPlanByName(plan, alertName, isPrimary);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Updates the entity that corresponds to the triggered alert.
     *
     * @param alertToUpdate
     *          the alert data type that was modified
     */
    @Override
    public boolean syncUpdateTriggeredAlert(TriggeredAlert alertToUpdate)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateTriggeredAlert(alertToUpdate);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Acknowledges that the User has been notified of the device removal
     */
    public void syncAcknowledgeDeviceRemoved()
    {
        try
        {
            DataAssistantApplication.getSyncService().acknowledgeDeviceRemoved();
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Cancels all PlanMatcher notifications.
     */
    public void syncCancelPlanMatcherNotifications()
    {
        try
        {
            DataAssistantApplication.getSyncService().cancelPlanMatcherNotifications();
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Fetches the preference specified by the preferenceCode
     *
     * @param preferenceCode
     *          the code for the preference
     * @param defaultVal
     *          the value returned when the preference cannot be fetched
     */
    @Override
    public String syncFetchPreference(String preferenceCode, String defaultVal)
    {
        try
        {
            // defaultVal is returned on either caught exception. This is the only wrapper that
            // also catches NullPointerException.
            String returnVar = defaultVal;
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchPreference(preferenceCode, defaultVal);
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            catch (NullPointerException e)
            {
                // We can probably ignore this, but we should check that the service
                // is started before using elsewhere.
                FabricHelper.logException(e, "getSyncService() returned null");
            }
            return returnVar;
        }
        finally
        {
        }
    }

    /**
     * Updates the preference specified by the preferenceCode
     *
     * @param preferenceCode
     *          the code for the preference
     * @param preferenceValue
     *          the new value of the field specified by the preferenceCode
     */
    @Override
    public boolean syncUpdatePreference(String preferenceCode, String preferenceValue)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updatePreference(preferenceCode, preferenceValue);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Cancels the specified request
     *
     * @param transactionId
     *          the id of the request to cancel
     */
    @Override
    public boolean syncCancelRequest(String transactionId)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().cancelRequest(transactionId);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public boolean syncCancelRequests(List<String> transactionIds)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().cancelRequests(transactionIds);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Tells the SyncService to mark the Terms of Service as accepted or not.
     *
     * @param accepted
     *          represents whether the user has accepted the TOS or not.
     */
    @Override
    public void syncAcceptTermsOfService(boolean accepted)
    {
        try
        {
            DataAssistantApplication.getSyncService().acceptTermsOfService(accepted);
            // The tracking event is sent only on acceptance, and only after the service call has
            // returned; a RemoteException skips it.
            if (accepted)
            {
                // Track the TOS acceptance with AppsFlyer
                AppsFlyerManager.trackEvent(
                        getApplicationContext(),
                        LeanplumEventsEnum.EVENT_ACCEPT_TOS.getEventName(),
                        String.valueOf(accepted));
            }
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * @return true if reporting is enabled, false otherwise
     */
    @Override
    public boolean syncGetReportingEnabled()
    {
        boolean returnVal = false;
        try
        {
            returnVal = DataAssistantApplication.getSyncService().getReportingEnabled();
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVal;
    }

    /**
     * Enables or disables reporting in the sync service
     */
    @Override
    public void syncSetReportingEnabled(boolean enabled)
    {
        try
        {
            DataAssistantApplication.getSyncService().setReportingEnabled(enabled);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Enables or disables location monitoring in the sync service
     */
    @Override
    public void syncSetLocationMonitoringEnabled(boolean enabled)
    {
        try
        {
            DataAssistantApplication.getSyncService().setLocationMonitoringEnabled(enabled);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Sets the state of the specified component on the persistent notification.
     */
    @Override
    public void syncSetPersistentNotificationState(PersistentNotificationComponentEnum component, boolean isVisible)
    {
        try
        {
            DataAssistantApplication.getSyncService().setPersistentNotificationState(component, isVisible);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Register an Engine event listener
     */
    @Override
    public void syncRegisterEventListener(final IEngineEventListener listener)
    {
        try
        {
            DataAssistantApplication.getSyncService().registerEventListener(listener);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Unregister an Engine event listener
     */
    @Override
    public void syncUnregisterEventListener(final IEngineEventListener listener)
    {
        try
        {
            DataAssistantApplication.getSyncService().unregisterEventListener(listener);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Fetches the {@link SharedPlanPlanConfig} for the specified plan mode type.
     *
     * @param planModeType
     *          the mode whose config is to be fetched
     */
    @Override
    public SharedPlanPlanConfig syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum planModeType)
    {
        SharedPlanPlanConfig returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchSharedPlanConfigForPlanModeType(planModeType);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Updates a {@link SharedPlanPlanConfig}.
     *
     * @param configToUpdate
     *        the config object to update
     */
    @Override
    public boolean syncUpdateSharedPlanConfig(SharedPlanPlanConfig configToUpdate)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateSharedPlanConfig(configToUpdate);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Fetches the shared plan device of this device.
     */
    @Override
    public SharedPlanDevice syncFetchSharedPlanDevice()
    {
        SharedPlanDevice returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchSharedPlanDevice();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public boolean syncUpdateSharedPlanDeviceAndUserDisplayName(String displayName)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateSharedPlanDeviceAndUserDisplayName(displayName);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Fetches all the devices in the group
     */
    @Override
    public List<SharedPlanDevice> syncFetchAllSharedPlanDevices()
    {
        try
        {
            List<SharedPlanDevice> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchAllSharedPlanDevices();
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    /**
     * Updates a {@link SharedPlanAlertRule}.
     *
     * @param alertRuleToUpdate
     *        the object to be updated
     */
    @Override
    public boolean syncUpdateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule alertRuleToUpdate)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateSharedPlanAlertRuleForSharedPlan(alertRuleToUpdate);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Fetches the alert rules for the specified {@link SharedPlanPlanConfig}.
     *
     * @param plan
     *        the {@link SharedPlanPlanConfig} for which alert rules are to be fetched
     */
    @Override
    public List<SharedPlanAlertRule> syncFetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig plan)
    {
        try
        {
            List<SharedPlanAlertRule> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchSharedPlanAlertRulesForSharedPlan(plan);
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    /**
     * Fetches a {@link SharedPlanAlertRule}
     *
     * @param plan
     *        the {@link SharedPlanPlanConfig} for which alert is to be fetched
     *
     * @param alertCode
     *        the code for the alert rule that is needed
     *
     * @param isPrimary
     *          is the alert primary or secondary.
     */
    @Override
    public SharedPlanAlertRule syncFetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig plan, String alertCode, boolean isPrimary)
    {
        SharedPlanAlertRule returnVar = null;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchSharedPlanAlertRuleForSharedPlanByName(plan, alertCode, isPrimary);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Updates the entity that corresponds to the {@link SharedPlanTriggeredAlert}.
     *
     * @param alertToUpdate
     *        the {@link SharedPlanTriggeredAlert} to be updated.
     */
    @Override
    public boolean syncUpdateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert alertToUpdate)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateSharedPlanTriggeredAlert(alertToUpdate);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    /**
     * Fetches whether the shared plan feature is active or not.
     */
    @Override
    public boolean syncGetIsSharedPlanActive()
    {
        boolean returnVal = false;
        try
        {
            returnVal = DataAssistantApplication.getSyncService().getIsSharedPlanActive();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVal;
    }

    /**
     * Updates the shared plan allotments.
     */
    @Override
    public boolean updateSharedPlanAllocations(long primary_allocation_bytes, long secondary_allocation_bytes)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().updateSharedPlanAllocations(primary_allocation_bytes, secondary_allocation_bytes);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public void syncForceUpdateWidgets()
    {
        try
        {
            DataAssistantApplication.getSyncService().forceUpdateWidgets();
        }
        catch (RemoteException e)
        {
            // Ignore, loop until ready
        }
        finally
        {
        }
    }

    @Override
    public int syncFetchAppOpenCountsForUid(long uid, long startDate, long endDate)
    {
        int count = 0;
        try
        {
            count = DataAssistantApplication.getSyncService().fetchAppOpenCountsForUid(uid, startDate, endDate);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return count;
    }

    @Override
    public void syncSendCheckInWithReason(CheckInReasonEnum reason)
    {
        // Same as passing force = false.
        syncSendCheckInWithReason(reason, false);
    }

    @Override
    public void syncSendCheckInWithReason(CheckInReasonEnum reason, boolean force)
    {
        try
        {
            DataAssistantApplication.getSyncService().sendCheckInWithReason(reason, force);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    @Override
    public long syncFetchEarliestUsageDate(List<PlanConfig> plans)
    {
        // Always asks for the Data category; 0 when the call throws.
        long usageDate = 0;
        try
        {
            usageDate = DataAssistantApplication.getSyncService().fetchEarliestUsageDate(plans, UsageCategoryEnum.Data);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return usageDate;
    }

    @Override
    public long syncFetchEarliestLocationUsageDate(List<PlanConfig> configs)
    {
        long earliestUsageDate = 0;

        try
        {
            earliestUsageDate = DataAssistantApplication.getSyncService().fetchEarliestLocationUsageDate(configs);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }

        return earliestUsageDate;
    }

    @Override
    public long syncFetchTotalUsage(long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter)
    {
        long total = 0;
        try
        {
            total = DataAssistantApplication.getSyncService().fetchTotalUsage(startDate, endDate, plans, usageCategory, usageFilter);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return total;
    }

    /**
     * Fetches a list of {@link AppVersion} rules
     */
    @Override
    public List<AppVersion> syncFetchAllAppVersions()
    {
        try
        {
            List<AppVersion> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchAllAppVersions();
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    @Override
    public List<ZeroRatedAppRule> syncFetchZeroRatedAppRulesForPlanConfig(PlanConfig plan)
    {
        try
        {
            List<ZeroRatedAppRule> returnVal = new ArrayList<>();
            try
            {
                returnVal = DataAssistantApplication.getSyncService().fetchZeroRatedAppRulesForPlanConfig(plan);
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVal;
        }
        finally
        {
        }
    }

    @Override
    public boolean syncCreateOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean isRequestedFromUser)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().createOrUpdateZeroRatedAppRule(rule, isRequestedFromUser);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public List<ZeroRatedTimeSlot> syncFetchZeroRatedTimeSlotsForPlanConfig(PlanConfig plan)
    {
        try
        {
            List<ZeroRatedTimeSlot> returnVal = new ArrayList<>();
            try
            {
                returnVal = DataAssistantApplication.getSyncService().fetchZeroRatedTimeSlotsForPlanConfig(plan);
            }
            catch (RemoteException e)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVal;
        }
        finally
        {
        }
    }

    @Override
    public int syncCreateZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot)
    {
        // Returns -1 when the call throws.
        int returnVar = -1;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().createZeroRatedTimeSlot(timeSlot);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public boolean syncCreateOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot, boolean isModifiedByUser)
    {
        boolean returnVar = false;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().createOrUpdateZeroRatedTimeSlot(timeSlot, isModifiedByUser);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public boolean syncIsPhoneInRoamingOnly()
    {
        boolean returnVal = false;
        try
        {
            returnVal = DataAssistantApplication.getSyncService().isPhoneInRoamingOnly();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVal;
    }

    @Override
    public List<AvailablePlan> syncAllRecommendedPlansWithoutDetails(boolean includeNetworkPlans, RecommendedPlanFilter filter)
    {
        try
        {
            List<AvailablePlan> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchAllRecommendedPlansWithoutDetails(includeNetworkPlans, filter);
            }
            catch (RemoteException ignored)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    @Override
    public List<AvailablePlan> syncFetchRecommendedPlans(int startIndex, int endIndex, boolean needBestPlan, boolean includeNetworkPlans, RecommendedPlanFilter filter)
    {
        try
        {
            List<AvailablePlan> returnVar = new ArrayList<>();
            try
            {
                returnVar = DataAssistantApplication.getSyncService().fetchRecommendedPlansInRange(startIndex, endIndex, needBestPlan, includeNetworkPlans, filter);
            }
            catch (RemoteException ignored)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVar;
        }
        finally
        {
        }
    }

    @Override
    public int syncFetchUnseenRecommendedPlanCount(RecommendedPlanFilter filter)
    {
        // Returns -1 when the call throws, not 0.
        int returnVar = -1;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchUnseenRecommendedPlanCount(filter);
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public List<AvailableRegion> syncFetchAvailableRegions()
    {
        try
        {
            List<AvailableRegion> returnVal = new ArrayList<>();
            try
            {
                returnVal = DataAssistantApplication.getSyncService().fetchAvailableRegions();
            }
            catch (RemoteException ignored)
            {
                // Ignore for now, but we could loop until the service is ready
            }
            return returnVal;
        }
        finally
        {
        }
    }

    @Override
    public AvailableRegion syncFetchDefaultRegion()
    {
        AvailableRegion returnVal = null;
        try
        {
            returnVal = DataAssistantApplication.getSyncService().fetchDefaultRegion();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVal;
    }

    @Override
    public List<String> syncFetchAllDistinctCarrierNames()
    {
        List<String> returnVal = new ArrayList<>();
        try
        {
            returnVal = DataAssistantApplication.getSyncService().fetchAllDistinctCarrierNames();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVal;
    }

    @Override
    public int syncFetchAvailablePlanCount()
    {
        // Returns 0 when the call throws, the same as a count of none.
        int returnVar = 0;
        try
        {
            returnVar = DataAssistantApplication.getSyncService().fetchAvailablePlanCount();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVar;
    }

    @Override
    public long syncFetchMonthlyAverageUsage(PlanConfig plan, UsageCategoryEnum usageCategory)
    {
        long average = 0;

        try {
            average = DataAssistantApplication.getSyncService().fetchMonthlyAverageUsage(plan, usageCategory);
        } catch (RemoteException e) {
            Log.e("DataManagerActivity", "Failed to communicate with service", e);
        } finally {
        }

        return average;
    }

    @Override
    public int syncFetchDaysBeforePlanMatcherReady()
    {
        int returnVal = 0;

        try {
            returnVal = DataAssistantApplication.getSyncService().fetchDaysBeforePlanMatcherReady();
        } catch (RemoteException e) {
            Log.e("DataManagerActivity", "Failed to communicate with service", e);
        } finally {
            // Logs in finally, so a failed call is logged with 0.
            Log.format("<-- syncFetchDaysBeforePlanMatcherReady(%d)", returnVal);
        }

        return returnVal;
    }

    @Override
    public void syncUpdateLastSeenAvailablePlanOrder()
    {
        try
        {
            DataAssistantApplication.getSyncService().updateLastSeenAvailablePlanOrder();
            // Runs only when the service call did not throw.
            onLastSeenPlanOrderUpdated();
        }
        catch (RemoteException e)
        {
            Log.e("DataManagerActivity", "updateLastSeenAvailablePlanOrderIfNecessary()");
        }
    }

    @Override
    public void syncUpdateAvailablePlanOrder()
    {
        try
        {
            DataAssistantApplication.getSyncService().updateAvailablePlanOrder();
        }
        catch (RemoteException e)
        {
            Log.e("DataManagerActivity", "syncUpdatePlanOrder()");
        }
    }

    @Override
    public boolean syncIsPlanOrderingReady()
    {
        boolean ready = false;

        try {
            ready = DataAssistantApplication.getSyncService().fetchIsOrderingReady();
        } catch (RemoteException e) {
            Log.e("DataManagerActivity", "Failed to communicate with service", e);
        } finally {
        }

        return ready;
    }

    @Override
    public boolean syncIsPriceUpdateReady()
    {
        boolean ready = false;

        try {
            ready = DataAssistantApplication.getSyncService().fetchIsPlanPriceUpdateReady();
        } catch (RemoteException e) {
            Log.e("DataManagerActivity", "Failed to communicate with service", e);
        } finally {
        }

        return ready;
    }

    @Override
    public boolean syncResetSharedPlanConfig()
    {
        boolean result = false;

        try {
            result = DataAssistantApplication.getSyncService().resetSharedPlanConfig();
        } catch (RemoteException e) {
            Log.e("DataManagerActivity", "Failed to communicate with service", e);
        } finally {
        }

        return result;
    }

    @Override
    public SharedPlanPlanConfig syncClearSharedPlanConfig()
    {
        SharedPlanPlanConfig result = null;

        try {
            result = DataAssistantApplication.getSyncService().clearSharedPlanConfig();
        } catch (RemoteException e) {
            Log.e("DataManagerActivity", "Failed to communicate with service", e);
        } finally {
        }

        return result;
    }

    @Override
    public boolean syncGetRemoteRequestComplete()
    {
        boolean returnVal = false;
        try
        {
            returnVal = DataAssistantApplication.getSyncService().getRemoteRequestComplete();
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return returnVal;
    }

    @Override
    public void syncRegisterPlanMatcherListener()
    {
        try
        {
            // Registers the shared Callback instance as the plan matcher listener.
            DataAssistantApplication.getSyncService().registerPlanMatcherListener(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /*
     * Asynchronous Request(s)
     */

    @Override
    public void asyncFetchDatabaseExtract(long minDate, long maxDate)
    {
        try
        {
            DataAssistantApplication.getAsyncService().fetchDatabaseExtract(minDate, maxDate, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    @Override
    public void asyncFetchDebugPackage(long minDate, long maxDate)
    {
        try
        {
            DataAssistantApplication.getAsyncService().fetchDebugPackage(minDate, maxDate, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Checks if the database connection is active
     */
    @Override
    public final void asyncCheckDatabaseConnection()
    {
        // Goes through the engine connect listener, not the async service.
        ApiProvider.getInstance().getEngineConnectListener().checkDatabaseConnectionAsync();
    }

    /**
     * Fetches a list of all triggered alerts.
     */
    @Override
    public void asyncFetchAllTriggeredAlerts()
    {
        try
        {
            DataAssistantApplication.getAsyncService().fetchAllTriggeredAlerts(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Fetches a list of all triggered alerts for the plan.
     *
     * @param plan
     *          the plan for which we wish to retrieve triggered alerts
     */
    @Override
    public void asyncFetchTriggeredAlertsForPlan(PlanConfig plan)
    {
        try
        {
            DataAssistantApplication.getAsyncService().fetchTriggeredAlertsForPlan(plan, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Fetches all usage data specified by the parameters.
     */
    @Override
    public String asyncFetchRawUsage(long startTime, long endTime, List<PlanConfig> plans, UsageCategoryEnum usageCategory,
                                     UsageFilterEnum usageFilter)
    {
        // The id is made here and given to both the service and the caller, so the caller can
        // match the later response. It is returned even when the call threw.
        String requestId = Util.getGuid();
        try
        {
            DataAssistantApplication.getAsyncService().fetchRawUsage(requestId, startTime, endTime, plans, usageCategory, usageFilter,
                    com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return requestId;
    }

    @Override
    public String asyncFetchUsage(long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean isRoamingIncluded,
                                  boolean isZeroRatedIncluded, IntervalTypeEnum intervalType, int intervalCount, Date firstDayOfWeek)
    {
        String guid = Util.getGuid();
        try
        {
            // firstDayOfWeek is converted to MdmDate for the service.
            DataAssistantApplication.getAsyncService().fetchUsage(guid, startDate, endDate, plans, usageCategory, usageFilter, isRoamingIncluded, isZeroRatedIncluded, intervalType, intervalCount, MdmDate.fromDate(firstDayOfWeek), com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return guid;
    }

    @Override
    public String asyncFetchUsageInRegion(long startDate, long endDate, GeoRegion region, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean
            isZeroRatedIncluded)
    {
        String guid = Util.getGuid();
        try
        {
            DataAssistantApplication.getAsyncService().fetchUsageInRegion(guid, startDate, endDate, region, plans, usageCategory, usageFilter, isZeroRatedIncluded,
                    com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return guid;
    }

    /**
     * Fetches the total usage for the date period specified by the parameters.
     */
    @Override
    public String asyncFetchTotalUsage(long startDate, long endDate, List<PlanConfig> plans, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter)
    {
        String guid = Util.getGuid();
        try
        {
            DataAssistantApplication.getAsyncService().fetchTotalUsage(guid, startDate, endDate, plans, usageCategory, usageFilter, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return guid;
    }

    /**
     * Fetches the earliest usage date for the plans.
     */
    @Override
    public String asyncFetchEarliestUsageDate(List<PlanConfig> plans, UsageCategoryEnum usageCategory)
    {
        String guid = Util.getGuid();
        try
        {
            DataAssistantApplication.getAsyncService().fetchEarliestUsageDate(guid, plans, usageCategory, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return guid;
    }

    @Override
    public String asyncFetchEarliestLocationUsageDate(List<PlanConfig> configs)
    {
        String guid = Util.getGuid();

        try
        {
            DataAssistantApplication.getAsyncService().fetchEarliestLocationUsageDate(guid, configs, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
        }
        finally
        {
        }

        return guid;
    }

    @Override
    public void asyncExportDatabase(String filePath)
    {
        try
        {
            DataAssistantApplication.getAsyncService().exportDatabase(filePath, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    @Override
    public void asyncImportDatabase(String filePath, long offsetMillis)
    {
        try
        {
            DataAssistantApplication.getAsyncService().importDatabase(filePath, offsetMillis, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Sends a generic sync request to the remote server.
     */
    @Override
    public void asyncSendGenericSyncRequest()
    {
        // Same as a non-manual request.
        asyncSendGenericSyncRequest(false);
    }

    @Override
    public void asyncSendGenericSyncRequest(boolean isManualRequest)
    {
        try
        {
            DataAssistantApplication.getAsyncService().sendGenericSyncRequest(isManualRequest);
        }
        catch (RemoteException e)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Calls the syncService to fetch all shared plan details from server.
     */
    @Override
    public void asyncSendGroupSyncRequest()
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupSyncRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupSyncRequest(getStoredGuid(), com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            // Stops the spinner that ensureInternetForRequest started, because the request call
            // threw.
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to the server to fetch the details of the group associated with the specified PIN code.
     *
     * @param pin
     *          the PIN code for the shared plan
     */
    @Override
    public void asyncSendGroupFetchRequestWithPin(String pin)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupFetchRequestWithPin))
            {
                DataAssistantApplication.getAsyncService().sendGroupFetchRequestWithPin(getStoredGuid(), pin, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    @Override
    public void asyncSendGroupFetchServerIdOnlyRequestWithPin(String pin)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupFetchServerIdOnlyRequestWithPin))
            {
                // The stored server id is cleared before sending, and only after the connectivity
                // check has passed.
                syncUpdatePreference("remote_shared_plan_server_id", "");
                DataAssistantApplication.getAsyncService().sendGroupFetchServerIdOnlyRequestWithPin(pin, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to the server to update the specified group.
     *
     * @param groupName
     *          the new name for the shared plan group
     * @param gCode
     *          the gCode for the group to edit
     * @param plan
     *          the plan with which the shared plan group is to be edited
     * @param isNewGroup
     *          represents whether the group is a newly created group or an edit of an existing plan
     * @param sharedPlanDevices
     *          the {@link List<SharedPlanDevice>} device objects, representing the devices in the group
     */
    @Override
    public void asyncSendGroupUpdateRequest(String groupName, String gCode, SharedPlanPlanConfig plan, boolean isNewGroup, List<SharedPlanDevice> sharedPlanDevices, boolean useLocal)
    {
		// The field stays set until the group update response arrives. It changes how
		// onSharedPlanResponse and handleSharedPlanResponse treat shared plan responses until then.
		useLocalDevices = useLocal;
        asyncSendGroupUpdateRequest(groupName, gCode, plan, isNewGroup, sharedPlanDevices);
    }

    /**
     * The useLocalDevices parameter shadows the field. This overload passes the parameter to the
     * service and leaves the field unchanged.
     */
    @Override
    public void asyncSendGroupUpdateRequest(String groupName, String gCode, SharedPlanPlanConfig plan, boolean isNewGroup, boolean useLocalDevices)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupUpdateRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupUpdateRequestWithLocalDevices(groupName, gCode, plan, isNewGroup, useLocalDevices, com.velnovel.android.da.common.sdk.implementation
                        .Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    @Override
    public void asyncSendGroupUpdateRequest(String groupName, String gCode, SharedPlanPlanConfig plan, boolean isNewGroup, List<SharedPlanDevice> sharedPlanDevices)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupUpdateRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupUpdateRequest(groupName, gCode, plan, isNewGroup, sharedPlanDevices, com.velnovel.android.da.common.sdk.implementation.Callback
                        .getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to the server to delete the specified group.
     *
     * @param gCode
     *          the gCode for the group to delete
     */
    @Override
    public void asyncSendGroupDeleteRequest(String gCode)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupDeleteRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupDeleteRequest(gCode, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to the server to create a new group with the specified gCode.
     *
     * @param gCode
     *          the gCode to associate with the new group.
     */
    @Override
    public void asyncSendGroupCreateRequest(String gCode)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupCreateRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupCreateRequest(gCode, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to the server to create or invalidate the PIN code for the group, based on the requestType
     * value.
     *
     * @param pin
     *          the new PIN code for the group
     */
    @Override
    public void asyncSendGroupPinUpdateRequest(String pin, SharedPlanPinRequestTypeEnum requestType)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupPinUpdateRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupPinUpdateRequest(pin, requestType, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Calls the syncService to send the join group request to the server.
     */
    @Override
    public void asyncSendGroupJoinRequest()
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupJoinRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupJoinRequest(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    @Override
    public void asyncSendDeviceRegisterRequest()
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendDeviceRegisterRequest))
            {
                DataAssistantApplication.getAsyncService().sendDeviceRegisterRequest(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to the server to delete a specified device.
     *
     * @param gCode
     *          the gCode for the group
     * @param sharedPlanDevice
     *          the device to delete
     */
    @Override
    public void asyncSendDeviceDeletionRequest(String gCode, SharedPlanDevice sharedPlanDevice)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendDeviceDeletionRequest))
            {
                DataAssistantApplication.getAsyncService().sendDeviceDeletionRequest(gCode, sharedPlanDevice, com.velnovel.android.da.common.sdk
                        .implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    @Override
    public void asyncSendCombinedJoinAndRegisterRequest()
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendCombinedJoinAndRegisterRequest))
            {
                DataAssistantApplication.getAsyncService().sendCombinedJoinAndRegisterRequest(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Calls the syncService to send the leave group request to the server.
     */
    @Override
    public void asyncSendGroupLeaveRequest(String gCode)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendGroupLeaveRequest))
            {
                DataAssistantApplication.getAsyncService().sendGroupLeaveRequest(gCode, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            // The spinner was not started for a leave request, so this stop does nothing unless
            // another request left it running.
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a request to fetch the stats for all devices in the shared plan.
     */
    @Override
    public void asyncSendStatsFetchRequest(long startDate, long endDate)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendStatsFetchRequest))
            {
                DataAssistantApplication.getAsyncService().sendStatsFetchRequest(startDate, endDate, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Fetches the detailed stats for a particular device, by calling the syncService.
     *
     * @param sharedPlanDevice
     *          the device for which stats are to be updated
     * @param startDate
     *          start date of the billing cycle for which stats are to be fetched
     * @param endDate
     *          end date of the billing cycle for which stats are to be fetched
     */
    @Override
    public void asyncSendStatsDetailFetchRequest(SharedPlanDevice sharedPlanDevice, long startDate, long endDate)
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendStatsDetailFetchRequest))
            {
                DataAssistantApplication.getAsyncService().sendStatsDetailFetchRequest(sharedPlanDevice, startDate, endDate, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Sends a stats report request to the server.
     */
    @Override
    public void asyncSendStatsReportRequest()
    {
        try
        {
            if (ensureInternetForRequest(SharedPlanRequestTypeEnum.SendStatsReportRequest))
            {
                DataAssistantApplication.getAsyncService().sendStatsReportRequest(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
            }
        }
        catch (RemoteException ignored)
        {
            setLoadingSpinner(false, false);
        }
        finally
        {
        }
    }

    /**
     * Fetch the total usage by period for the {@link SharedPlanUser}.
     */
    @Override
    public String asyncFetchUsageForSharedPlanUser(SharedPlanUser sharedPlanUser, long startDate, long endDate)
    {
        String guid = Util.getGuid();

        try
        {
            DataAssistantApplication.getAsyncService().fetchUsageForSharedPlanUser(guid, sharedPlanUser, startDate, endDate, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
        return guid;
    }

    /**
     * Sends a request to fetch the plan matcher plans.
     */
    @Override
    public void asyncSendPlansFetchRequest()
    {
        try
        {
            DataAssistantApplication.getAsyncService().sendPlansFetchRequest(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    @Override
    public String asyncFetchUsageForSharedPlanDevice(SharedPlanDevice sharedPlanDevice, long startTime, long endTime)
    {
        String guid = Util.getGuid();

        try
        {
            DataAssistantApplication.getAsyncService().fetchUsageForSharedPlanDevice(guid, sharedPlanDevice, startTime, endTime, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }

        return guid;
    }

    @Override
    public String asyncFetchUsageForSharedPlanGroup(SharedPlanGroup sharedPlanGroup, long startTime, long endTime)
    {
        String guid = Util.getGuid();

        try
        {
            DataAssistantApplication.getAsyncService().fetchUsageForSharedPlanGroup(guid, sharedPlanGroup, startTime, endTime, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }

        return guid;
    }

    /**
     * Calls the syncService to fetch all shared plan triggered alerts.
     */
    @Override
    public void asyncFetchAllSharedPlanTriggeredAlerts()
    {
        try
        {
            DataAssistantApplication.getAsyncService().fetchAllSharedPlanTriggeredAlerts(com.velnovel.android.da.common.sdk.implementation
                    .Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Fetches the recommended plans within the specified range, by calling the syncService.
     *
     * @param startIndex
     *          the start of the index for the range from recommended plans are to be fetched
     * @param endIndex
     *          the end of the range at which recommended plans are to be fetched
     * @param needBestPlan
     *          represents whether to include the best plan in the range
     * @param includeNetworkPlans
     *          represents whether to fetch only the out of network plans or both on network and out of network plans in
     *          the range of plans fetched
     */
    @Override
    public void asyncFetchRecommendedPlansInRange(int startIndex, int endIndex, boolean needBestPlan, boolean includeNetworkPlans, RecommendedPlanFilter filter)
    {
        try
        {
            DataAssistantApplication.getAsyncService().fetchRecommendedPlansInRange(startIndex, endIndex, needBestPlan, includeNetworkPlans, filter, com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    /**
     * Starts updating the plan order.
     */
    @Override
    public void asyncStartUpdatePlanOrder()
    {
        try
        {
            DataAssistantApplication.getAsyncService().updatePlanOrder(com.velnovel.android.da.common.sdk.implementation.Callback.getInstance());
        }
        catch (RemoteException ignored)
        {
            // Ignore for now, but we could loop until the service is ready
        }
        finally
        {
        }
    }

    // Asynchronous
    @Override
    public void asyncUpdateAvailablePlanPricesIfNecessary()
    {
        try
        {
            DataAssistantApplication.getAsyncService().updateAvailablePlanPricesIfNecessary();
        }
        catch (RemoteException e)
        {
            Log.e("DataManagerActivity", "syncUpdateAvailablePlanPricesIfNecessary()");
        }
    }

    @Override
    public void asyncStartDebugDataGeneration(long startDate, long endDate, int minUsageBytes, int maxUsageBytes, String[] packagesToInclude,
                                              int numberOfPackagesPerInterval, boolean autoStopInsertion, ICallback callback)
    {
        try
        {
            // Uses the caller's callback instead of the shared Callback instance.
            DataAssistantApplication.getAsyncService().debugGenerateData(startDate, endDate, minUsageBytes, maxUsageBytes, packagesToInclude,
                    numberOfPackagesPerInterval, autoStopInsertion, callback);
        }
        catch (RemoteException e)
        {
            Log.e("DataManagerActivity", "syncUpdateAvailablePlanPricesIfNecessary()");
        }
    }

    /**
     * Static, so it works without an activity instance; results go to the callback passed in.
     */
    public static void debugCreateInstallationEvents(String[] packagesToInclude, int numberOfPackagesPerInterval, ICallback callback)
    {
        try
        {
            DataAssistantApplication.getAsyncService().debugCreateInstallationEvent(packagesToInclude, numberOfPackagesPerInterval, callback);
        }
        catch (RemoteException e)
        {
            Log.e("DataManagerActivity", "asyncCreateAppInstallationEvents()");
        }
    }

    // ------------------------------------------------------------------------
    // callback (sync/async) :: engine sdk
    // ------------------------------------------------------------------------

    @Override
    public final void onCheckedDatabaseConnection(boolean result)
    {
        // A false result requests the check again at once, with no delay or limit, so this repeats
        // until a true result arrives. A true result may call onEngineConnected.
        if (result)
        {
            checkIsConnectedToEngine();
        }
        else
        {
            asyncCheckDatabaseConnection();
        }
    }

    /**
     * No-op by default; subclasses override the callbacks they need.
     */
    @Override
    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts)
    {

    }

    @Override
    public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> triggeredAlerts)
    {

    }

    @Override
    public void onFetchedRawUsage(final UsageResponse response)
    {

    }

    @Override
    public void onFetchedUsage(UsageResponse response)
    {

    }

    @Override
    public void onFetchedUsageInRegion(UsageResponse response)
    {

    }

    @Override
    public void onFetchedTotalUsage(final UsageResponse response)
    {

    }

    @Override
    public void onFetchedEarliestUsageDate(final TimestampResponse response)
    {

    }

    @Override
    public void onExportedDatabase(ImportExportResponse response)
    {

    }

    @Override
    public void onImportedDatabase(ImportExportResponse response)
    {

    }

    /**
     * With useLocalDevices set, every response goes straight to handleSharedPlanResponse, and
     * pending responses are handled as well. The group update response stops the spinner and
     * clears useLocalDevices.
     */
    @Override
    public final void onSharedPlanResponse(final SharedPlanResponse response)
    {
        if (useLocalDevices)
        {
            handleSharedPlanResponse(response);
            if (response.getRequestType() == SharedPlanRequestTypeEnum.SendGroupUpdateRequest)
            {
                useLocalDevices = false;
                setLoadingSpinner(false, false);
            }
        }
        else
        {
            boolean shouldHandle = true;
            boolean stopSpinner = true;

            // Usage and triggered-alert fetches keep the spinner running. Their async methods do
            // not call ensureInternetForRequest, which is what starts it.
            switch(response.getRequestType())
            {
                case FetchAllSharedPlanTriggeredAlerts:
                case FetchUsageForSharedPlanDevice:
                case FetchUsageForSharedPlanGroup:
                case FetchUsageForSharedPlanUser:
                    stopSpinner = false;
                    break;
                case SendStatsFetchRequest:
                case SendStatsDetailFetchRequest:
                case SendStatsReportRequest:
                case SendGroupSyncRequest:
                    // A pending response is neither handled nor ends the spinner
                    if (response.getServerResponseCode() == ServerResponseCodeEnum.PendingServerResponse)
                    {
                        shouldHandle = false;
                        stopSpinner = false;
                    }
                    break;
            }

            if (stopSpinner)
            {
                setLoadingSpinner(false, false);
            }

            if (shouldHandle)
            {
                handleSharedPlanResponse(response);
            }

            // The response code can be null, hence the guard.
            Log.format("<--> onSharedPlanResponse(%s => %s)", response.getRequestType().name(),
                    response
                            .getServerResponseCode() != null ? response.getServerResponseCode().name() : "null");
        }
    }

    @Override
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum serverResponseCode) throws RemoteException
    {
        // Only stops the spinner; the response code is not read.
        setLoadingSpinner(false, false);
    }

    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum serverResponseCode) throws RemoteException
    {
        setLoadingSpinner(false, false);
    }

    @Override
    public void onFetchedDatabaseExtract(String filePath)
	{

	}

    @Override
    public void onFetchedDebugPackage(String path)
	{

	}

    @Override
    public void onPlanMatcherResponse(PlanMatcherResponse response)
    {

    }

    @Override
    public void onFetchedRecommendedPlansInRange(List<AvailablePlan> plans)
   {

   }

    // ------------------------------------------------------------------------
    // callback (sync/async) :: debug program generation
    // ------------------------------------------------------------------------

    @Override
    public void onDebugGenerateDataComplete(AutomationTaskEnum task)
    {

    }


    // ------------------------------------------------------------------------
    // callback (sync/async) :: automation helper
    // ------------------------------------------------------------------------

    @Override
    public void onAutomationHelper(AutomationTaskEnum task) throws RemoteException
    {
        Report report = null;

        // Only these four tasks produce a report; any other task does nothing.
        switch (task)
        {
            case BuildConfiguration: // Build Configuration Report
                report = ReportFactory.createReport(ReportType.BuildConfiguration, this);
                break;

            case AppsFlyer: // AppsFlyer Report
                report = ReportFactory.createReport(ReportType.AppsFlyer, this);
                break;

            case Leanplum: // Leanplum Report
                report = ReportFactory.createReport(ReportType.Leanplum, this);
                break;

            case Network: // Network Report
                report = ReportFactory.createReport(ReportType.Network, this);
                break;

            default:
                break;
        }

		if (report != null)
		{
			report.generate();
		}
    }

    // ------------------------------------------------------------------------
    // sub methods :: activity utilities
    // ------------------------------------------------------------------------

    public final boolean checkNoInternetDialog()
    {
        // Returns true when offline. It uses showSingleDialogOfType, so repeated offline requests
        // queue at most one NoInternetDialog.
        boolean isOffline = isOffline();

        if (isOffline)
        {
            showSingleDialogOfType(DialogType.NoInternetDialog);
        }

        return isOffline;
    }

    /**
     * A success goes to the subclass. With useLocalDevices, failures also go straight to the
     * subclass with no dialog. Otherwise a failure shows an error dialog, except roaming-only
     * responses, which go to the subclass without one.
     */
    private void handleSharedPlanResponse(SharedPlanResponse response)
    {
        if (response.getWasSuccessful())
        {
            handleSharedPlanSuccess(response);
        }
        else if (useLocalDevices)
        {
            handleSharedPlanError(response);
        }
        else
        {
            Resources res = getResources();
            String message = null;
            switch (response.getRequestType())
            {
                // A PIN the server reports as Gone or NotFound gets the PIN-not-recognized text.
                // Other failure codes for these requests fall through to the generic message.
                case SendGroupFetchRequestWithPin:
                case SendGroupFetchServerIdOnlyRequestWithPin:
                    if (response.getServerResponseCode() == ServerResponseCodeEnum.Gone || response.getServerResponseCode()
                            == ServerResponseCodeEnum.NotFound)
                    {
                        message = res.getString(R.string.OnBoarding_Shared_PinNotRecognized);
                    }
                    break;
            }

            if (message == null)
            {
                if (response.getServerResponseCode() == ServerResponseCodeEnum.DataIsRoamingOnly)
                {
                    handleSharedPlanError(response);
                    message = null;
                }
                else
                {
                    message = res.getString(R.string.Notification_Error_SomethingWentWrongMessage);
                }
            }

            if (message != null)
            {
                // Queued with multiple instances of a type allowed, so several error dialogs can
                // wait in line.
                BaseDialogFragment dialog = ErrorDialogFactory.create(message, response.getRequestType(), response);
                showSingleDialog(dialog);
            }
        }
    }

    private Runnable showSpinnerTask = new Runnable()
    {
        @Override
        public void run()
        {
            // shorter requests should not trigger
            if (isLoadingShown)
            {
                showDialogOfType(DialogType.LoadingSpinner);
                // Start time read by setLoadingSpinner to work out the minimum time on screen.
                spinnerStartTime = System.currentTimeMillis();
            }
        }
    };

    protected static boolean isEngineBound()
    {
        return ApiProvider.getInstance().getEngineConnectListener().isDatabaseReachable();
    }

    /**
     * Called from checkIsConnectedToEngine at most once per resume, and only once the engine is
     * bound.
     */
    protected abstract void onEngineConnected();

    @Override
    public void checkIsConnectedToEngine()
    {
        // onEngineConnected runs at most once per resume, because the flag is reset only in
        // onResume. When the engine is not yet bound nothing runs; onCheckedDatabaseConnection
        // calls this again later.
        if (!isConnectingToEngine && isEngineBound())
        {
            isConnectingToEngine = true;
            onEngineConnected();
        }
    }

    protected final boolean isAppUpgraded()
    {
        // The literal is the fallback passed on when no last_mdmversion is stored or the read
        // fails.
        return VersionUtil.isVersionUpgraded(syncFetchPreference("last_mdmversion", "7.8.5-MDM-1710191549"));
	}

    /**
     * Retrieve a stored guid, can be empty
     */
    protected final String getStoredGuid()
    {
        // Empty when no guid is stored or the read fails; the value is sent as-is with group sync
        // and PIN fetch requests.
        return syncFetchPreference("guid", "");
    }

    /**
     * Every shared plan request except leave passes through here. When offline it queues the
     * NoInternetDialog, returns false, and the request is not sent. When online it starts the
     * delayed spinner, which the response or a RemoteException later stops. A leave request skips
     * both the connectivity check and the spinner.
     */
    private boolean ensureInternetForRequest(SharedPlanRequestTypeEnum requestTypeEnum)
    {
        if (requestTypeEnum == SharedPlanRequestTypeEnum.SendGroupLeaveRequest)
        {
            return true;
        }

        if (checkNoInternetDialog())
        {
            return false;
        }

        setLoadingSpinner(true, false);
        return true;
    }

    /**
     * Starting only schedules the spinner. showSpinnerTask runs after SPINNER_DELAY and shows the
     * LoadingSpinner dialog only if isLoadingShown is still true, so a request that ends within
     * one second never shows it. Nothing happens unless isLoadingShown changes, so repeated stop
     * calls from catch blocks and callbacks are no-ops after the first one.
     */
    private void setLoadingSpinner(boolean isLoading, final boolean instant)
    {
        if (isLoadingShown != isLoading)
        {
            isLoadingShown = isLoading;

            // One second in milliseconds, used both as the delay before showing and as the minimum
            // time on screen.
            final long SPINNER_DELAY = 1000;
            if (isLoading)
            {
                this.handler.postDelayed(showSpinnerTask, SPINNER_DELAY);
            }
            else
            {
                // if the task has run, give it a chance to show
                final Runnable dismissSpinnerTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BaseDialogFragment currentDialog = getCurrentDialog();
                        if (currentDialog instanceof LoadingDialog)
                        {
                            currentDialog.dismiss();
                        }
                    }
                };

                // If a LoadingDialog is already the head of the queue, the dismissal check runs at
                // once. Otherwise it waits one SPINNER_DELAY, the same delay the show task uses.
                // When it runs, a LoadingDialog at the head of the queue is dismissed; one still
                // waiting behind another dialog is removed from the queue.
                final long showDelay = getCurrentDialog() instanceof LoadingDialog ? 0 : SPINNER_DELAY;
                this.handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getCurrentDialog() instanceof LoadingDialog)
                        {
                            // instant skips the minimum display time; onPause passes true.
                            if (instant)
                            {
                                dismissSpinnerTask.run();
                            }
                            else
                            {
                                // Keeps a shown spinner up for at least SPINNER_DELAY. Example:
                                // shown at t=5000 and stop checked at t=5300 gives elapsed 300, so
                                // dismissal is posted 700 ms later. At elapsed 1500, max() clamps
                                // the delay to 0 and the spinner closes on the next loop pass.
                                long now = System.currentTimeMillis();
                                long elapsed = now - spinnerStartTime;
                                long dismissDelay = Math.max(0, SPINNER_DELAY - elapsed);

                                DataManagerServiceActivity.this.handler.postDelayed(dismissSpinnerTask, dismissDelay);
                            }
                        }
                        else
                        {
                            dismissDialogsOfType(DialogType.LoadingSpinner);
                        }
                    }
                }, showDelay);
            }
        }
    }

    /**
     * Shows a dialog of the given type
     */
    protected final void showDialogOfType(DialogType dialogType)
    {
        // Allows more than one queued dialog of this type.
        BaseDialogFragment dialog = BaseDialogFragment.create(dialogType);
        showDialog2(dialog, true);
    }

    protected final void showSingleDialogOfType(DialogType dialogType)
    {
        // Drops the dialog if one of the same type is already queued.
        BaseDialogFragment dialogFragment = BaseDialogFragment.create(dialogType);
        showDialog2(dialogFragment, false);
    }

    /**
     * Shows the given dialog
     */
    protected final void showSingleDialog(BaseDialogFragment dialog)
    {
        // Allows several dialogs of the same type in the queue.
        showDialog2(dialog, true);
    }

    /**
     * Adds a dialog behind any already queued. Filters run in order: same-type duplicate, alarm
     * switch, first-run zero rating dialog, promotional dialog on the gate activity. A dialog
     * rejected by any filter is dropped without notice.
     */
    protected final void showDialog2(BaseDialogFragment dialog, boolean allowMultipleInstancesPerType)
    {
        if (dialog != null)
        {
            DialogType type = dialog.getDialogType();

            boolean skipDialog = false;
            // When false, the new dialog is dropped if any queued dialog, showing or waiting,
            // already has the same type.
            if (!allowMultipleInstancesPerType)
            {
                for (BaseDialogFragment queueDialog : dialogQueue)
                {
                    if (queueDialog.getDialogType() == type)
                    {
                        skipDialog = true;
                        break;
                    }
                }
            }

            if (!skipDialog)
            {
                // Alarm dialogs are dropped while isAlarmDialogEnabled is false.
                boolean isAlarmDialog = DialogType.AlarmDialog.equals(type);
                if (isAlarmDialog)
                {
                    skipDialog = !isAlarmDialogEnabled;
                }
            }

            if (!skipDialog)
            {
                // isAppUpgraded reads a preference through the sync service, so every dialog that
                // gets this far costs one service call.
                SharedPreferences prefs = getSharedPreferences("mdm_preferences", MODE_PRIVATE);
                boolean isUsageFirstTimePopup = prefs.getBoolean("first_time_usage_popup", true);

                // dialog should be skipped if
                // its the users first time opening this app version, && its not the first time usage permission dialog
                // and its zero rating, && OS version is above Lollipop
                boolean shouldSkipFirstTimeUsageZeroRatingDialog = isAppUpgraded() && isUsageFirstTimePopup && !DialogType.UsagePermissionDialog.equals(type) &&
                        (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? dialog.getDialogType().equals(DialogType.ZeroRatingAvailableDialog)
                                : false);

                if (shouldSkipFirstTimeUsageZeroRatingDialog)
                {
                    skipDialog = true;
                }
            }

            if (!skipDialog)
            {
                // The activity check compares simple class names, so only a class with that exact
                // simple name suppresses the dialog.
                if (DialogType.DataBufferPromotionalUpdateDialog.equals(type) && this.getClass().getSimpleName().equals(DataBufferGateActivity.class.getSimpleName()))
                {
                    skipDialog = true;
                }
            }

            if (!skipDialog)
            {
                Log.format("showDialog(allowMultipleInstancesPerType [%s], dialogClass [%s], queueLength [%d]", String.valueOf
                        (allowMultipleInstancesPerType), dialog.getClass().getSimpleName(), dialogQueue.size());
                dialogQueue.add(dialog);
            }
        }
        // Only the head of the queue is ever on screen. Dialogs added while one is showing wait
        // here until addDialogListener advances the queue. A null dialog skips the enqueue
        // steps above and only retries showing the head.
        if (!dialogShowing && !dialogQueue.isEmpty())
        {
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            // If show throws, dialogShowing stays false and the head stays queued, so the next
            // showDialog2 call tries it again.
            try
            {
                getCurrentDialog().show(ft, "dialog");
                dialogShowing = true;
            }
            catch (IllegalStateException e)
            {
                // The activity has likely been stopped. Ignore this exception.
            }
        }
    }

    protected final BaseDialogFragment getCurrentDialog()
    {
        // Null when the queue is empty.
        return !dialogQueue.isEmpty() ? dialogQueue.get(0) : null;
    }

    /**
     * Dismisses one or more dialog for a given dialog type. If more than one of the same type is in the queue,
     * ensures that the top-most dialog of that type is dismissed.
     */
    protected final void dismissDialogsOfType(DialogType dialogType)
    {
        // Walks from the end so that removing an entry does not shift the indexes still to be
        // visited. The showing head is dismissed instead of removed, because addDialogListener
        // removes it and advances the queue. Example: for queue [A shown, B, A] and type A, index
        // 2 is removed and index 0 is dismissed, leaving [B] once the dismissal callback runs.
        for (int i = dialogQueue.size() - 1; i >= 0; i--)
        {
            BaseDialogFragment dialog = dialogQueue.get(i);
            if (dialog.getDialogType() == dialogType)
            {
                if (i == 0 && dialogShowing)
                {
                    dialog.dismiss();
                }
                else
                {
                    dialogQueue.remove(i);
                }
            }
        }
    }

    /**
     * Called when a dialog goes away. Only the head of the queue is removed; a dismissed dialog
     * that is not the head is logged and left in the queue.
     */
    @Override
    public void addDialogListener(BaseDialogFragment dialog)
    {
        dialogShowing = false;

        if (dialogQueue.isEmpty())
        {
            Log.w("DataManagerActivity", "Empty dialog queue");
        }
        else
        {
            // If the removed dialog is at the top of the queue, remove it
            if (getCurrentDialog() == dialog)
            {
                dialogQueue.remove(0);
            }
            else
            {
                Log.w("DataManagerActivity", "Dialog queue mismatch");
            }

            // Show the next dialog, if there is one
            if (!dialogQueue.isEmpty())
            {
                // Posted so the next dialog is shown after the current dismissal has finished, not
                // from inside it. new Handler() binds to the looper of the calling thread.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showSingleDialog(null);
                    }
                });
            }
        }

        // For this type, the subclass's error handling runs only after the user dismisses the
        // dialog. The arguments must exist and carry ARG_REQUEST_TYPE. A missing ARG_RESPONSE is
        // replaced by a failed response that holds only the request type.
        if (dialog.getDialogType() == DialogType.SharedPlanServerErrorDialog)
        {
            Bundle bundle = dialog.getArguments();
            SharedPlanRequestTypeEnum requestType = (SharedPlanRequestTypeEnum) bundle.getParcelable("ARG_REQUEST_TYPE");
            SharedPlanResponse response = (SharedPlanResponse) bundle.getParcelable("ARG_RESPONSE");
            if (response == null)
            {
                response = new SharedPlanResponse(null, requestType);
                response.setWasSuccessful(false);
            }
            handleSharedPlanError(response);
        }
        else if (dialog.getDialogType() == DialogType.DataBufferPromotionalUpdateDialog)
        {
            // Stores the currently promoted minimal version as the last promoted one, or the
            // fallback when no minimal version is stored.
            String promotedVersion = ApiProvider.getInstance().getDatabaseManager().getString("minimal_app_version_promote", "");
            ApiProvider.getInstance().getDatabaseManager().setString("last_promoted_app_version", promotedVersion);

         }
    }

    public final void setDialogFlag(int flag, boolean set)
    {
        if (set)
        {
            dialogFlags |= flag;
        }
        else
        {
            // Clears the bits of flag, since x ^ (x & flag) equals x & ~flag. Example: dialogFlags
            // 6 and flag 2 give 6 & 2 = 2 and 6 ^ 2 = 4. Setting uses OR, so both directions can
            // be repeated without effect.
            dialogFlags ^= dialogFlags & flag;
        }
    }

    // ------------------------------------------------------------------------
    // sub classes :: abstract methods
    // ------------------------------------------------------------------------

    // Handle an error from the server
    protected abstract void handleSharedPlanError(SharedPlanResponse storedResponse);

    // Callback for handling the server response
    protected abstract void handleSharedPlanSuccess(SharedPlanResponse result);

    // Callback for when the plan order is updated.
    protected abstract void onLastSeenPlanOrderUpdated();

    // ------------------------------------------------------------------------
    // Activity :: void methods ...
    // ------------------------------------------------------------------------

	@Override
	public IBinder asBinder()
	{
		return null;
	}

	@Override
	public void onPersistentStoreReady() throws RemoteException
	{
	}
}
