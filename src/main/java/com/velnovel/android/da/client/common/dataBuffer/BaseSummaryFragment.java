package com.velnovel.android.da.client.common.databuffer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.client.common.application.DataAssistantApplication;
import com.velnovel.android.da.client.common.data.SummarySeries;
import com.velnovel.android.da.client.common.interfaces.Refreshable;
import com.velnovel.android.da.client.common.interfaces.UsageChartView;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.BinaryUnitType;
import com.velnovel.android.da.common.utilities.DataRolloverUtil;
import com.velnovel.android.da.common.utilities.ForecastUtil;
import com.velnovel.android.da.common.utilities.Log;

import java.util.Date;

/**
 * Base fragment class which should be extended by all screens that
 * want to display a summary of their current usage.
 */

public abstract class BaseSummaryFragment extends BaseFragment implements Refreshable {
    /**
     * Static item representing the pending summary state within BaseSummaryFragment.
     */
    protected static final int SUMMARY_STATE_PENDING = 0;
    /**
     * Static item representing the expired summary state within BaseSummaryFragment.
     */
    protected static final int SUMMARY_STATE_EXPIRED = 1;
    /**
     * Static item representing the active summary state within BaseSummaryFragment.
     */
    protected static final int SUMMARY_STATE_ACTIVE = 2;
    /**
     * Static item representing the limited summary state within BaseSummaryFragment.
     */
    protected static final int SUMMARY_STATE_LIMITED = 4;
    /**
     * Static item representing the restricted summary state within BaseSummaryFragment.
     */
    protected static final int SUMMARY_STATE_RESTRICTED = 3;
    /**
     * Static item representing the unconfigured summary state within BaseSummaryFragment.
     */
    protected static final int SUMMARY_STATE_UNCONFIGURED = 5;
    /**
     * Refers to LayoutInflater for current Context.
     */
    protected LayoutInflater inflater;
    /**
     * Plan type passed in the fragment arguments.
     */
    protected PlanModeTypeEnum planType;
    /**
     * Base usage value of the data series.
     */
    protected long periodStart;
    /**
     * Corresponds to current data usage in specific summary state.
     */
    protected long dataCycleUsage;
    /**
     * Corresponds to forecast data usage of user in specific summary state.
     */
    protected long dataForecast;
    /**
     * Corresponds to usage limit of user in specific summary state.
     */
    protected long dataLimit;
    /**
     * Corresponds to current voice usage in specific summary state.
     */
    protected long voiceUsage;
    /**
     * Corresponds to voice usage remaining in specific summary state.
     */
    protected long voiceRemaining;
    /**
     * Corresponds to forecast voice usage in specific summary state.
     */
    protected long voiceForecast;
    /**
     *  Corresponds to sms usage in specific summary state.
     */
    protected long messageUsage;
    /**
     * Corresponds to sms usage remaining in specific summary state.
     */
    protected long messageRemaining;
    /**
     * Corresponds to forecast sms usage in specific summary state.
     */
    protected long messageForecast;
    /**
     * Stores PlanConfig object for current SummaryState
     */
    protected IPlanConfig planConfig;
    /**
     * Corresponds to current summary state where the user is in.
     */
    protected int summaryState;
    /**
     * Corresponds to DataSeries Object of current SummaryState.
     */
    protected SummarySeries dataSeries;
    /**
     * Corresponds to VoiceSeries Object of current SummaryState.
     */
    protected SummarySeries voiceSeries;
    /**
     * Corresponds to SmsSeries Object of current SummaryState.
     */
    protected SummarySeries messageSeries;
    /**
     * Activity supplying the summary series.
     */
    protected UsageChartView summaryActivity;

    /**
     *  Fragment Argument Key for Plan Type
     */
    private static final String FRAGMENT_ARG_PLAN_TYPE = "planType";

    /**
     * Creates fragment Bundle with the Plan Type of the screen being called.
     *
     * @param planType States mobile, mobile wifi, Roaming BULK plan type of current usage info.
     * @return Bundle Bundle containing the planType parameter.
     */
    protected static Bundle createBundle2(final PlanModeTypeEnum planType) {
        // The key must match the one read in onCreate.
        final Bundle args = new Bundle();
        args.putParcelable(FRAGMENT_ARG_PLAN_TYPE, planType);

        return args;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(getActivity());

        final Bundle args = getArguments();
        // A missing plan type is logged and treated as Mobile instead of failing.
        if (args != null && args.containsKey(FRAGMENT_ARG_PLAN_TYPE)) {
            planType = args.getParcelable(FRAGMENT_ARG_PLAN_TYPE);
        } else {
            Log.e("BaseSummaryFragmentNEW", "FRAGMENT_ARG_PLAN_TYPE not set. Unknown SummaryFragment initiated. " +
                    "Please call createBundle(PlanModeTypeEnum) in Fragment implementation");

            planType = PlanModeTypeEnum.Mobile;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // refresh runs after initViews, so onDataLoaded can use the views it set up.
        refresh();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A failed cast is only logged and summaryActivity stays null, but refresh needs it.
        try {
            summaryActivity = (UsageChartView) activity;
        } catch (final ClassCastException e) {
            Log.e("BaseSummaryFragmentNEW", "Unable to cast Activity to ISummaryActivity", e);
        }
    }

    /**
     * Fills all necessary variables for usage info of current summary state.
     * The data limit includes the rollover adjustment.
     * Forecasted data usage is calculated using the average usage of the history periods.
     * Populates voiceUsage, messageUsage, voiceRemaining, messageRemaining, voiceForecast, messageForecast
     * if the plan type is mobile or roaming and the fragment is not data only.
     */
    protected void computeForecast() {
        planConfig = dataSeries.getPlanConfig();
        dataLimit = planConfig.getUsageLimit() + DataRolloverUtil.getAdjustment(planConfig, DataAssistantApplication.e());

        dataCycleUsage = dataSeries.getAdjustedUsage();

        // Averages usage per millisecond across all history periods and skips periods of zero or
        // less. For example, 8,640,000 bytes over half a day counts as a full day: 8,640,000 /
        // 86,400,000 = 0.1 rather than 0.2.
        double averageUsage = 0.0;
        int periodCount = 0;
        for (int i = 0; i < dataSeries.durations.size(); i++) {
            long historyPeriod = dataSeries.durations.get(i).longValue();
            final long historyUsage = dataSeries.historyUsages.get(i).longValue();
            if (historyPeriod > 0L) {
                // Count every history period as at least one day
                if (historyPeriod < 86400000L) {
                    // Periods shorter than a day are stretched to one day, so very short periods
                    // do not inflate the rate.
                    historyPeriod = 86400000L;
                }
                averageUsage += (double) historyUsage / historyPeriod;
                periodCount++;
            }
            new StringBuilder("Forecast. getAverageUsage historyPeriod: ").append(historyPeriod).append(". historyUsage : ").append(historyUsage);
        }
        if (periodCount > 0) {
            averageUsage /= periodCount;
        }
        final long timeRemainingInPlanPeriod = dataSeries.getElapsedTime();

        dataForecast = ForecastUtil.getForecastUsageWithoutAdjustment(planConfig, new Date(), dataCycleUsage, averageUsage);
        new StringBuilder().append("Forecast type: ").append(dataSeries.category).append(". averageUsage : ").append(averageUsage).append(". timeRemainingInPlanPeriod: ").append(timeRemainingInPlanPeriod).append(". mDataCycleUsage: ").append(dataCycleUsage);

        periodStart = dataSeries.baseUsage;

        // Voice and message values are filled only for Mobile or Roaming when not data-only.
        // Otherwise they keep their earlier values, which start at 0.
        if ((PlanModeTypeEnum.Mobile.equals(planType) || PlanModeTypeEnum.Roaming.equals(planType))
                && !isDataOnly()) {
            final Date now = new Date();

            // Voice
            voiceUsage = voiceSeries.baseUsage;
            // The voice and message forecasts are built from the adjusted usage.
            voiceRemaining = voiceSeries.getAdjustedUsage();
            voiceForecast = ForecastUtil.getForecastUsageWithoutAdjustment(planConfig, now, voiceRemaining);

            // SMS
            messageUsage = messageSeries.baseUsage;
            messageRemaining = messageSeries.getAdjustedUsage();
            messageForecast = ForecastUtil.getForecastUsageWithoutAdjustment(planConfig, now, messageRemaining);
        }
    }

    /**
     * Outputs formated bytes to 2 textViews(displayString,textViewDesc)
     * @param bytes Byte count of either Data, Voice, or Sms.
     * @param textViewDisplayString Data/Voice/Sms internal byte usage string
     * @param textViewDesc Voice/Sms/Data internal byte usage desctiption string
     */
    protected final void showUsageText(final long bytes, final TextView textViewDisplayString, final TextView textViewDesc) {
        final String byteFormatted = BinaryUnitType.byteCountToString(getActivity(), bytes);
        // Expects the formatted text to read "<number> <unit>" with a space. Without one, the
        // second element does not exist.
        final String[] displayString = byteFormatted.split(" ");
        textViewDisplayString.setText(displayString[0]);
        textViewDesc.setText(displayString[1]);
    }

    @Override
    public void refresh() {
        // Skipped while the fragment is not added, since the series come from the host activity.
        if (isAdded()) {
            dataSeries = summaryActivity.getSummarySeries(planType, UsageCategoryEnum.Data, isDataOnly());
            voiceSeries = summaryActivity.getSummarySeries(planType, UsageCategoryEnum.Voice, isDataOnly());
            messageSeries = summaryActivity.getSummarySeries(planType, UsageCategoryEnum.Message, isDataOnly());
            computeForecast();

            // Later checks override earlier ones, so precedence runs expired, pending, restricted,
            // limited, active. A limit of -1 skips both limit checks.
            if (planConfig.getIsConfigured()) {
                summaryState = SUMMARY_STATE_ACTIVE;

                //Limited
                if (dataForecast > dataLimit && dataLimit != -1) {
                    summaryState = SUMMARY_STATE_LIMITED;
                }

                //Restricted
                if (dataSeries.getAdjustedUsage() > dataLimit && dataLimit != -1) {
                    summaryState = SUMMARY_STATE_RESTRICTED;
                }

                //Period range changed
                if (planConfig.getStartDate().after(new Date())) {
                    summaryState = SUMMARY_STATE_PENDING;
                }

                final Date endDate = planConfig.getExpirationDate();
                // A plan without an expiration date never becomes expired.
                if (endDate != null) {
                    if (endDate.before(new Date())) {
                        summaryState = SUMMARY_STATE_EXPIRED;
                    }
                }
            } else {
                summaryState = SUMMARY_STATE_UNCONFIGURED;
            }

            onDataLoaded();
        }
    }

    /**
     * Returns corresponding resource Id of current SummaryFragment layout XML file.
     *
     * @return layout resource Id
     */
    protected abstract int getLayoutId();

    /**
     * Called once the usage variables of the summary have been populated.
     */
    protected abstract void onDataLoaded();

    /**
     * Sets up the views of the inflated layout.
     *
     * @param view root view of the fragment.
     */
    protected abstract void initViews(View view);

    /**
     * DeterminesState if Summary Fragment is Data Only
     *
     * @return Boolean describing Data Only State
     */
    protected abstract boolean isDataOnly();
}
