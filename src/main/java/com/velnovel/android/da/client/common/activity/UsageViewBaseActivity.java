package com.velnovel.android.da.client.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velnovel.android.da.EncodedConstants;
import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.PlanData;
import com.velnovel.android.da.client.common.data.UsageInterval;
import com.velnovel.android.da.client.common.data.UsageSeries;
import com.velnovel.android.da.client.common.data.UsageStat;
import com.velnovel.android.da.client.common.data.SeriesOrder;
import com.velnovel.android.da.client.common.dialog.BaseDialogFragment;
import com.velnovel.android.da.client.common.dialog.DatabaseMigrationDialog;
import com.velnovel.android.da.client.common.dialog.DialogType;
import com.velnovel.android.da.client.common.dialog.TriggeredAlertDialog;
import com.velnovel.android.da.client.common.events.SystemChangeHandlers;
import com.velnovel.android.da.client.common.databuffer.DateHeaderFragment;
import com.velnovel.android.da.client.common.fragments.LegendFragment;
import com.velnovel.android.da.client.common.interfaces.DialogListener;
import com.velnovel.android.da.client.common.interfaces.IntervalSelector;
import com.velnovel.android.da.client.common.interfaces.IUsageSeries;
import com.velnovel.android.da.client.common.interfaces.MarkerInterface;
import com.velnovel.android.da.client.common.interfaces.PanelState;
import com.velnovel.android.da.client.common.interfaces.UsageFilterView;
import com.velnovel.android.da.client.common.utils.AppHelper;
import com.velnovel.android.da.client.common.utils.DateFormatBuilder;
import com.velnovel.android.da.client.common.view.IntervalPopupMenu;
import com.velnovel.android.da.common.general.Constants;
import com.velnovel.android.da.common.sdk.ISyncService;
import com.velnovel.android.da.common.sdk.entities.AppOpEnum;
import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.Usage;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;
import com.velnovel.android.da.common.sdk.entities.UsageResponseTypeEnum;
import com.velnovel.android.da.common.sdk.implementation.AsyncHandler;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.sdk.interfaces.ITriggeredAlert;
import com.velnovel.android.da.common.utilities.AlarmTypeEnum;
import com.velnovel.android.da.common.utilities.AppsFlyerManager;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.BoundaryTypeEnum;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.FabricHelper;
import com.velnovel.android.da.common.utilities.InstallerStoreEnum;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.NumberUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.common.utilities.Util;
import com.velnovel.android.da.common.utilities.VersionUtil;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class UsageViewBaseActivity extends DataManagerServiceActivity implements IntervalSelector, DialogListener, PanelState, UsageFilterView {
    // ////////////////////////////////////////////////////////////////////
    //
    // MANIFEST
    //
    // ////////////////////////////////////////////////////////////////////

    private static final String TAG = "UsageViewBaseActivity";

    /** Flag to track that the Crashlytics user identifier (GUID) has been sent */
    private static boolean crashlyticsGuidSent = false;

    // ////////////////////////////////////////////////////////////////////
    //
    // LIFECYCLE FLAGS
    //
    // ////////////////////////////////////////////////////////////////////

    /**
     * This boolean value represents the current state of this class, specifically
     * if it is or is not currently loading usage data from the Engine layer
     */
    protected boolean usageLoading;

    /** Whether loading is shown with a progress bar */
    protected boolean hasProgressBar;

    // ////////////////////////////////////////////////////////////////////
    //
    // INITIALIZATION DATA
    //
    // ////////////////////////////////////////////////////////////////////

    /** Data manager of the application. */
    public MarkerInterface dataManager;

    /** View start date stored across an orientation change */
    protected Date orientationChangeStartDate;

    /** Whether or not the shared plan UID is still in a shared plan */
    protected boolean sharedPlanNoLongerInGroup;

    // ////////////////////////////////////////////////////////////////////
    //
    // PLAN INFORMATION
    //
    // ////////////////////////////////////////////////////////////////////

    /**
     * This is the earliest usage date that data
     * starts being recorded for chart presentation
     */
    protected Date earliestUsageDate;

    /**
     * This date represents the current "selected" timespan to present/gather data for,
     * based upon the current {@link #selectedPlan}.
     */
    protected Date viewStartDate;

    /**
     * This date represents the current "selected" timespan to present/gather data for,
     * based upon the current {@link #selectedPlan}.
     */
    protected Date viewEndDate;

    /**
     * This is the next period end date for presenting/gathering data, based upon the current {@link #selectedPlan}.
     */
    protected Date periodEndDate;

    /**
     * This is the last date refreshed.
     */
    protected Date lastRefreshDate;

    /** The sorted list of all usage series of the current view. */
    protected List<IUsageSeries> usageSeriesList = null;

    /** Usage series of the current view, keyed by series key. */
    protected HashMap<String, IUsageSeries> usageSeriesMap;

    /** Comparator for sorting usage series */
    private Comparator<IUsageSeries> seriesComparator = null;

    // ////////////////////////////////////////////////////////////////////
    //
    // USAGE DATA
    //
    // ////////////////////////////////////////////////////////////////////

    /** Whether the earliest usage date is taken from location usage */
    protected boolean usesLocationUsage;

    /**
     * Flag passed with usage requests; when false, the usage of the first application in the response is read
     */
    protected boolean showAppUsage;

    /** Whether the legend fragment is shown */
    protected boolean legendEnabled;

    /** Whether or not the Plan Selector is enabled */
    protected boolean planSelectorEnabled;

    /** Whether or not the Date Header is enabled */
    protected boolean dateHeaderEnabled;

    protected boolean pendingUsageRefresh;

    protected boolean showsTimeScale;

    protected boolean isPlanListLoaded;

    /**
     * Flag to track that the plan selection is still pending
     */
    protected boolean planSelectionPending;

    /** List of plans that can be selected in the plan selector */
    protected List<PlanConfig> availablePlans;

    /** Header fragment */
    protected DateHeaderFragment dateHeaderFragment;
    /** Legend fragment */
    protected LegendFragment legendFragment;
    /** Plan Selector view. */
    protected IntervalPopupMenu planSelectorView;

    /** Progress bar */
    protected SmoothProgressBar progressBar;

    /** Plan data associated with the data requests */
    protected PlanData lastDataKey;

    /** Total usage of all series */
    protected long totalUsage = 0;

    /** Default Interval type */
    protected IntervalTypeEnum defaultIntervalType;

    /** Selected plan */
    protected PlanConfig selectedPlan;

    /**
     * Flag passed to the legend fragment when it is created
     */
    protected boolean legendFilterMode = false;

    /**
     * When false, only one series is shown at a time
     */
    protected boolean singleSeriesMode = true;


    /**
     * Observer that does nothing on system changes.
     */
    private final NoOpObserver noOpObserver = new NoOpObserver();

    /** Listeners for system change handlers */
    private final DateChangeObserver dateObserver = new DateChangeObserver();
    private final PlanChangeObserver planObserver = new PlanChangeObserver();

    /**
     * Boolean value representing whether or not Google services have been suppressed for the current user
     */
    public boolean googleServicesSuppressed = false;

    /**************************************************************************************/
    /***************************** MDM Protocol data **************************************/
    /**************************************************************************************/

    /** GUID/plan configuration hash */
    protected Map<String, IPlanConfig> pendingRequests = new HashMap<String, IPlanConfig>();

    /**
     * The binary unit type (B,KiB,MiB,etc) of the maximum sized series found in the request
     */
    protected BinaryUnitType usageUnit = BinaryUnitType.Mebibyte;

    protected UsageCategoryEnum usageCategory = UsageCategoryEnum.Data;
    protected UsageFilterEnum usageFilter = UsageFilterEnum.NonZeroRatedOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.velnovel.android.da.common.utilities.Log.format("<--> %s::onCreate()",getClass().getName());
        dataManager = DataAssistantApplication.getInstance().getDataManager();

        // Restore orientation change starting date
        SharedPreferences prefs = getSharedPreferences("mdm_preferences", 0);
        orientationChangeStartDate = prefs.contains("OrientationChangeStartDate") ? new Date(prefs.getLong("OrientationChangeStartDate", 0)) : null;

        // Zendesk is initialized only when a key is configured
        if (!"".isEmpty()) {
            ZendeskConfig.INSTANCE.init(getBaseContext(),
                    "",
                    Util.xOrString("", EncodedConstants.ENCODED_TABLE_ONE),
                    Util.xOrString("", EncodedConstants.ENCODED_TABLE_TWO));
        }
    }

    //resume state

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        setProgressVisible(true);
        super.onResume();
        availablePlans = null;
    }

    //pause state
    @Override
    protected void onPause() {
        super.onPause();
        setProgressVisible(false);
        cancelPendingRequests();
        lastDataKey = null;
        setUsageLoading(false);
        // Remove system change handlers
        SystemChangeHandlers.systemChanged.deleteObserver(noOpObserver);
        SystemChangeHandlers.dateChanged.deleteObserver(dateObserver);
        SystemChangeHandlers.planChanged.deleteObserver(planObserver);

        orientationChangeStartDate = null;

        SharedPreferences.Editor editor = getSharedPreferences("mdm_preferences", 0).edit();
        editor.remove("OrientationChangeStartDate");
        editor.commit();
    }

    @Override
    public void onFetchedUsage(UsageResponse usageResponse) {
        final String guid = usageResponse.getGuid();
        if (!pendingRequests.containsKey(guid)) {
            com.velnovel.android.da.common.utilities.Log.format("Request [%s] no longer required",guid);
            return;
        }

        applyUsageResponse(pendingRequests.get(usageResponse.getGuid()), usageResponse);
    }

    @Override
    public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts) {
        if (!AsyncHandler.getInstance().getIsPaused()) {
            if (triggeredAlerts.size() > 0) {
                BaseDialogFragment dialog = TriggeredAlertDialog.fromAlert(triggeredAlerts.get(0));
                showDialog2(dialog, false);
            }
        }
        setDialogFlag(4, true);
        checkSurveyEligibility();
    }

    /**************************************************************************************/
    /***************************** IntervalSelector Interface *****************************/
    /**************************************************************************************/

    @Override
    public void resetInterval() {
        if (isEngineBound()) {
            IntervalPopupMenu menu = getPlanSelectorView();
            int customIndex = menu.customIndex;
            if (customIndex >= 0 && customIndex < getAvailablePlansList().size()) {
                setSelectedPlan(getAvailablePlansList().get(customIndex));
            } else {
                setSelectedPlan(null);
            }
            setIntervalType(menu.intervalType);
            planSelectionPending = true;
            recomputeViewDates();
            setUsageLoading(true);
        }
    }

    @Override
    public final void expandPanel() {
        setViewStartDate(new Date(getViewStartDate().getTime() - 1));
    }

    @Override
    public final void collapsePanel() {
        setViewStartDate(new Date(getViewEndDate().getTime() + 1));
    }

    @Override
    public void addSeries(IUsageSeries series) {
        if (singleSeriesMode) {
            boolean enabledBefore = series.isEnabled();
            // Toggle the series, but never hide the last visible one.
            boolean enable = countVisibleSeries() < 2 ||!series.isEnabled();
            setSeriesVisible(series, enable);
            if (series.isEnabled() != enabledBefore) {
                refreshIfIdle();
            }
            return;
        }
        showOnlySeries(series);
        refreshIfIdle();
    }

    /**
     * Updates each known series, displaying the selected series and hiding all others.
     */
    private void showOnlySeries(IUsageSeries series) {
        // Update each series
        for (IUsageSeries one : getSeries()) {
            setSeriesVisible(one, one == series);
        }
    }

    /**************************************************************************************/
    // Dialog Methods
    /**************************************************************************************/

    @Override
    public void removeDialogListener(BaseDialogFragment dialog) {
        switch (dialog.getDialogType()) {
            case AlarmDialog:
                applyAlarmDialog(dialog.getArguments(), true);
                break;
            case EnableDataDialog:
                if (Util.getSetMobileDataEnabledMethod(context) != null) {
                    Util.setMobileDataSettingEnabled(context, true);
                } else {
                    // Let the user enable mobile data in the settings
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
                }
                setDataDisabledMsgDisplayed(false);
                break;
            case UpgradeWidgetDialog:
                preferencesEditor.putBoolean(
                        "UPGRADE_WIDGET_DIALOG_SHOWN",
                        true)
                        .commit();
                break;
            case SharedPlansAvailableDialog:
                preferencesEditor
                        .putBoolean("SharedPlanDialogShown", true)
                        .commit();
                break;
            case ZeroRatingAvailableDialog:
                preferencesEditor
                        .putBoolean("ZeroRatingAvailableDialogShown", true)
                        .commit();
                break;
            case ShowSurveyDialog:
                syncUpdatePreference("on_boarding_survey_presented", "true");
                Intent intent = new Intent(this, SurveyActivity.class);
                intent.putExtra("survey.id.key", 21);
                intent.putExtra("survey.show.no.thanks", false);
                intent.putExtra("survey.end.page.text",
                        getString(R.string.Survey_EndPage_Text_Alternative));
                startActivity(intent);
                break;
            case SharedPlanNoLongerInGroupDialog:
                syncAcknowledgeDeviceRemoved();
                openPlanActivity();
                sharedPlanNoLongerInGroup = false;
                break;
            case DataBufferPromotionalUpdateDialog:
                AppHelper.openUrl(this, syncFetchPreference("latest_mdm_install_uri", "http://sj.qq.com/myapp/detail.htm?apkName=com.velnovel.android.da"));
                break;
            default:
                com.velnovel.android.da.common.utilities.Log.format("Unexpected dialog type [%s]",dialog.getDialogType().name());
        }
    }

    @Override
    public void notifyDialogDismissed(BaseDialogFragment dialog) {
        switch (dialog.getDialogType()) {
            case AlarmDialog:
                applyAlarmDialog(dialog.getArguments(), false);
                break;
            case UpgradeWidgetDialog:
                preferencesEditor.putBoolean(
                        "UPGRADE_WIDGET_DIALOG_SHOWN",
                        true).commit();
                openPlanActivity();
                break;
            case SharedPlansAvailableDialog:
                preferencesEditor
                        .putBoolean("SharedPlanDialogShown", true)
                        .commit();
                openPlanActivity();
                break;
            case ZeroRatingAvailableDialog:
                preferencesEditor
                        .putBoolean("ZeroRatingAvailableDialogShown", true)
                        .commit();
                openPlanActivity();
                break;
            case ShowSurveyDialog:
                syncUpdatePreference("on_boarding_survey_presented", "true");
                break;
            case SharedPlanNoLongerInGroupDialog:
                syncAcknowledgeDeviceRemoved();
                if (this instanceof PlanActivity) {
                    openPlanActivity();
                    sharedPlanNoLongerInGroup = false;
                } else {
                    sharedPlanNoLongerInGroup = false;
                    setUsageLoading(true);
                }
                break;
            default:
                com.velnovel.android.da.common.utilities.Log.format("Unexpected dialog type [%s]",dialog.getDialogType().name());
        }
    }

    @Override
    public void addDialogListener(BaseDialogFragment dialog) {
        super.addDialogListener(dialog);

        switch (dialog.getDialogType()) {
            case SharedPlanNoLongerInGroupDialog:
                sharedPlanNoLongerInGroup = false;
                setUsageLoading(true);
                break;
            default:
                new StringBuilder("Ignored dismiss event for ").append(
                        dialog.getDialogType()
                                .name());
        }
    }

    protected final void checkSurveyEligibility() {
        if (dialogFlags == 6) {
            boolean surveyPresented = Boolean.valueOf(syncFetchPreference("on_boarding_survey_presented", "false"));
            String acceptedTosVersion = syncFetchPreference("terms_of_use_accepted", "0");
            boolean onboardingIncomplete = !"1".equals(syncFetchPreference("ONBOARDING_COMPLETE", "0"));
            boolean hasQueuedDialogs = dialogQueue.size() > 0;

            boolean couldPresentSurvey = !surveyPresented && !hasQueuedDialogs && !acceptedTosVersion.isEmpty() &&
                    VersionUtil.acceptedTosVersion(5.6F,
                            acceptedTosVersion) && !onboardingIncomplete;

            if (couldPresentSurvey) {
                long epochTime = System.currentTimeMillis();
                long onBoardingSurveyEpochTime = Long.parseLong(
                        syncFetchPreference("on_boarding_survey_epoch_time", "0"));
                if (onBoardingSurveyEpochTime == 0 || onBoardingSurveyEpochTime > epochTime) {
                    syncUpdatePreference("on_boarding_survey_epoch_time",
                            String.valueOf(epochTime));
                } else {
                    showSingleDialogOfType(DialogType.ShowSurveyDialog);
                }
            }
        }
    }

    /**************************************************************************************/
    /***************************** Plan Methods *******************************************/
    /**************************************************************************************/

    /**
     * Returns the usage series map for this view, mapping each series key to a series.
     * <p/>
     * The series map is lazily instantiated.
     *
     * @return The series map
     */
    protected final HashMap<String, IUsageSeries> getUsageSeriesMap() {
        if (usageSeriesMap == null) {
            usageSeriesMap = new HashMap<String, IUsageSeries>();
        }
        return usageSeriesMap;
    }

    /**
     * Returns the start of the applicable date range.
     * <p/>
     * Lazily determines the date range the first time it is called
     *
     * @return The start date
     */
    protected final Date getViewStartDate() {
        if (viewStartDate == null) {
            Date date = getViewEndDate();
            viewStartDate = computeViewStart(date);
        }
        return viewStartDate;
    }

    /**
     * Returns the end of the applicable date range, based on the current date.
     * <p/>
     * Lazily determines the date range the first time it is called
     *
     * @return The end date
     */
    protected final Date getViewEndDate() {
        if (viewEndDate == null) {
            viewEndDate = computeViewEnd(null);
        }
        return viewEndDate;
    }

    /**
     * Returns the start of the plan
     * <p/>
     *
     * @return The start of plan date
     */
    protected final Date getPlanStartDate() {
        if (selectedPlan == null) {
            return null;
        }
        return selectedPlan.getStartDate();
    }

    /**
     * Counts the currently visible series, as registered by the series map.
     *
     * @return The number of visible series
     */
    private int countVisibleSeries() {
        int count = 0;
        for (final IUsageSeries series : getUsageSeriesMap().values()) {
            count += (series.isEnabled() ? 1 : 0);
        }
        return count;
    }

    @Override
    public final boolean isExpanded() {
        return getNonRecurringPlan() == null && getViewStartDate().getTime() > getEarliestUsageDate().getTime();
    }

    @Override
    public final boolean isAnimating() {
        return getNonRecurringPlan() == null && computePeriodEnd().getTime() > getViewEndDate().getTime();
    }

    @Override
    public final int getIntervalCount() {
        return isEngineBound() ? getAvailablePlansList().size() : 0;
    }

    @Override
    public final String getIntervalLabel(int index) {
        
        /** Get a reference to the plans list. */
        List<PlanConfig> availablePlans = getAvailablePlansList();
        
        // Make sure the requested item is in range.
        if (index < 0 || index >= availablePlans.size()) {
            return null;
        }

        /** Get a reference to the plan for the selected item. */
        PlanConfig plan = availablePlans.get(index);

        // Handle the case of only one plan mode.
        if (availablePlans.size() == 1) {
            return plan.getIsRecurring() ? getString(R.string.DateTimeScale_Plan) : getString(R.string.DateTimeScale_PrePaid);
        }

        // Handle the case of two plan modes.
        if (availablePlans.size() == 2) {
            switch (plan.getPlanModeType()) {
                case Mobile:
                    return plan.getIsRecurring() ? getString(R.string.DateTimeScale_MobilePlan) : getString(R.string.DateTimeScale_MobilePrePaid);
                case Roaming:
                    return plan.getIsRecurring() ? getString(R.string.DateTimeScale_RoamingPlan) : getString(R.string.DateTimeScale_RoaminPrePaid);
            }
        }

        return null;
    }

    @Override
    public final String getPanelTitle() {
        final String pattern;
        /*
         * Formats the current view range. A range within one day is named today or yesterday where possible.
         */
        Date start = subtractOneMs(getViewEndDate());
        Date rangeEnd = computeViewEnd(start);
        Date rangeStart = computeViewStart(rangeEnd);
        String startString;
        String endString;

        switch (getEffectiveIntervalType()) {
            case Monthly:
                if (selectedPlan == null) {
                    pattern = "";
                } else {
                    pattern = "";
                }
                break;
            case Hourly:
                pattern = "";
                break;
            default:
                pattern = "";
                break;
        }
        Format dateFormat = DateFormatBuilder.getBestFormat(pattern);
        startString = dateFormat.format(rangeStart);
        endString = dateFormat.format(subtractOneMs(rangeEnd));
        boolean isSameDay = startString.equals(endString);
        String rangeString;
        if (isSameDay) {
            final Date now = new Date();
            Date clampOffset = TimeUtils.clampDateToIntervalBoundary(now, IntervalTypeEnum.Daily, 1, null, BoundaryTypeEnum.StartBoundary);
            boolean isToday = (start.getTime() - clampOffset.getTime()) > 0;
            Date YesterdayClampOffset = TimeUtils.clampDateToIntervalBoundary((subtractOneMs(clampOffset)), IntervalTypeEnum.Daily, 1, null, BoundaryTypeEnum.StartBoundary);
            boolean isYesterday = !isToday && (start.getTime() - YesterdayClampOffset.getTime()) > 0;

            if (getEffectiveIntervalType() == IntervalTypeEnum.Daily) {
                if (isToday) {
                    return getString(R.string.DateTimeScale_Today);
                }
                if (isYesterday) { // Yesterday
                    return getString(R.string.DateTimeScale_Yesterday);
                }
                startString = DateFormatBuilder.getBestFormat("").format(rangeStart);
            } else if (getEffectiveIntervalType() == IntervalTypeEnum.Hourly) {
                String suffix = DateFormatBuilder.getBestFormat("").format(rangeStart);
                if (isToday) {
                    startString = String.format("", getString(R.string.DateTimeScale_Today), suffix);
                } else if (isYesterday) { // Yesterday
                    startString = String.format("", getString(R.string.DateTimeScale_Yesterday), suffix);
                }
            }

            rangeString = startString.toUpperCase();
        } else {
            /**
             * If both ends fall in the same year, the start date is formatted with the adjusted pattern
             */
            final Calendar cal = Calendar.getInstance();

            cal.setTime(rangeEnd);
            final int endYear = cal.get(Calendar.YEAR);
            cal.setTime(rangeStart);
            final int startYear = cal.get(Calendar.YEAR);
            final boolean isSameYear = startYear == endYear;

            if (isSameYear) {
                startString = DateFormatBuilder
                        .getBestFormat(pattern.replace("", "")).format(rangeStart);
            }
            rangeString = String.format("", startString, endString).toUpperCase();
        }
        return rangeString;
    }

    /**************************************************************************************/
    /************************************* Series Methods *********************************/
    /**************************************************************************************/

    @Override
    public final List<IUsageSeries> getSeries() {
        if (usageSeriesList == null) {
            usageSeriesList = new ArrayList<IUsageSeries>(getUsageSeriesMap().values());
            Collections.sort(usageSeriesList, seriesComparator == null ? seriesComparator = new SeriesComparator() : seriesComparator);
        }
        return usageSeriesList;
    }

    @Override
    public final UsageFilterEnum getFilter() {
        return usageFilter;
    }

    /** Returns the key used to map a series in the current view. Subclasses may override this. */
    protected String getSeriesKey(IPlanConfig planConfig, UsageCategoryEnum usageType) {
        return planConfig.getPlanModeType().name();
    }

    /** Whether the requested interval type is supported. Subclasses may override this. */
    @Override
    public boolean isIntervalSupported(IntervalTypeEnum intervalType) {
        return true;
    }

    /**
     * Returns whether usage is reloaded when the engine reports updated usage. Subclasses may override this.
     */
    protected boolean shouldRefreshOnUsageUpdate() {
        return true;
    }

    /** Requests the usage of the given plan. */
    protected void fetchUsageForPlan(IPlanConfig planConfig) {
        // Shared plans are not requested here.
        if (!planConfig.getIsShared()) {
            String guid = asyncFetchUsage(getViewStartDate().getTime(), getViewEndDate().getTime(), Arrays
                    .asList((PlanConfig) planConfig), usageCategory, usageFilter, showAppUsage, false, intervalTypeForRequest(), 1, getPlanStartDate());
            pendingRequests.put(guid, planConfig);
        }
    }

    /** Adds the usage of a response to the series of the given plan. */
    protected void applyUsageResponse(IPlanConfig plan, UsageResponse response) {
        IUsageSeries series = getOrCreateSeries(plan, UsageCategoryEnum.Data);
        try{
            // Add in the new series data.
            if(response.getContentType() != UsageResponseTypeEnum.Empty){
                if(! showAppUsage){
                    for (Object entry : response.getAppUsage().getUsage().entrySet()) {
                        for (Usage aUsage : (List<Usage>) ((Map.Entry) entry).getValue()) {
                            series.addUsageStat(new UsageStat(aUsage), response.getFilterType());
                        }
                        //Take only one app for this fragment
                        break;
                    }
                }else{
                    for (final Usage aUsage : response.getUsage().getUsage().values()) {
                        series.addUsageStat(new UsageStat(aUsage), response.getFilterType());
                    }
                }
            }
        }catch(Exception e){
            Log.e(TAG, Log.format("Error [%s]",e.getMessage()));
        }
        // This request is complete
        pendingRequests.remove(response.getGuid());
        refreshIfIdle();
    }

    /** Creates a new PlanData object for the current view. */
    protected PlanData createDataKey() {
        return new UsageInterval(getViewStartDate(), getViewEndDate(), usageCategory, showAppUsage, intervalTypeForRequest(), getPlanStartDate());
    }

    /** Updates the totals once no requests are pending. */
    protected final void refreshIfIdle() {
        if (pendingRequests.isEmpty()) {
            updateTotals();
        }
    }

    /**************************************************************************************/
    /********************* Private Date/Time/Granularity Methods **********************/
    /**************************************************************************************/

    /**
     * Returns the start date of a selected non-recurring plan, otherwise the earliest usage date as retrieved from the
     * service layer.
     */
    private Date getEarliestUsageDate() {
        if (selectedPlan == null || selectedPlan.getIsRecurring()) {
            if (earliestUsageDate == null) {
                long timeSeconds = usesLocationUsage ? syncFetchEarliestLocationUsageDate(null) : syncFetchEarliestUsageDate(null);
                if (timeSeconds == 0) {
                    earliestUsageDate = TimeUtils.getCurrentHour();
                } else {
                    earliestUsageDate = new Date(timeSeconds);
                }
            }
            return earliestUsageDate;
        } else {
            return selectedPlan.getStartDate();
        }
    }

    /** Returns a plan period end date for the current selection. */
    private Date computePeriodEnd() {
        PlanConfig plan = getNonRecurringPlan();
        if (plan != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(true);
            calendar.setTime(TimeUtils.clampDateToHour(plan.getStartDate()));
            calendar.add(TimeUtils.mapIntervalTypeToCalendarInterval(plan.getIntervalType()), plan.getIntervalCount());
            periodEndDate = calendar.getTime();
        } else {
            periodEndDate = TimeUtils.clampDateToIntervalBoundary(new Date(), getEffectiveIntervalType(), getPlanIntervalCount(), getPlanStartDate(), BoundaryTypeEnum.EndBoundary);
        }
        return periodEndDate;
    }

    private int getPlanIntervalCount() {
        return selectedPlan == null ? 1 : selectedPlan.getIntervalCount();
    }

    /**
     * Moves the view to the interval containing the given date and, if the date header is enabled, reloads usage.
     *
     * @param date
     *            A date within the new interval
     */
    private void setViewStartDate(Date date) {
        this.viewEndDate = computeViewEnd(date);
        this.viewStartDate = computeViewStart(viewEndDate);
        if (dateHeaderEnabled) {
            /** Swap the Header fragment as needed. */
            if (dateHeaderEnabled && dateHeaderFragment == null) {
                DateHeaderFragment newFragment = new DateHeaderFragment();
                if (dateHeaderFragment != newFragment) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if (dateHeaderFragment != null) {
                        dateHeaderFragment.setListener(null);
                        ft.remove(dateHeaderFragment);
                    }
                    dateHeaderFragment = newFragment;
                    if (dateHeaderFragment != null) {
                        dateHeaderFragment.setListener(this);
                        ft.replace(R.id.date_header_frame, dateHeaderFragment);
                    }
                    ft.commit();
                }
            }
            this.dateHeaderFragment.refresh();
            // Prompt for a refresh.
            setUsageLoading(true);
        }
    }

    /**
     * Returns the end of the interval containing the given date, or the current date if null.
     */
    private Date computeViewEnd(Date date) {
        PlanConfig recurringPlan = getNonRecurringPlan();
        Date maxDate = subtractOneMs(computePeriodEnd());
        if (date == null) {
            date = new Date();
        }
        /**
         * Without a non-recurring plan, and when the current period ends after the given date, keep the date at or
         * after the start of the earliest usage interval.
         */
        if (recurringPlan == null && maxDate.getTime() >= date.getTime()) {
            Date earliestBatchDate = TimeUtils.clampDateToIntervalBoundary(getEarliestUsageDate(), getEffectiveIntervalType(), getPlanIntervalCount(), getPlanStartDate(),
                                                                            BoundaryTypeEnum.StartBoundary);
            if (earliestBatchDate.getTime() <= maxDate.getTime()) {
                if (earliestBatchDate.getTime() > date.getTime()) {
                    maxDate = earliestBatchDate;
                } else {
                    // Set the current date.
                    maxDate = date;
                }
            }
        }

        // Return the clamped date.
        return TimeUtils.clampDateToIntervalBoundary(maxDate, getEffectiveIntervalType(), getPlanIntervalCount(), getPlanStartDate(), BoundaryTypeEnum.EndBoundary);
    }

    /**
     * Returns the start of the interval ending at the given date, or of the selected non-recurring plan, if
     * applicable.
     *
     * @param viewEndDate
     *            The end date
     */
    private Date computeViewStart(Date viewEndDate) {
        PlanConfig recurringPlan = getNonRecurringPlan();
        Date minDate = recurringPlan == null ? new Date(viewEndDate.getTime() - 1) : recurringPlan.getStartDate();
        return TimeUtils.clampDateToIntervalBoundary(minDate, getEffectiveIntervalType(), getPlanIntervalCount(), getPlanStartDate(), BoundaryTypeEnum.StartBoundary);
    }

    /** Moves the view to the date stored on an orientation change. */
    private void restoreOrientationChangeStartDate() {
        this.setViewStartDate(orientationChangeStartDate);
    }

    /** Recomputes the view dates for the interval containing the current view end. */
    private void recomputeViewDates() {
        setViewStartDate(new Date(getViewEndDate().getTime() - 1));
    }

    /**
     * Returns the interval type in effect: daily for a non-recurring plan, else that of the selected plan, else the
     * default interval type.
     */
    private IntervalTypeEnum getEffectiveIntervalType() {
        return getNonRecurringPlan() != null ? IntervalTypeEnum.Daily : selectedPlan != null ? selectedPlan.getIntervalType() : defaultIntervalType;
    }

    /** Returns the interval type used to make requests. */
    IntervalTypeEnum intervalTypeForRequest() {
        return getEffectiveIntervalType();
    }

    /**
     * Returns whether this plan config should be offered in the plan selector. It is not offered if it is:
     * <ul>
     * <li>A Wi-Fi plan</li>
     * <li>Inactive</li>
     * <li>A recurring plan with a start date that coincides with the beginning of the calendar period
     * <ul>
     * <li>Monthly: 1st day of month, first hour</li>
     * <li>Daily: First hour</li>
     * </ul>
     * </li>
     * <li>Billing-period equivalent to a plan already in the list.</li>
     * </ul>
     */
    private boolean applyPlanConfig(PlanConfig plan) {
        // Ignore Wi-Fi plans and inactive plans.
        if (plan.getPlanModeType() == PlanModeTypeEnum.Wifi || !plan.isActive()) {
            return false;
        } else if (plan.getIsRecurring()) {
            // Ignore plans that coincide with the calendar period.
            Calendar planStartCalendar = Calendar.getInstance();
            planStartCalendar.setTime(plan.getStartDate());
            int dayofMonth = planStartCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = planStartCalendar.get(Calendar.HOUR_OF_DAY);
            switch (plan.getIntervalType()) {
                case Monthly:
                    if (plan.getIntervalCount() == 1 && dayofMonth == 1 && hour == 0) {
                        return false;
                    }
                    break;
                case Daily:
                    if (plan.getIntervalCount() == 1 && hour == 0) {
                        return false;
                    }
                    break;
            }
        }

        // Search for plans with the same billing period.
        for (PlanConfig one : availablePlans) {
            if (one.isBillingPeriodEquivalentTo(plan)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the cached list of plans that can be selected in the plan selector.
     */
    private List<PlanConfig> getAvailablePlansList() {
        if (availablePlans == null) {
            availablePlans = new ArrayList<PlanConfig>();
            for (PlanConfig candidate : syncFetchAllPlans()) {
                if (applyPlanConfig(candidate)) {
                    availablePlans.add(candidate);
                }
            }
        }
        return availablePlans;
    }

    /**************************************************************************************/
    // /////////////////////////// Private Date/Time/Granularity Fields
    /**************************************************************************************/

    final IntervalPopupMenu getPlanSelectorView() {
        if (planSelectorView == null) {
            planSelectorView = new IntervalPopupMenu(this, this);
        }
        return planSelectorView;
    }

    final IntervalTypeEnum getDefaultIntervalType() {
        return defaultIntervalType;
    }

    private void setIntervalType(IntervalTypeEnum intervalType) {
        if (defaultIntervalType != intervalType) {
            defaultIntervalType = intervalType;
            setPrefForClass("Time Scale", defaultIntervalType.name());
        }

        if (planSelectorEnabled) {
            IntervalPopupMenu menu = getPlanSelectorView();
            if (menu.intervalType != intervalType && intervalType != IntervalTypeEnum.Unknown) {
                menu.intervalType = intervalType;
            }
        }
    }

    final PlanConfig getSelectedPlan() {
        return selectedPlan;
    }

    /**
     * Updates the current selected plan, if changed. If the plan is not in the available plans List, the selection is
     * cleared.
     */
    private void setSelectedPlan(PlanConfig plan) {
        int customIndex = -1;
        if (selectedPlan != plan) {
            selectedPlan = plan;
            if (selectedPlan == null) {
                setIntPref("Aligned Plan Id", -1);
            } else {
                setIntPref("Aligned Plan Id", selectedPlan.getId());
                customIndex = getAvailablePlansList().indexOf(selectedPlan);
            }
            if (planSelectorEnabled) {
                getPlanSelectorView().setCustomIndex(customIndex);
            }
            // Clear a selection that is not in the available plans.
            if (customIndex < 0) {
                selectedPlan = null;
            }
        }
    }

    final LegendFragment getLegendFragment() {
        addLegendFragment();
        return legendFragment;
    }

    /**************************************************************************************/
    /***************************** Private Date/Time Utilities *****************************/
    /**************************************************************************************/

    /**
     * Returns the selected plan if it exists and is non-recurring, null otherwise.
     */
    private PlanConfig getNonRecurringPlan() {
        return selectedPlan == null || selectedPlan.getIsRecurring() ? null : selectedPlan;
    }

    /**
     * Returns the given date, minus one millisecond.
     */
    private static Date subtractOneMs(Date date) {
        return new Date(date.getTime() + -1);
    }

    /**************************************************************************************/
    /********************************** Series Methods *********************************/
    /**************************************************************************************/

    /** Class for sorting series by their order */
    private final class SeriesComparator implements Comparator<IUsageSeries> {
        @Override
        public final int compare(IUsageSeries set1, IUsageSeries set2) {
            int order1 = SeriesOrder.getOrder(set1.getPlanModeType(), set1.getPlanConfig().getIsShared());
            int order2 = SeriesOrder.getOrder(set2.getPlanModeType(), set2.getPlanConfig().getIsShared());

            if (order1 < order2) {
                return -1;
            } else if (order1 > order2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns whether the specified series is enabled and should be displayed, as determined by the preferences
     * framework. Series are enabled by default.
     */
    protected final boolean isSeriesVisible(IUsageSeries series) {
        String seriesKey = getSeriesKey(series.getPlanConfigs().get(0), UsageCategoryEnum.Data);
        final String key = String.format("", "Usage Series Visible", seriesKey);
        return getBoolPref(key, true);
    }

    /**
     * Sets whether the specified series is visible using the preferences framework.
     *
     * @param series
     *            The series to register
     * @param enabled
     *            Whether the series is visible
     */
    private void setSeriesVisible(IUsageSeries series, boolean enabled) {
        if (series.isEnabled() != enabled) {
            String seriesKey = getSeriesKey(series.getPlanConfigs().get(0), UsageCategoryEnum.Data);
            series.setEnabled(enabled);
            final String key = String.format("", "Usage Series Visible", seriesKey);
            setBoolPref(key, enabled);
        }
    }

    /** Creates an empty UsageSeries object. */
    protected IUsageSeries createUsageSeries(IPlanConfig planConfig) {
        return new UsageSeries(planConfig);
    }

    /**
     * Returns a boolean value representing if Google services have been suppressed. Subtypes may determine this
     * differently.
     *
     * @return boolean
     */
    protected boolean areGoogleServicesSuppressed() {
        String suppressed = isEngineBound() ? syncFetchPreference("are_google_services_suppressed", "0") : "0";
        return suppressed.equals("1");
    }

    /** Returns the series registered under a map key for the specified plan, or creates it if necessary */
    protected IUsageSeries getOrCreateSeries(IPlanConfig planConfig, UsageCategoryEnum category) {
        IUsageSeries series = null;
        /**
         * A null plan yields no series
         */
        if (planConfig != null) {
            final String seriesKey = getSeriesKey(planConfig, category);
            series = getUsageSeriesMap().get(seriesKey);
            if (series == null) {
                series = createUsageSeries(planConfig);
                series.setEnabled(isSeriesVisible(series));
                getUsageSeriesMap().put(seriesKey, series);
            } else {
                series.addPlanConfig(planConfig);
            }
        }
        return series;
    }

    /**************************************************************************************/
    /***************************** Request Management Methods *****************************/
    /**************************************************************************************/

    /**
     * Starts or stops loading usage. Loading starts again when the data key has gone stale.
     */
    protected final void setUsageLoading(boolean visible) {
        if (visible && !isEngineBound()) {
            return;
        }
        boolean notify = usageLoading != visible || visible && isDataKeyStale();
        if (notify) {
            usageLoading = visible;
            /** Show progress while reloading. */
            setProgressVisible(visible);
            if (visible) {
                reloadUsage();
            } else if (isDataKeyStale()) {
                setUsageLoading(true);
            }
        }
        if (planSelectionPending && !visible) {
            planSelectionPending = false;
        }
    }

    /** Shows or hides animations to indicate loading state. */
    private void setProgressVisible(boolean visible) {
        if (hasProgressBar) {
            if (visible) {
                this.getProgressBar().setVisibility(View.VISIBLE);
                SmoothProgressDrawable drawable = (SmoothProgressDrawable) getProgressBar().getIndeterminateDrawable();
                drawable.progressiveStart();
                drawable.start();
            } else {
                this.getProgressBar().setVisibility(View.GONE);
                SmoothProgressDrawable drawable = (SmoothProgressDrawable) getProgressBar().getIndeterminateDrawable();
                drawable.progressiveStop();
            }
        }
    }

    final boolean isUsageLoading() {
        return usageLoading;
    }

    private SmoothProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (SmoothProgressBar) findViewById(R.id.progress_bar);
        }
        return progressBar;
    }

    /**
     * Returns the list of plan configs to request usage for.
     */
    protected List<IPlanConfig> getAllPlans() {
        List<IPlanConfig> plans = new ArrayList<IPlanConfig>();
        plans.addAll(syncFetchAllPlans());
        return plans;
    }

    /** Reloads usage. */
    public final void refreshUsage() {
        setUsageLoading(true);
    }

    /** Cancels/stops any requests outstanding in the current view. */
    protected void cancelPendingRequests() {
        if (!pendingRequests.isEmpty()) {
            syncCancelRequests(new ArrayList<String>(pendingRequests.keySet()));
            pendingRequests.clear();
        }
    }

    /** Determines whether data is stale and requires a refresh. */
    private boolean isDataKeyStale() {
        return lastDataKey != null && !lastDataKey.equals(createDataKey());
    }

    /**
     * Shows the database migration progress, and reconnects to the engine when it is done.
     */
    @Override
    public void onDatabaseMigrationProgress(final int progress) throws RemoteException {
        com.velnovel.android.da.common.utilities.Log.format("onDatabaseMigrationProgress(%d)",progress);
        if (progress < 100) {
            showSingleDialogOfType(DialogType.DatabaseMigrationProgressDialog);
            final BaseDialogFragment currentDialog = getCurrentDialog();
            if (currentDialog instanceof DatabaseMigrationDialog) {
                if (currentDialog.getDialog() != null) {
                    ((DatabaseMigrationDialog) currentDialog).setProgress(progress);
                }
            }
        } else {
            dismissDialogsOfType(DialogType.DatabaseMigrationProgressDialog);
            checkIsConnectedToEngine();
        }
    }

    /**
     * Query new triggered alerts.
     */
    @Override
    public void onAlertsTriggered() throws RemoteException {
        if (!AsyncHandler.getInstance().getIsPaused() && shouldFetchAlerts()) {
            asyncFetchAllTriggeredAlerts();
            asyncFetchAllSharedPlanTriggeredAlerts();
        }
    }

    @Override
    public void onConfigurationChanged() throws RemoteException {
        DataRolloverUtil.clearCache();
    }

    @Override
    public void onAppOpsModeChanged(AppOperationStates states) throws RemoteException {
        com.velnovel.android.da.common.utilities.Log.format("<--> onAppOpsModeChanged(%s, %s, %s)", states.getOpState(AppOpEnum.GetUsageStats).name(), states.getOpState(AppOpEnum.ReadPhoneState).name(), states.getOpState(AppOpEnum.CoarseLocation).name());
    }

    @Override
    public void onUsageAccessPermissionGranted(String packageName) throws RemoteException{
    }

    @Override
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum responseCode) throws RemoteException {
        if (responseCode == ServerResponseCodeEnum.Ok && !syncGetIsSharedPlanActive()) {
            showDialogOfType(DialogType.SharedPlanNoLongerInGroupDialog);
            checkSurveyEligibility();
        }
    }

    @Override
    public void onUsageUpdated() throws RemoteException {
        if (shouldRefreshOnUsageUpdate()) {
            setUsageLoading(true);
        }
    }

    @Override
    public void onEngineStateChanged(boolean state) throws RemoteException {
    }

    @Override
    public void onLocationSettingsChanged(boolean enabled) throws RemoteException {
    }

    @Override
    public void onDatabaseAvailable() throws RemoteException {
    }

    /** Discards the current series and requests usage for all plans. */
    protected void reloadUsage() {
        lastRefreshDate = new Date();
        lastDataKey = createDataKey();
        cancelPendingRequests();
        getUsageSeriesMap().clear();
        usageSeriesList = null;
        for (IPlanConfig plan : getAllPlans()) {
            fetchUsageForPlan(plan);
        }
        refreshIfIdle();
    }

    /** Recalculates cumulative totals for the current usage map. */
    protected void updateTotals() {
        usageSeriesList = null;
        // Initialize variables used for determining the unit type.
        long maxValue = 0;
        totalUsage = 0;
        for (IUsageSeries series : getUsageSeriesMap().values()) {
            final long seriesTotal = series.getTotalUsage(usageFilter);
            totalUsage += seriesTotal;
            maxValue = Math.max(maxValue, seriesTotal);
        }
        usageUnit = BinaryUnitType.getBestFitUnit(maxValue);

        if (!singleSeriesMode && countVisibleSeries() != 1 && !getSeries().isEmpty()) {
            // Show the first series and hide any others.
            showOnlySeries(getSeries().get(0));
        }
        this.googleServicesSuppressed = areGoogleServicesSuppressed();
    }

    /**
     * Whether triggered alerts are fetched for this class. Subclasses may override this.
     */
    protected boolean shouldFetchAlerts() {
        return true;
    }

    final void onDateChanged() {
        recomputeViewDates();
        if (dateHeaderEnabled) {
            setUsageLoading(true);
        }
    }

    protected void onPlanDataChanged() {
        if (planSelectorEnabled) {
            PlanConfig cached = null;
            /**
             * Retrieve the selected plan prior to clearing the available list
             */
            if (availablePlans != null) {
                cached = selectedPlan;
                availablePlans = null;
            }
            if(cached != null){
                if(! getAvailablePlansList().contains(cached)){
                    setSelectedPlan(null);
                    IntervalPopupMenu menu = getPlanSelectorView();
                    if(menu.customIndex >= 0){
                      menu.setCustomIndex(-1);
                    }
                }
                restoreOrientationChangeStartDate();
            }
            // This will refresh the data within the planSelectorView if currently populated
            getPlanSelectorView().populateMenu();
        }
        earliestUsageDate = null;
        periodEndDate = null;
    }

    /**************************************************************************************/
    /********************************* Preferences Methods ********************************/
    /**************************************************************************************/

    /** Fetches a value associated with the specified key for this class. */
    final String getPrefForClass(String key, String defaultValue) {
        key = this.getClass().getName() + " " + key;
        return syncFetchPreference(key, defaultValue);
    }

    /** Associates the given value with the specified key for this class. */
    final void setPrefForClass(String key, String value) {
        key = this.getClass().getName() + " " + key;
        syncUpdatePreference(key, value);
    }

    /** Fetches an integer value associated with the specified key for this class. */
    int getIntPref(String key, int defaultValue) {
        return Integer.parseInt(getPrefForClass(key, String.valueOf(defaultValue)));
    }

    /** Associates the given integer value with the specified key for this class. */
    void setIntPref(String key, int value) {
        setPrefForClass(key, String.valueOf(value));
    }

    /** Fetches an boolean value associated with the specified key for this class. */
    final boolean getBoolPref(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getPrefForClass(key, String.valueOf(defaultValue)));
    }

    /** Associates the given boolean value with the specified key for this class. */
    final void setBoolPref(String key, boolean value) {
        setPrefForClass(key, String.valueOf(value));
    }

    /** Fetches an boolean value associated with the specified key at the global level. */
    final boolean getGlobalBoolPref(String key, boolean defaultValue) {
        return Boolean.parseBoolean(syncFetchPreference(key, String.valueOf(defaultValue)));
    }

    /** Associates the given boolean value with the specified key at the global level. */
    final void setGlobalBoolPref(String key, boolean value) {
        syncUpdatePreference(key, String.valueOf(value));
    }

    /** Invoked when the wrapper is paired with the engine */
    @Override
    protected void onEngineConnected() {
        if (!AppsFlyerManager.getIsInitialized()) {
            AppsFlyerManager.initAppsFlyerLib(this, syncFetchPreference("guid", ""));
        }
        String bitMaskString = syncFetchPreference("retention_bitmask", "0");
        long bitMask = NumberUtil.toLong(bitMaskString);
        if (bitMask != 0) {
            final List<CheckInReasonEnum> retentionReasons = Util.getRetentionReasonsFromMask(bitMask);
            // Send a Retention event for each retention reason found in the bitmask
            for (CheckInReasonEnum cire : retentionReasons) {
                AppsFlyerManager.trackEvent(getApplicationContext(), cire.name(), cire.name());
            }
            // Reset the bitmask so that no more retention events are sent
            syncUpdatePreference("retention_bitmask", "0");
        }
         // Determine the last plan network type where the app was open.
         if (getConnectivityManager() != null) {
             NetworkInfo min = getMobileNetworkInfo();
             SharedPreferences.Editor editor = getSharedPreferences("mdm_preferences", 0).edit();
             int netType = 0;
             int lastNetType = getSharedPreferences("mdm_preferences",
                0).getInt("LastPlanNetwork", -1);

             if (min != null) {
                 final boolean roaming = (min != null) && min.isRoaming();
                 // While roaming, the state also depends on the mobile plan configuration status.
                 if (roaming) {
                     netType = syncFetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile).getIsConfigured() ? 3 : 2;
                 } else {
                     netType = 0;
                 }
             } else {
                 netType = 1;
             }
             editor.putInt("LastPlanNetwork", netType);
             editor.commit();
             if (lastNetType != netType) {
                 // Store it as the last summary page viewed.
                 editor.putInt("SummaryLastPageViewed", netType);
                 editor.commit();
             }
         }
         // Send GUID to Fabric once it is known
         if (!crashlyticsGuidSent) {
             String userGuid = syncFetchPreference("guid", "-1");
            FabricHelper.setCrashlyticsProperty("guid", userGuid);
            FabricHelper.setCrashlyticsProperty("Locale", Locale.getDefault().toString());
             if (!"-1".equals(userGuid)) {
                 crashlyticsGuidSent = true;
             }
         }
        DataAssistantApplication mdmApplication = DataAssistantApplication.getInstance();
        mdmApplication.gaAlertsState = getGlobalBoolPref("GaAlertsState", false);
        boolean mobilePlanState = getGlobalBoolPref("GaMobilePlanState", false);
        if (syncGetIsSharedPlanActive()) {
            mdmApplication.gaSharedPlanState = mobilePlanState;
        } else {
            mdmApplication.gaMobilePlanState = mobilePlanState;
        }
        int alignedPlanId = getIntPref("Aligned Plan Id", -1);
        // Determine whether the selected plan is valid.
        setSelectedPlan(null);
        boolean validPlan = false;
        for (PlanConfig option : getAvailablePlansList()) {
            if (option.getId() == alignedPlanId) {
                setSelectedPlan(option);
                validPlan = true;
                break;
            }
        }

        // If the last saved plan wasn't valid switch back to daily view and don't align to any plan
        if (alignedPlanId != -1 && validPlan == false) {
            setIntervalType(IntervalTypeEnum.Daily);
            setSelectedPlan(null);
        } else {
            setIntervalType(IntervalTypeEnum.valueOf(getPrefForClass("Time Scale", IntervalTypeEnum.Daily.toString())));
        }

        if (dateHeaderEnabled) {
            restoreOrientationChangeStartDate();
        } else {
            setUsageLoading(true);
        }
        addLegendFragment();

        // Add system change handlers
        SystemChangeHandlers.systemChanged.addObserver(noOpObserver);
        SystemChangeHandlers.dateChanged.addObserver(dateObserver);
        SystemChangeHandlers.planChanged.addObserver(planObserver);

        // Pass the install referrer to the engine if it has not been passed yet
        SharedPreferences defaultPreferences = getSharedPreferences("mdm_preferences", 0);
        String referrerInstall = defaultPreferences.getString("install_referrer", null);
        if (referrerInstall != null && !referrerInstall.equals("mdm_passed_to_engine")) {
            com.velnovel.android.da.common.utilities.Log.format("<--> updateReferrerInstallInformationIfRequired(%s)", referrerInstall);
            syncUpdatePreference("referrer_install", referrerInstall);
            SharedPreferences.Editor editor = defaultPreferences.edit();
            editor.putString("install_referrer", "mdm_passed_to_engine");
            editor.apply();
        }

        // Check for triggered alerts
        if (shouldFetchAlerts()) {
            asyncFetchAllTriggeredAlerts();
            asyncFetchAllSharedPlanTriggeredAlerts();
        } else {
            setDialogFlag(4, true);
        }

        // Update the widgets once.
        if (!DataManagerServiceActivity.isLastActivityDifferent) {
            syncForceUpdateWidgets();
            DataManagerServiceActivity.isLastActivityDifferent = true;
        }

        // Show the data enablement dialog if necessary
        if (isDataPromptEnabled()) {
            // Only show the data disabled dialog before Lollipop
            boolean lollipopEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            boolean populateDataDisabledDialog = lollipopEnabled ? getSharedPreferences("mdm_preferences",
                    0).getBoolean(
                    "data_disabled_msg", true) : lollipopEnabled;
            boolean dataDisabledMsgDisplayed = getSharedPreferences("mdm_preferences",
                    0)
                    .getBoolean("data_disabled_msg_displayed", false);

            if (populateDataDisabledDialog
                    && !dataDisabledMsgDisplayed
                    && !syncCheckIfDataIsEnabled()) {
                showDialogOfType(DialogType.EnableDataDialog);
                setDataDisabledMsgDisplayed(true);
            }
        }

        long epochTime = System.currentTimeMillis();
        ISyncService engine = DataAssistantApplication.getSyncService();
        String packageName = context.getPackageName();
        /**
         * Offer the rate the app dialog to Play Store and side-loaded installs that the user has not rated or declined,
         * once the app has been opened often enough.
         */
        boolean isSyncInitialized = engine != null && DataAssistantApplication.getEngineState() == 1;
        if (isSyncInitialized) {
            InstallerStoreEnum store = Util.getInstallerStore(context, packageName);
            if (store == InstallerStoreEnum.PLAY_STORE || store == InstallerStoreEnum.SIDE_LOADED) {
                int rateAppPreference = Integer.parseInt(syncFetchPreference("rate_app_user_preference", String.valueOf(Constants.RatePrefs.UNKNOWN.ordinal())));
                if (rateAppPreference != Constants.RatePrefs.NEVER.ordinal() &&
                    rateAppPreference != Constants.RatePrefs.OK.ordinal() &&
                    rateAppPreference != Constants.RatePrefs.DONTENJOYAPP.ordinal()) {
                    long rateDialogEpochTime = Long.parseLong(syncFetchPreference("rate_app_epoch_time", "0"));
                    long difference = epochTime - rateDialogEpochTime;
                    if (rateDialogEpochTime == 0 || rateDialogEpochTime > epochTime) {
                        syncUpdatePreference("rate_app_epoch_time", String.valueOf(epochTime));
                    } else {
                        try {
                            // After seven days, check the app open count of the last 28 days
                            if (difference > 604800000L
                                    && engine.fetchAppOpenCountsForUid(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.uid,
                                    epochTime - 2419200000L,
                                    epochTime) >= 4) {
                                showDialogOfType(DialogType.RateTheAppDialog);
                            }
                        } catch (PackageManager.NameNotFoundException pnnfe) {
                            com.velnovel.android.da.common.utilities.Log.e(TAG, "Caught an Exception: " + pnnfe.getMessage());
                        } catch (RemoteException re) {
                            com.velnovel.android.da.common.utilities.Log.e(TAG, "Caught an Exception: " + re.getMessage());
                        } catch (NullPointerException npe) {
                            com.velnovel.android.da.common.utilities.Log.e(TAG, "Caught an Exception: " + npe.getMessage());
                        }
                    }
                }
            }
        }
    }

    /** No-op. */
    @Override
    public void onDebugGenerateDataComplete(final AutomationTaskEnum taskEnum) {

    }

    /** No-op. */
    @Override
    public void syncDiscardSharedPlan(final SharedPlanPlanConfig config) {

    }

    /** No-op. */
    public void syncCancelAcceptTosNotification() {

    }

    @Override
    protected void handleSharedPlanSuccess(SharedPlanResponse response) {
        if (response.getRequestType() == SharedPlanRequestTypeEnum.FetchAllSharedPlanTriggeredAlerts) {
            List<SharedPlanTriggeredAlert> alerts = response.getTriggeredAlerts();
            if (!AsyncHandler.getInstance().getIsPaused()) {
                if (alerts.size() > 0) {
                    BaseDialogFragment dialog = TriggeredAlertDialog.fromAlert(alerts.get(0));
                    showDialog2(dialog, false);
                }
            }
        }
    }

    @Override
    protected void handleSharedPlanError(SharedPlanResponse response){
    }

    @Override
    protected void onLastSeenPlanOrderUpdated() {
    }

    private void setDataDisabledMsgDisplayed(boolean isDisplayed) {
        getSharedPreferences("mdm_preferences", 0)
                .edit()
                .putBoolean("data_disabled_msg_displayed", isDisplayed)
                .commit();
    }

    /**
     * Whether to show the data enablement dialog for this class. Subclasses may override this.
     */
    protected boolean isDataPromptEnabled() {
        return true;
    }

    /** Completes initialization of the legend fragment. */
    private void addLegendFragment() {
        if (legendFragment == null && legendEnabled) {
            /** Swap the legend fragment as needed. */
            LegendFragment one = LegendFragment.create(legendFilterMode);
            if (legendFragment != one) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (legendFragment != null) {
                    legendFragment.listener = null;
                    ft.remove(legendFragment);
                }
                legendFragment = one;
                if (legendFragment != null) {
                    legendFragment.listener = this;
                    ft.replace(R.id.legend_frame, legendFragment);
                }
                ft.commit();
            }
        }
    }

    /** Parses the given bundle to update the trigger alert, and possibly opens the alarms screen. */
    private void applyAlarmDialog(Bundle bundle, boolean startAlarmsActivity) {
        ITriggeredAlert alert = (ITriggeredAlert) bundle.getParcelable("BundledTriggerAlert");
        /**
         * If the alert is for a shared plan, we need to ack the update in a special manner through a different Service
         * call
         */
        if (alert.getAlertRule().getPlanConfig().getIsShared()) {
            syncUpdateSharedPlanTriggeredAlert((SharedPlanTriggeredAlert) alert);
        } else {
            syncUpdateTriggeredAlert((TriggeredAlert) alert);
        }

        if (startAlarmsActivity) {
            // Open the alarms-only screen for an automatic alarm, otherwise the
            // alarms screen of the alert's plan
            if (AlarmTypeEnum.isAutomaticAlarm(alert.getAlertRule().getRuleName())) {
                startActivity(new Intent(this, AlarmsOnlyActivity.class));
            } else {
                IPlanConfig planConfig = alert.getAlertRule().getPlanConfig();
                openAlarms(planConfig.getPlanModeType(), planConfig.getIsShared());
            }
        } else {
            asyncFetchAllTriggeredAlerts();
            asyncFetchAllSharedPlanTriggeredAlerts();
        }
    }

    /** Fires an intent to the alarms screen with the given mode type. */
    protected final void openAlarms(PlanModeTypeEnum planModeTypeEnum, boolean shared) {
        Intent intent = new Intent(this, AlarmsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PlanType", planModeTypeEnum);
        bundle.putBoolean("Shared", shared);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** Fires an intent to the plan activity. */
    protected final void openPlanActivity() {
        startActivity(new Intent(this, PlanActivity.class));
    }

    /**
     * Clears the cached Google Analytics plan state for the given plan.
     */
    protected final void clearGaPlanState(IPlanConfig config) {
        DataAssistantApplication onlineApp = null;
        boolean aligningState = false;
        /** For a shared plan, the mobile plan state is also cleared unless a mobile plan is configured */
        if (config.getIsShared()) {
            onlineApp = DataAssistantApplication.getInstance();
            onlineApp.gaSharedPlanState = false;
            List<PlanConfig> mobilePlans = syncFetchPlanByType(PlanModeTypeEnum.Mobile);
            boolean shouldClearEventStates = mobilePlans.size() > 0 && mobilePlans.get(0).getIsConfigured() ? false : true;
            if (shouldClearEventStates) {
                aligningState = true;
            }
            /**
             * For a non-shared Mobile plan, clear the Google Analytics Mobile Plan state
             */
        } else if (config.getPlanModeType() == PlanModeTypeEnum.Mobile) {
            onlineApp = DataAssistantApplication.getInstance();
            onlineApp.gaMobilePlanState = false;
            aligningState = true;
        }
        // Persist any cached state change
        if (aligningState) {
            syncUpdatePreference("GaMobilePlanState", "false");
        }
    }

    @SuppressLint("CommitPrefEdits")
    protected final void storeOrientationStartDate() {
        if (this.viewStartDate != null) {
            // Store orientation change starting date
            orientationChangeStartDate = getViewStartDate();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
            com.velnovel.android.da.common.utilities.Log.format("<--> %s::storeOrientationStartDate(%s)",getClass().getName(),formatter.format(getViewStartDate()));
            SharedPreferences.Editor editor = getSharedPreferences("mdm_preferences", 0).edit();
            editor.putLong("OrientationChangeStartDate", orientationChangeStartDate.getTime());
            editor.commit();
        }
    }

    /** Returns whether a plan recommendation is available. */
    @Override
    public boolean planRecommendationIsAvailable() {
        return Boolean.valueOf(syncFetchPreference("plan_recommendation_available", "false"));
    }

    /**
     * No-op.
     */
    @Override
    public void asyncHandlePermissionsChange(final String[] permissions, final int[] grantResults) {
    }

    // ////////////////////////////////////////////////////////////////////
    //
    // INNER CLASSES
    //
    // ////////////////////////////////////////////////////////////////////

    private final class PlanChangeObserver implements Observer {
        @Override
        public final void update(Observable observable, Object data) {
            onPlanDataChanged();
        }
    }

    private final class DateChangeObserver implements Observer {
        @Override
        public final void update(Observable observable, Object data) {
            onDateChanged();
        }
    }

    private final class NoOpObserver implements Observer {
        @Override
        public final void update(Observable observable, Object object) {
            // Nothing to do
        }
    }



}
