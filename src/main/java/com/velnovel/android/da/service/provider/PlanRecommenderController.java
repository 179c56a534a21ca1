package com.velnovel.android.da.service.provider;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.velnovel.android.da.common.sdk.ICallback;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PhoneNumber;
import com.velnovel.android.da.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Data;
import com.velnovel.android.da.common.sdk.entities.planRecommender.LongDistance;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Plan;
import com.velnovel.android.da.common.sdk.entities.planRecommender.RecommenderUsage;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Roaming;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Telephony;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Text;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Usage;
import com.velnovel.android.da.common.sdk.entities.planRecommender.UsageBucket;
import com.velnovel.android.da.common.sdk.entities.planRecommender.Voice;
import com.velnovel.android.da.common.sdk.entities.planRecommender.ZeroRatedApp;
import com.velnovel.android.da.common.sdk.entities.planRecommender.ZeroRatedTime;
import com.velnovel.android.da.common.sdk.interfaces.IPlanConfig;
import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;
import com.velnovel.android.da.common.utilities.TimeUtils;
import com.velnovel.android.da.service.DefaultPlanConfigProvider;
import com.velnovel.android.da.service.engine.common.enums.MonitorType;
import com.velnovel.android.da.service.engine.common.interfaces.IAngelFishManager;
import com.velnovel.android.da.service.engine.common.interfaces.IEngine;
import com.velnovel.android.da.service.engine.common.interfaces.IPlansUpdateCallback;
import com.velnovel.android.da.service.engine.common.interfaces.IServerResponse;
import com.velnovel.android.da.service.engine.common.interfaces.persistentStore.IPersistentStore;
import com.velnovel.android.da.service.engine.manager.angelFish.AngelFishManager;
import com.velnovel.android.da.service.engine.monitor.location.LocationMonitor;
import com.velnovel.android.da.service.engine.monitor.networkContext.NetworkContextMonitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The main class for controlling the Plan Matcher.
 */
public class PlanRecommenderController {
    private static final String TAG = "PlanRecoController";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PeriodGranularity{};

    @Retention(RetentionPolicy.SOURCE)
    public @interface IncrementGranularity{};

    public static final int MAX_NUMBER_PERIODS_BACK = 3;
    private static final int MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD = 10;
    public static final long DEFAULT_USAGE_CUTOFF_ABSOLUTE_LIMIT = 200 << 20;
    public static final double DEFAULT_USAGE_CUTOFF_SCALING_FACTOR = 1.15;


    private static final long CHECK_FOR_AVAILABLE_PLANS_INTERVAL = 1 * 24 * 60 * 60 * 1000; // 1 day in milliseconds
    private static final long UPDATE_PLAN_PRICES_INTERVAL = 1 * 24 * 60 * 60 * 1000; // 1 day in milliseconds
    private static final int TEXT_GRANULARITY = 1;
    private static final String MCC_DEFAULT = "roaming_mcc_default";
    private static final String ATTRIBUTION_MISC = "misc";

    private ICallback mPlanMatcherListener;
    private List<String> mZeroRateableApps;
    private SparseArray<PhoneNumber> mPhoneNumbers; 
    private List<Integer> mFreePhoneNumberIds; 

    private IPersistentStore mPersistentStore;
    private IAngelFishManager mAngelFishManager;
    private KnownAreaCodes.AreaCodeEntry mDomesticAreaCodeEntry;
    private SparseArray<Plan> mPlanGsons;
    private List<Integer> mBillingGranularities = null;
    private Date mNow;
    private List<PlanCostCalculation> mCalculationsToDelete;
    private List<PeriodKey> mPeriodsToCalculate;
    private NetworkContextMonitor mNetworkContextMonitor;
    private LocationMonitor mLocationMonitor;
    private String mMyPhoneNumber;
    private String mCachedUnhashedNumber;
    private boolean mIsReorderingPlans = false,
                    mIsUpdatingPrices = false,
                    mIsCheckingNewPlans = false,
                    mIsAlgorithmRunScheduled = false;

    private long mLastPlanPriceUpdateTime = 0,
                 mLastCheckForNewPlansTime = 0,
                 mTimeZoneOffset;
    private double mUsageCutoffScalingFactor = -1;
    private long mUsageCutoffAbsoluteValue = -1;
    private @PeriodGranularity int mPeriodGranularity;
    
    /**
     * Controller ctor, using calendar months as the period granularity.
     * @param angelFishManager
     */
    
    public PlanRecommenderController(AngelFishManager angelFishManager) {
        this(angelFishManager, Calendar.MONTH);
    }
    

    public PlanRecommenderController(AngelFishManager angelFishManager, @PeriodGranularity int periodGranularity) {
        String.format(Locale.US, "PlanRecommenderController(%d)", periodGranularity);
        mAngelFishManager = angelFishManager;
        IEngine engine = angelFishManager.getEngine();
        mNetworkContextMonitor = (NetworkContextMonitor)engine.getMonitor(MonitorType.NetworkContextMonitor);
        mLocationMonitor = (LocationMonitor)engine.getMonitor(MonitorType.LocationMonitor);
        mPeriodGranularity = periodGranularity;
        recalculateTimeZoneOffset();
    }

    /**
     * Gets the persistent store
     */
    public IPersistentStore getPersistentStore() {
        if(mPersistentStore == null) {
            mPersistentStore = mAngelFishManager.getPersistentStore();
        }
        return mPersistentStore;
    }

    /**
     * Sets the persistent store (primarily for testing, but also in case we want to override what is implicitly set)
     * @param persistentStore the store
     */
    public void setPersistentStore(IPersistentStore persistentStore) {
        mPersistentStore = persistentStore;
    }

    /** 
     * Gets the telephony manager
     */
    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager)mAngelFishManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getPeriodGranularity() {
        return mPeriodGranularity;
    }
    
    public void setPeriodGranularity(@PeriodGranularity int periodGranularity) {
        mPeriodGranularity = periodGranularity;
    }
    
    public void setNow(Date day) {
        mNow = day; // for testing
    }

    /**
     * Checks if we need to check for new plans.  Checks to see if more than CHECK_FOR_AVAILABLE_PLANS_INTERVAL ms 
     * have passed since last time we checked, or we have the force flag.
     * 
     * @param isForce Whether or not to force an update
     */
    public void checkForNewPlansIfNecessary(boolean isForce) {
        long timeDiff = System.currentTimeMillis() - getCheckForNewPlansTime();
        if(timeDiff > CHECK_FOR_AVAILABLE_PLANS_INTERVAL || timeDiff < 0 || isForce) {
            mIsCheckingNewPlans = true;
            sendRegionsRequest();
        }
    }
    
    /**
     * Updates the plan prices if it is the first run of the day.  This updates all available plans, for the
     * automated online process.  
     */
    public void updatePlanPricesIfNecessary() {
        if(mAngelFishManager.getIsPlanMatcherAvailable()) {

            // Check if the last update time is on the previous day
            long localGmtTime = System.currentTimeMillis() + mTimeZoneOffset;
            long lastTime = getOrCreateLastPlanPriceUpdateTime() + mTimeZoneOffset;
            if(TimeUnit.MILLISECONDS.toDays(localGmtTime) != TimeUnit.MILLISECONDS.toDays(lastTime) || localGmtTime - lastTime < 0) {
                // If we're checking for new plans run the algorithm after checking complete
                if(mIsCheckingNewPlans) {
                    mIsAlgorithmRunScheduled = true;
                } else {
                    updatePlanPrices(); 
                }
            }
            notifyPlanMatcherListener(PlanMatcherRequestTypeEnum.UpdatePlanPricesRequest);
        }
    }
    
    /**
     * The primary method for running the PlanMatcher algorithm.  The listener is notified
     * of the completion.  Doesn't update the aggregated usage.
     * 
     * Steps:  Get all plans for comparison, and the last time we updated all plans
     *         Get the first time stamp from usage, and generate the periods we need to calculate prices for
     *         If there aren't any periods to calculate, exit
     *         For all plans (except my plan), 
     *           If no plancostcalculations exist for the plan or if all of them need to be recalculated, 
     *              create new plan cost calculations for all periods we need to compute
     *           For each existing calculation: if it is outside our period range, flag it for deletion
     *               and create a replacement; if it is current or not yet calculated, add it to the computation
     *           For each period, compute cost for plan for that entire period and persist it
     *           Update, filter and sort the plans and update recommendation flags
     *           Delete the old plan cost calculations and update last plan update time
     *        
     *     @return bool whether or not the update was run
     */
    public boolean updatePlanPrices() {
        mIsUpdatingPrices = true;
        // Get the current time in UTC
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")); 
        cal.clear(Calendar.MILLISECOND);
        mNow = cal.getTime();
        mCalculationsToDelete = new ArrayList<>();
        
        boolean needToCreateMyPlan = true;

        List<AvailablePlan> availablePlanList = getPersistentStore().fetchAllValidAvailablePlans();

        long lastPlanPriceUpdateTime = getOrCreateLastPlanPriceUpdateTime();
        long firstUsageTimeStamp = getFirstUsageTimeStamp();
        if(firstUsageTimeStamp == -1) {
            mPeriodsToCalculate = new ArrayList<>();
        } else {
            Date firstDate = TimeUtils.clampDateToUtcStartOfDay(new Date(firstUsageTimeStamp));
            Date lastDate = TimeUtils.clampDateToUtcStartOfDay(mNow);
            mPeriodsToCalculate = generatePeriodsToCalculate(firstDate.getTime(), lastDate.getTime());
            Collections.sort(mPeriodsToCalculate, new Comparator<PeriodKey>() {
                @Override
                public int compare(PeriodKey lhs, PeriodKey rhs) { 
                    return lhs.start < rhs.start?-1:1;
                }});
        }
        if(mPeriodsToCalculate.size() <= 0) { // if there are no periods with enough data
            mIsUpdatingPrices = false;
            // notify the listener that the update is done
            notifyPlanMatcherListener(PlanMatcherRequestTypeEnum.UpdatePlanPricesRequest);
            return false;
        }
        
        Map<PeriodKey, List<PlanCostCalculation>> calcPeriodListMap = new HashMap<>();
        
        AvailablePlan myPlan = null;
        for(AvailablePlan availablePlan:  availablePlanList) {
            if(availablePlan.getIsMyPlan()) {
                myPlan = availablePlan;
                needToCreateMyPlan = false; // don't have to create my plan;
                continue;
            }
            // get any calculations from the plan
            List<PlanCostCalculation> planCostCalculationList = mPersistentStore.fetchAvailablePlanCostCalculationsForPlan(availablePlan.getId());
            // if the last update is older than the first period, or it is a new plan, create new list
            boolean needToCreateAll = lastPlanPriceUpdateTime < mPeriodsToCalculate.get(0).start;
            if(planCostCalculationList.isEmpty() || needToCreateAll) {
                // if we're creating them all, mark the previous ones for deletion
                if(needToCreateAll) {
                    mCalculationsToDelete.addAll(planCostCalculationList);
                    planCostCalculationList.clear();
                }
                // We need to create a new list.  For each period, we'll create a plancostcalculation and compute 
                for(PeriodKey periodKey: mPeriodsToCalculate) {
                    PlanCostCalculation planCostCalculation = createPlanCostCalculation(availablePlan, periodKey.start, periodKey.end);
                    planCostCalculation.setAvailablePlan(availablePlan);
                    // put them into our list of periods to calculate
                    calcPeriodListMap = putPlanPeriodPriceInMap(calcPeriodListMap,  periodKey, planCostCalculation);
                }
            } 
            
            // offset from the end of the period list; the latest period is at offset 1
            final int OFFSET = 1;
            int numCalcToUpdate = 0;
            // for each of the calculations for the plan, see if they need to be deleted or recalculated
            for(int i = 0; i < planCostCalculationList.size(); i++)
            {
                PlanCostCalculation planCostCalculation = planCostCalculationList.get(i);
                if(planCostCalculation.getTimeStamp() < mNow.getTime() && planCostCalculation.getEndDate() < mNow.getTime()) { // old and ended, see if the bounds are the same as what we need to compute
                    if(!isInPeriodsToCalculate(planCostCalculation.getStartDate(), planCostCalculation.getEndDate())) {
                        numCalcToUpdate++;
                        mCalculationsToDelete.add(planCostCalculation); // delete at the end
                   } // otherwise leave it
                } else if (planCostCalculation.getTimeStamp() < mNow.getTime() && planCostCalculation.getEndDate() > mNow.getTime() || planCostCalculation.getTimeStamp() == Long.MAX_VALUE){
                    // if the period hasn't ended but its timestamp is old, or it was never calculated, put it in the latest period
                    PeriodKey periodKey = mPeriodsToCalculate.get(mPeriodsToCalculate.size() - OFFSET);
                    calcPeriodListMap = putPlanPeriodPriceInMap(calcPeriodListMap, periodKey, planCostCalculation);
                }
            }
            // replace each deleted calculation with a new one, starting from the latest period
            for(int i = 0; i < numCalcToUpdate; i++) {
                PeriodKey periodKey = mPeriodsToCalculate.get(mPeriodsToCalculate.size() - i - OFFSET);
                PlanCostCalculation planCostCalculation = createPlanCostCalculation(availablePlan, periodKey.start, periodKey.end);
                calcPeriodListMap = putPlanPeriodPriceInMap(calcPeriodListMap, periodKey, planCostCalculation);
            }
        }
        
        // Before calculating, gather information about the set of all plans, which
        // will be used in subsequent calculations 
        beforeCalculation(availablePlanList, mPeriodsToCalculate);
        // now for every period key in our list, calculate the result for all of the plans
        for(PeriodKey periodKey : calcPeriodListMap.keySet()) {
            List<PlanCostCalculation> planCostCalculations = calcPeriodListMap.get(periodKey);
            calculatePlanPricesForPeriod(planCostCalculations, periodKey);
        }

        if(needToCreateMyPlan) {
            myPlan = createMyPlanAsAvailablePlan();
            availablePlanList.add(myPlan);
        }
        
        // After we have the calculated prices per period, update the plans from them
        updatePlanCalculations(availablePlanList);
        
        // Runs through all the plans, and flags ones that should be removed from 
        // plan consideration that have overage
        filterPlans(availablePlanList);
        
        // Sort everything for the UI to display
        sortPlans(availablePlanList);
        
        // Update all plan recommendation flags
        updateRecommendations(myPlan, availablePlanList);

        // Persist all of the plans
        getPersistentStore().batchUpdateAvailablePlans(availablePlanList);
        
        // cleanup all calculations
        afterCalculation();
        
        // fire the notifications after we do the update and reorder
        if (mPersistentStore.fetchPersistentContextAsString("ONBOARDING_COMPLETE", "0").equals("1")) {
            mAngelFishManager.firePlanMatcherBiWeeklyNotificationIfNecessary(false);
            mAngelFishManager.firePlanMatcherReadyNotificationIfNecessary(false);
        }
        mPersistentStore.updatePersistentContext("should_send_10_percent_checkin", "true");
        mPersistentStore.updatePersistentContext("should_send_20_percent_checkin", "true");
        
        mIsUpdatingPrices = false;
        notifyPlanMatcherListener(PlanMatcherRequestTypeEnum.UpdatePlanPricesRequest);
        
        return true;
    }
    
    /**
     * Reorders the plans without repricing them
     * @return bool whether or not the reorder succeeded
     */
    public boolean updatePlanOrder() {
        if(!mIsReorderingPlans) {
            mIsReorderingPlans = true;
            AvailablePlan myPlan = null;

            List<AvailablePlan> availablePlanList = getPersistentStore().fetchAllValidAvailablePlans();
            for(AvailablePlan p: availablePlanList) {
                if(!p.getIsMyPlan()) {
                    continue;
                }
                myPlan = p;
                updateMyPlan(myPlan);
            }

            sortPlans(availablePlanList);
            updateRecommendations(myPlan, availablePlanList);
            getPersistentStore().batchUpdateAvailablePlans(availablePlanList);
            mIsReorderingPlans = false;
            if(!mIsUpdatingPrices) {
                notifyPlanMatcherListener(PlanMatcherRequestTypeEnum.UpdatePlanOrderRequest);
            }
        }
        return true;
    }

    /***
     * Accessors for the UI to know if we're updating prices/reordering
     */
    public boolean isReorderingPlans() {
        return mIsReorderingPlans;
    }
    public boolean isUpdatingPlanPrices() {
        return mIsUpdatingPrices;
    }
    
    /**
     * Creates the api entity for my plan
     * @return AvailablePlan my plan
     */
    public AvailablePlan createMyPlanAsAvailablePlan() {
        AvailablePlan availablePlan = new AvailablePlan();
        availablePlan.setIsMyPlan(true);
        return availablePlan;
    }

    /**
     * Given a period, calculate the number of increments (days) it spans, rounded to the nearest whole increment
     * @param startTime the start time
     * @param endTime the end time (or now)
     * @return the number of increments, or -1 if the start is after the end
     */
    public int calculateIncrementsAvailable(long startTime, long endTime) {
        if(startTime > endTime) {
            return -1;
        }
        int incrementsAvailable = Math.round((endTime - startTime) / getIncrementDenominatorForGranularity());
        return incrementsAvailable;
    }
    
    /**
     * Generates a list of calendar month periods we should calculate based on the span of usage.
     *  - If the usage spans less than MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD days, no periods are generated.
     *  - Starting at the month of the end time, walk backwards month by month until MAX_NUMBER_PERIODS_BACK
     *    periods are found or the start time is reached. A month is kept if it has at least
     *    MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD days of usage; usage of partially covered months is extrapolated.
     *  - If no month qualifies, a window of MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD days ending at the end time is used,
     *    extrapolated to the length of the month.
     * @param startTime the start of usage
     * @param endTime the end of usage
     */
    public List<PeriodKey> generatePeriodsToCalculate(long startTime, long endTime) {
        String.format(Locale.US, "--> generatePeriodsToCalculate(%d, %d)", startTime, endTime);
        List<PeriodKey> periodKeyList = new ArrayList<>();
        // Get today's date
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.setTimeInMillis(endTime);
        Calendar firstDayOfEndAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int incrementsAvailable = calculateIncrementsAvailable(startTime, endTime);
        if (incrementsAvailable < MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) {
            // we don't have enough data, return no periods to calculate
            String.format(Locale.US, "<-- generatePeriodsToCalculate(), periods generated: %d", periodKeyList.size());
            return periodKeyList;
        }
        boolean done = false;
        while(periodKeyList.size() < MAX_NUMBER_PERIODS_BACK && !done) {
            int incrementsAvailableForPeriod = today.get(Calendar.DATE);
            // set the date to the first day of the month
            today.set(Calendar.DATE, 1);
            if(today.getTimeInMillis() <= startTime) {
                /*
                 * The month starts before the usage does, so only count the days from the start of usage
                 * to the end of the month, and stop after this month.
                 */
                today.setTimeInMillis(startTime);
                incrementsAvailableForPeriod = today.getActualMaximum(Calendar.DATE) - today.get(Calendar.DATE);
                done = true;
            }
            TimeUtils.setTimeToBeginningOfDay(today);
            if(incrementsAvailableForPeriod >= MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) {
                firstDayOfEndAt.setTimeInMillis(today.getTimeInMillis());
                // the period ends at the end of the last day of this month
                firstDayOfEndAt.set(Calendar.DATE, firstDayOfEndAt.getActualMaximum(Calendar.DATE));
                TimeUtils.setTimeToEndOfDay(firstDayOfEndAt);
                long windowEnd = firstDayOfEndAt.getTimeInMillis(); // inclusive
                
                // Set the begin window to be the first day of the month
                firstDayOfEndAt.set(Calendar.DATE, 1);
                TimeUtils.setTimeToBeginningOfDay(firstDayOfEndAt);
                long windowBegin = firstDayOfEndAt.getTimeInMillis();

                // get the amount of overhang at the start and end of the period
                PeriodKey period = new PeriodKey(windowBegin, windowEnd);
                
                long overhangAtFront = 0;
                long overhangAtEnd = 0;
                if (period.start < startTime) {
                  overhangAtFront = startTime - period.start;
                }
                if (period.end > endTime) {
                  overhangAtEnd = period.end - endTime;
                }

                /*
                 * If there happens to be overhang, extrapolate the usage recorded in the covered part
                 * over the whole period.
                 */
                if (overhangAtEnd > 0 || overhangAtFront > 0) {
                  long lengthOfPeriod = period.end - period.start;
                  long availableInPeriod = lengthOfPeriod - (overhangAtFront + overhangAtEnd);
                  period.extrapolateFactor = (float)lengthOfPeriod / availableInPeriod;
                }
                periodKeyList.add(period);
            } else if (done && periodKeyList.size() == 0){
           
                /*
                 * No month had enough days on its own; use the days remaining in the start month plus
                 * the days of the end month.
                 */
                Calendar firstDayOfStartAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                firstDayOfStartAt.setTimeInMillis(startTime);

                today.setTimeInMillis(endTime);
                int lastDayOfEndAt = today.get(Calendar.DATE);
                int endDaysRemainingInPeriod = firstDayOfStartAt.getActualMaximum(Calendar.DATE) - firstDayOfStartAt.get(Calendar.DATE);
                
                 // the window is the last MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD days before the end time
                if ((lastDayOfEndAt + endDaysRemainingInPeriod) >= MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) { 
                    today.add(Calendar.DATE, -MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD);
                    long windowBegin = today.getTimeInMillis();
                    long windowEnd = endTime - 1; // inclusive
                    
                    PeriodKey period = new PeriodKey(windowBegin, windowEnd);
                    float daysInWindowMonth = today.getActualMaximum(Calendar.DATE);
                    /* 
                     * Extrapolate the available days to the days of the month, e.g. if there are 31 days
                     * in the month and 10 of them are available, the usage is scaled by 3.1.
                     */
                    period.extrapolateFactor =  daysInWindowMonth / MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD;
                    periodKeyList.add(period);
                }
            }
            today.add(Calendar.SECOND, -1);
        }
        
        String.format(Locale.US, "<-- generatePeriodsToCalculate(), periods generated: %d", periodKeyList.size());
        return periodKeyList;
    }
  
   
    /**
     * Gets the number of days to wait before the algorithm has at least MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD
     * days of usage to work with.
     * 
     * @return The number of days to wait before our algorithm is ready. 0 indicates already ready.
     */
    public int calculateDaysBeforeReady(Date lastUsage) {
        int daysLeftToWait = 0; // default is we are ready.
        long firstUsage = getFirstUsageTimeStamp();
        int incrementsSinceFirstUsage = 0;
        if(firstUsage > 0) {
            incrementsSinceFirstUsage = calculateIncrementsAvailable(TimeUtils.clampDateToUtcStartOfDay(new Date(firstUsage)).getTime(), TimeUtils.clampDateToUtcStartOfDay(lastUsage).getTime());
            // if we have at least one period
            if(incrementsSinceFirstUsage >= MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) {
                int incrementsBeforeReady = calculateIncrementsAvailable(firstUsage, getOrCreateLastPlanPriceUpdateTime());
                int incrementsAvailableOverTime = calculateIncrementsAvailable(getOrCreateLastPlanPriceUpdateTime(), TimeUtils.clampDateToUtcStartOfDay(lastUsage).getTime());
                // if the prices were not yet updated with enough data, or the update is out of date, wait one more day
                if(incrementsBeforeReady < MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD || incrementsAvailableOverTime >= MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) {
                    incrementsSinceFirstUsage = MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD - 1;
                }
            }
        }
        if(incrementsSinceFirstUsage < MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) {
            daysLeftToWait = MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD - incrementsSinceFirstUsage;
        }
        return daysLeftToWait;
   }

    /**
     * Calculates the Periods available in the numberOfDays before now
     * @param numberOfDays the number of days
     * @return the number of available periods
     */
    public int calculatePeriodsAvailable(Calendar now, int numberOfDays) {
        if(numberOfDays < 0) {
            return -1;
        }
        // more than three months of at most 31 days always covers the maximum number of periods
        if(numberOfDays > MAX_NUMBER_PERIODS_BACK * 31) {
            return MAX_NUMBER_PERIODS_BACK;
        }
        now.add(Calendar.DAY_OF_MONTH, -numberOfDays);
        int daysToAdvance = now.getActualMaximum(Calendar.DAY_OF_MONTH) - now.get(Calendar.DAY_OF_MONTH);
        // check if the number of days in the start month is enough
        int periodsAvailable = daysToAdvance >= MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD ? 1 : 0;
        int daysLeft = numberOfDays;
        while(true) {
            now.add(Calendar.DAY_OF_MONTH, daysToAdvance);
            daysLeft -= daysToAdvance;
            if(daysLeft <= 0) {
                break;
            }
            int daysInMonth = now.getActualMaximum(Calendar.DAY_OF_MONTH);
            if(daysLeft >= daysInMonth) {
                // the whole month is covered, move to the next month
                periodsAvailable++;
                daysToAdvance = daysInMonth;
                continue;
            }
            // the last, partial month counts if it has enough days
            if(daysLeft >= MIN_NUMBER_OF_INCREMENTS_FOR_PERIOD) {
                periodsAvailable++;
            }
            break;
        }
        return periodsAvailable;
    }

    /**
     * Runs before each calculation phase
     */
    public void beforeCalculation(List<AvailablePlan> availablePlanList, List<PeriodKey> periodKeyList) {
        String.format(Locale.US, "--> beforeCalculation(%d, %d)", availablePlanList.size(), periodKeyList.size());
        if(availablePlanList.size() == 0 || periodKeyList.size() == 0) {
            return;
        }
        boolean isCurrencySet = false;
        mPlanGsons = new SparseArray<>();
        mZeroRateableApps = new ArrayList<>();
        mFreePhoneNumberIds = new ArrayList<>();
        mBillingGranularities = new ArrayList<>();
        mPhoneNumbers = new SparseArray<>();
        int maxFreeUniqueNumbers = 0;
        
        Gson gson = new Gson();
        for(AvailablePlan availablePlan: availablePlanList) {
            if(availablePlan.getIsMyPlan()) {
                continue;
            }
            Plan plan = gson.fromJson(availablePlan.getPlan(), Plan.class);
            mPlanGsons.put(availablePlan.getId(), plan);

            if(plan.getVoice() != null && maxFreeUniqueNumbers < plan.getVoice().getFreeNumbers()) {
                maxFreeUniqueNumbers = plan.getVoice().getFreeNumbers();
            }
            if(plan.getText() != null && maxFreeUniqueNumbers < plan.getText().getFreeNumbers()) {
                maxFreeUniqueNumbers = plan.getText().getFreeNumbers();
            }

            if(plan.getData() != null && plan.getData().getZeroRatedApps() != null) {
                for(ZeroRatedApp zra: plan.getData().getZeroRatedApps()) {
                    if(!mZeroRateableApps.contains(zra.getAndroidPackage())) {
                        mZeroRateableApps.add(zra.getAndroidPackage());
                    }
                }
            }
            if(plan.getVoice() != null && !mBillingGranularities.contains(plan.getVoice().getBillingGranularity())) {
                mBillingGranularities.add(plan.getVoice().getBillingGranularity());
            }
            if(!isCurrencySet && plan.getCurrency() != null) {
                // set the currency for the price information displayed to the user
                getPersistentStore().updatePersistentContext("available_plan_currency_code", plan.getCurrency());
                isCurrencySet = true;
            }
        }

        // get the ids of the most used phone numbers, which may count as free numbers
        if(maxFreeUniqueNumbers > 0) {
            List<PhoneNumber> phoneNumbers = getPersistentStore().fetchMostUsedPhoneNumbers();
            if(phoneNumbers.size() > 0) {
                for(PhoneNumber p:phoneNumbers) {
                    mFreePhoneNumberIds.add(p.getId());
                }
            }
        }
        List<PhoneNumber> phoneNumbers =  getPersistentStore().fetchPhoneNumbersUsedBetween(periodKeyList.get(0).start, periodKeyList.get(periodKeyList.size() - 1).end);
        for(PhoneNumber p: phoneNumbers) {
            mPhoneNumbers.put(p.getId(), p);
        }

        String.format(Locale.US, "%d phone numbers", mFreePhoneNumberIds.size());
        String.format(Locale.US, "%d free phone numbers", mPhoneNumbers.size());
        String.format(Locale.US, "%d zero rateable apps", mZeroRateableApps.size());
        String.format(Locale.US, "%d unique billing granularities", mBillingGranularities.size());
    }

    /** 
     * Runs after each calculation phase to release memory/clear state
     */
    public void afterCalculation() {
        // delete the old calculations if necessary
        if(mCalculationsToDelete != null) {
            for(int i = 0; i < mCalculationsToDelete.size(); i++) {
                mPersistentStore.removePlanCostCalculation(mCalculationsToDelete.get(i));
            }
        }
        mPlanGsons = null;
        mZeroRateableApps = null;
        mBillingGranularities = null;
        mFreePhoneNumberIds = null;
        mCalculationsToDelete = null;
        mPhoneNumbers = null;
        updateLastPlanPriceUpdateTime(mNow.getTime());
    }
    
    /**
     * Given a list of PlanCostCalculations, updates all of their actual prices based on the period 
     * we're checking in.  This calculates prices for all calculations for one period.
     * @param planCostCalculations the list of plans to calculate the period for
     * @param periodKey the period to calculate
     *
     */
    public void calculatePlanPricesForPeriod(List<PlanCostCalculation> planCostCalculations, PeriodKey periodKey) {
        String.format(Locale.US, "--> calculatePlanPricesForPeriod(%d, %d, %d)", planCostCalculations.size(), periodKey.start, periodKey.end);
        // Get the data usage rows for the period
        List<RecommenderUsage> dataCursor = getPersistentStore().getDataUsageCursorForPlanRecommendation(periodKey.start, periodKey.end, mZeroRateableApps);

        List<RecommenderUsage> textCursor = getPersistentStore().getTelephonyUsageCursorForPlanRecommendation(periodKey.start, periodKey.end, TEXT_GRANULARITY, UsageCategoryEnum.Message);

        String.format(Locale.US, "data rows: %d", dataCursor.size());
        String.format(Locale.US, "text rows: %d", textCursor.size());

        SparseArray<List<RecommenderUsage>> voiceCursorsSparseArray = new SparseArray<>();
        for (int billingGranularity : mBillingGranularities) {
            List<RecommenderUsage> voiceCursor = getPersistentStore().getTelephonyUsageCursorForPlanRecommendation(
                    periodKey.start, periodKey.end, billingGranularity, UsageCategoryEnum.Voice);
            voiceCursorsSparseArray.put(billingGranularity, voiceCursor);
            String.format(Locale.US, "voice rows (%d): %d", billingGranularity, voiceCursor.size());
        }
        
        // for every plan cost calculation, accumulate all the different types of usage and tally it up.
        for(PlanCostCalculation planCostCalculation: planCostCalculations) {

            Plan plan = mPlanGsons.get(planCostCalculation.getAvailablePlan().getId());
            // start the buffers at the plan limits
            planCostCalculation.setDataBuffer(plan.getData().getLimit());
            planCostCalculation.setVoiceBuffer(plan.getVoice().getLimit());
            planCostCalculation.setTextBuffer(plan.getText().getLimit());

            calculateDataUsage(planCostCalculation, plan, dataCursor, periodKey);
            calculateTelephonyUsage(planCostCalculation, plan, UsageCategoryEnum.Voice, voiceCursorsSparseArray.get(plan.getVoice().getBillingGranularity()), periodKey);
            calculateTelephonyUsage(planCostCalculation, plan, UsageCategoryEnum.Message, textCursor, periodKey);

            calculateCosts(planCostCalculation, plan, periodKey);
            planCostCalculation.setTimeStamp(mNow.getTime());
            getPersistentStore().createOrUpdatePlanCostCalculation(planCostCalculation);
         }
    }

    private void calculateDataUsage(PlanCostCalculation calc, Plan plan,
            List<RecommenderUsage> dataCursor, PeriodKey periodKey) {
        // populate the zero rated apps and timeslots per plan data
        List<String> zeraRatedApps = getZeroRatedAppsForPlan(plan.getData());
        List<ZeroRatedTimeSlot> dataZeroRatedTimeSlots = getZeroRatedTimeSlotsForPlan(plan.getData()); 
        String domesticMcc = getDomesticMcc();
        // add all the data usage up for this period
        for(RecommenderUsage recommenderUsage: dataCursor) {
            calculateDataUsageRow(calc, plan,domesticMcc, recommenderUsage, zeraRatedApps, dataZeroRatedTimeSlots, periodKey);
        }
    }
    private void calculateTelephonyUsage(PlanCostCalculation calc, Plan plan, UsageCategoryEnum type, List<RecommenderUsage> cursor, PeriodKey periodKey){
        Telephony telephony;
        if(type == UsageCategoryEnum.Message) {
            telephony = plan.getText();
        } else {
            telephony = plan.getVoice();
        }
        List<ZeroRatedTimeSlot> zeroRatedTimeSlots = getZeroRatedTimeSlotsForPlan(telephony);
        String domesticMcc = getDomesticMcc();
        String domesticCountryIso = getDomesticCountryIso();
        for(RecommenderUsage usageRow: cursor) {
            PhoneNumber phoneNumber = mPhoneNumbers.get(usageRow.getPhoneNumberId());
            if (phoneNumber == null) phoneNumber = new PhoneNumber();
            calculateTelephonyUsageRow(calc, telephony, type, domesticMcc, domesticCountryIso, phoneNumber, usageRow, zeroRatedTimeSlots, mFreePhoneNumberIds, periodKey);
        }
    }
    
    
    /**
     * Helper method for testing that runs the calculation for a particular data usage row
     * @param calc the calculation 
     * @param plan the plan
     * @param domesticMcc the home mcc
     * @param usageRow the row of computation we should do
     * @param zeraRatedApps the list of all zerorated apps
     * @param dataZeroRatedTimeSlots the list of all time slots
     * @param periodKey the period
     */
    public void calculateDataUsageRow(PlanCostCalculation calc, Plan plan, String domesticMcc, RecommenderUsage usageRow, 
            List<String> zeraRatedApps, List<ZeroRatedTimeSlot> dataZeroRatedTimeSlots, PeriodKey periodKey) {
        boolean isFree = false;
        double amount = (double)(usageRow.getEgress() + usageRow.getIngress()) * periodKey.extrapolateFactor;
        if(calc.getAvailablePlan().getDeviceCount() > 1) {
            // multiply the data by number of devices
            amount *= calc.getAvailablePlan().getDeviceCount();
        }
        if(isDomesticMcc(usageRow.getMcc(), domesticMcc, plan.getData().getPlanCoveredRoaming())) {
            // if the domestic data has no limit, its overage for the data is 0
            if(plan.getData().getLimit() != -1) {
                // For each domestic record, figure out if we should treat it as free usage (zero rated app or time slot)
                if(!zeraRatedApps.isEmpty() && !usageRow.getAppPackage().equals(ATTRIBUTION_MISC)) {
                    isFree = zeraRatedApps.contains(usageRow.getAppPackage());
                }
                if(!isFree && !dataZeroRatedTimeSlots.isEmpty()) {
                    int timeInDay = usageRow.getHour() * 3600; // convert to seconds
                    isFree = isZeroRatedTime(dataZeroRatedTimeSlots, usageRow.getWeekday(), timeInDay);
                }
                if(!isFree) {
                    calc.addDomestic(UsageCategoryEnum.Data,  amount);
                }
            }
        } else {
            UsageBucket bucket = getUsageBucketForRoamingMcc(usageRow.getMcc(), plan.getData().getRoaming());
            if(bucket != null) {
                calc.addRoaming(UsageCategoryEnum.Data, amount, usageRow.getMcc());
            } else {
                calc.addRoaming(UsageCategoryEnum.Data, amount, MCC_DEFAULT);
            }
        }
    }
    
    /**
     * Helper method for testing that runs the calculation for a particular telephony usage row
     * @param calc the calculation 
     * @param telephonyPlan the voice or text part of the plan
     * @param cursor the row of computation we should do
     * @param telephonyZeroRatedTimeSlots the list of all time slots
     * @param mPhoneNumber the phone number of the row (or empty if none)
     * @param freePhoneNumberIds the list of ids that are considered free up to the free number count
     */
    public void calculateTelephonyUsageRow(PlanCostCalculation calc, Telephony telephonyPlan, UsageCategoryEnum usageCategory, 
            String domesticMcc, String domesticCountryIso, PhoneNumber mPhoneNumber, RecommenderUsage cursor, 
            List<ZeroRatedTimeSlot> telephonyZeroRatedTimeSlots, List<Integer> freePhoneNumberIds, PeriodKey periodKey) {
        
        boolean isFree = false;
        double amount = (double)(cursor.getEgress() + cursor.getIngress()) * periodKey.extrapolateFactor;
        if(calc.getAvailablePlan().getDeviceCount() > 1) {
            // multiply the data by number of devices
            amount *= calc.getAvailablePlan().getDeviceCount();
        }
        
        if(isDomesticMcc(cursor.getMcc(), domesticMcc, telephonyPlan.getPlanCoveredRoaming())) {
            if(chargeAsLocal(mPhoneNumber.getCountryIso(), domesticCountryIso, telephonyPlan.getPlanCoveredlongDistance())) {
                // if the domestic telephony has no limit, its overage for the telephony is 0
                if(telephonyPlan.getLimit() != -1) {
                    if(telephonyPlan.getFreeNumbers() > 0) {
                        // find the index of the phone number in freePhoneNumberIds
                        // if it is less than the number available, count it as free
                        int freeNumberIndex = freePhoneNumberIds.indexOf(mPhoneNumber.getId());
                        if(freeNumberIndex >= 0 && freeNumberIndex < telephonyPlan.getFreeNumbers()) {
                            isFree = true;
                        }
                    }
                    if(!isFree && !telephonyZeroRatedTimeSlots.isEmpty()) {
                        int timeInDay = cursor.getHour() * 3600; // convert to seconds
                        isFree = isZeroRatedTime(telephonyZeroRatedTimeSlots, cursor.getWeekday(), timeInDay);
                    }
                    if(!isFree) {
                        if(telephonyPlan instanceof Voice) {
                            calc.addDomestic(usageCategory,  amount * ((Voice)telephonyPlan).getBillingGranularity());
                        } else {
                            calc.addDomestic(usageCategory,  amount);
                        }
                    }
                }
            } else {
                calc.addLongDistance(usageCategory, amount, mPhoneNumber.getCountryIso());
            }
        } else {
            UsageBucket bucket = getUsageBucketForRoamingMcc(cursor.getMcc(), telephonyPlan.getRoaming());
            if(bucket != null) {
                calc.addRoaming(usageCategory, amount, cursor.getMcc());
            } else {
                calc.addRoaming(usageCategory, amount, MCC_DEFAULT);
            }
        }
    }

    
    /**
     * Calculates all costs for one period for the plan.
     * 
     * @param planCostCalc
     * @param plan
     * @param periodKey
     */
    public void calculateCosts(PlanCostCalculation planCostCalc, Plan plan, PeriodKey periodKey) {
        String.format(Locale.US, "--> calculateCosts(%s, %d, %d)", plan.getPlanName(), periodKey.start, periodKey.end);
        // Now compute everything
        planCostCalc.setDataOverageCost(calculateDomesticOverageCost(plan.getData(),  planCostCalc.getDataBuffer() * -1));
        planCostCalc.setDataRoamingCost(calculateRoamingOverageCost(plan.getData(),  planCostCalc.getRoamingPerMcc(UsageCategoryEnum.Data)));
        planCostCalc.setVoiceOverageCost(calculateDomesticOverageCost(plan.getVoice(),  planCostCalc.getVoiceBuffer() * -1));
        planCostCalc.setVoiceRoamingCost(calculateRoamingOverageCost(plan.getVoice(),  planCostCalc.getRoamingPerMcc(UsageCategoryEnum.Voice)));
        planCostCalc.setVoiceLongDistanceCost(calculateLongDistanceOverageCost(plan.getVoice(), planCostCalc.getLongDistancePerIso(UsageCategoryEnum.Voice)));
        planCostCalc.setTextOverageCost(calculateDomesticOverageCost(plan.getText(),  planCostCalc.getTextBuffer() * -1));
        planCostCalc.setTextRoamingCost(calculateRoamingOverageCost(plan.getText(),  planCostCalc.getRoamingPerMcc(UsageCategoryEnum.Message)));
        planCostCalc.setTextLongDistanceCost(calculateLongDistanceOverageCost(plan.getText(),  planCostCalc.getLongDistancePerIso(UsageCategoryEnum.Message)));

        planCostCalc.setPrice(plan.getFee() + planCostCalc.getDataOverageCost() + planCostCalc.getDataRoamingCost()
                + planCostCalc.getVoiceOverageCost() + planCostCalc.getVoiceLongDistanceCost() + planCostCalc.getVoiceRoamingCost()
                + planCostCalc.getTextOverageCost() + planCostCalc.getTextLongDistanceCost() + planCostCalc.getTextRoamingCost());
        
        String.format(Locale.US, "buffers: (data %f, voice %f, text %f) ", 
                planCostCalc.getDataBuffer(),
                planCostCalc.getVoiceBuffer(),
                planCostCalc.getTextBuffer()
                );
        String.format(Locale.US, "data overages: (overage %f, roaming %f) ", planCostCalc.getDataOverageCost(), planCostCalc.getDataRoamingCost());
        String.format(Locale.US, "voice overages: (overage %f, long distance %f, roaming %f) ", planCostCalc.getVoiceOverageCost(), planCostCalc.getVoiceLongDistanceCost(), planCostCalc.getVoiceRoamingCost());
        String.format(Locale.US, "text overages: (overage %f, long distance %f, roaming %f) ", planCostCalc.getTextOverageCost(), planCostCalc.getTextLongDistanceCost(), planCostCalc.getTextRoamingCost());
        String.format(Locale.US, "total price: %f ", planCostCalc.getPrice());
    }
    
   

    /**
     * Calculates Domestic Overage Cost
     * @param type
     * @param amount
     * @return the overage cost
     */
    private float calculateDomesticOverageCost(Usage type, double amount){
        float overageCost = 0.0f;
        if(amount > 0 && type.getLimit() != -1) {
            overageCost = getPriceForBucket(type.getOverageCost(), amount);
        }
        return overageCost;
    }
    
    /**
     * Calculates Roaming Overage Cost
     * @param type
     * @param roamingList
     * @return the roaming cost overage
     */
    private float calculateRoamingOverageCost(Usage type, Map<String,Double> roamingList) {
        float roamingCost = 0.0f;
        if(roamingList.size() > 0) {
            for(Map.Entry<String, Double> entry: roamingList.entrySet()) {
                UsageBucket usageBucket = getUsageBucketForRoamingMcc(entry.getKey(), type.getRoaming());
                if(usageBucket == null) {
                    usageBucket = type.getRoamingDefaultCost();
                }
               roamingCost += getPriceForBucket(usageBucket, entry.getValue());
            }
        }
        return roamingCost;
    }


    
    /**
     * Calculates Long Distance Overage Cost
     * @param type
     * @param longDistanceList
     * @return the long distance cost
     */
    private float calculateLongDistanceOverageCost(Telephony type, Map<String, Double> longDistanceList){

        float longDistanceCost = 0.0f;
        if(longDistanceList.size() > 0) {
            for(Map.Entry<String, Double> entry: longDistanceList.entrySet()) {
                UsageBucket usageBucket = getUsageBucketForLongDistanceIso(entry.getKey(), type.getLongDistance());
                if(usageBucket == null) {
                    usageBucket = type.getLongDistanceDefaultCost();
                }
                longDistanceCost += getPriceForBucket(usageBucket, entry.getValue());
            }
        }
        return longDistanceCost;
    }
    
    /**
     * Updates the available plan with the data from my plan
     * @param plan
     */
    public void updateMyPlan(AvailablePlan plan) {
        IPersistentStore persistentStore = getPersistentStore();
        
        // Get the Mobile Subscriber, the cellular identifiers for the current connection
        MobileSubscriber mobileSubscriber = getMobileSubscriber();
        
        IPlanConfig mobilePlanConfig;
        
        // Use the shared plan config if a shared plan is active, otherwise the mobile plan config
        if (mAngelFishManager.getEngine().getExternalSharedPlanManager().getIsSharedPlanActive()) {
            mobilePlanConfig = mAngelFishManager.getEngine().getExternalSharedPlanManager().fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        }
        else{
            mobilePlanConfig = (IPlanConfig) new DefaultPlanConfigProvider(mAngelFishManager.getEngine().getHostingService()).getPlanConfigsForMode(PlanModeTypeEnum.Mobile).get(0);
        }
        
        if(mobilePlanConfig != null) {
            // update the real world limits of the plan
            if(mobilePlanConfig.getIsConfigured()) {
                plan.setDataLimit(mobilePlanConfig.getUsageLimit());
                plan.setVoiceLimit(mobilePlanConfig.getVoiceLimit());
                plan.setTextLimit(mobilePlanConfig.getTextLimit());
            } else {
                plan.setDataLimit(0);
                plan.setVoiceLimit(0);
                plan.setTextLimit(0);
            }
            float planFee = Float.valueOf(mPersistentStore.fetchPersistentContextAsString("my_plan_cost", "0"));
            int deviceCount = mPersistentStore.fetchPersistentContextAsInt("my_plan_line_count", 1) ;
             plan.setCost(planFee);
            plan.setPlanPrice(planFee);
            plan.setDeviceCount(deviceCount);
           
            plan.setCarrierName("");
            plan.setPlanId("");
            
            plan.setMobileSubscriber(mobileSubscriber);

            long averageDataUsage = persistentStore.fetchMonthlyAverageUsage(mobilePlanConfig, UsageCategoryEnum.Data);

            long averageVoiceUsage = persistentStore.fetchMonthlyAverageUsage(mobilePlanConfig, UsageCategoryEnum.Voice);

            long averageTextUsage = persistentStore.fetchMonthlyAverageUsage(mobilePlanConfig, UsageCategoryEnum.Message);

            // persist the average data/voice/text usage
            persistentStore.updatePersistentContext("average_data_usage",  Long.toString(averageDataUsage));
            persistentStore.updatePersistentContext("average_voice_usage",  Long.toString(averageVoiceUsage));
            persistentStore.updatePersistentContext("average_text_usage",  Long.toString(averageTextUsage));
        }
    }
    
    /**
     * For each available plan, update their pieces from the initial available plan
     * @param availablePlanList The list of available plans that were from the server
     */
    private void updatePlanCalculations(List<AvailablePlan> availablePlanList){
        // update the available plan list accordingly
        for(AvailablePlan availablePlan: availablePlanList) {
            if(availablePlan.getIsMyPlan()) {
                // Updating my plan
                updateMyPlan(availablePlan);
            } else {
                Plan plan = mPlanGsons.get(availablePlan.getId());
                // its not my plan, update the structure from the plan
                availablePlan.setPlanName(plan.getPlanName());
                availablePlan.setPlanPrice(plan.getFee());
                availablePlan.setDataLimit(plan.getData().getLimit());
                availablePlan.setTextLimit(plan.getText().getLimit());
                availablePlan.setVoiceLimit(plan.getVoice().getLimit());
                availablePlan.setCarrierLogo(plan.getCarrierLogo());
                availablePlan.setFeatureScore(calcFeatureScore(plan));
                // the cost is the average price over all calculated periods
                List<PlanCostCalculation> existingCalculations = getPersistentStore().fetchAvailablePlanCostCalculationsForPlan(availablePlan.getId());
                float planPrice = 0; 
                    
                for(PlanCostCalculation planCostCalculation: existingCalculations) {
                    if (plan.getDeviceCount() > 1) {
                       planPrice += planCostCalculation.getPrice() / plan.getDeviceCount();
                    } else {
                        planPrice += planCostCalculation.getPrice();
                    }
                }
                availablePlan.setCost(planPrice / existingCalculations.size());
            }
        }
    }

    /**
     * Sort all available plans with the cost comparison algorithm.  This sets the recommender order at the end.
     * @param availablePlanList All the available plans found on the server
     *  
     */
    public void sortPlans(List<AvailablePlan> availablePlanList) {

        // Remove any plans that have an order of -1 before sorting.  This indicates that they 
        // are a plan that isn't valid to be shown to the user
        List<AvailablePlan> removeLaterList = new ArrayList<>();
        for(AvailablePlan plan: availablePlanList) {
            if(plan.getOrder() == -1) {
                removeLaterList.add(plan);
            }
        }
        availablePlanList.removeAll(removeLaterList);

        /*
         * Plans of equal cost are ranked by the ratio of average usage to the plan's allowance for data,
         * voice and text, each weighted by the factors below; unlimited allowances score 0.
         */
        double Kd = 1; //Weight of data
        double Kv = 1; //Weight of voice,
        double KsMS = 1; //Weight of messages

        // The average data voice and text
        long averageData = fetchAverageFromPersistentContext("average_data_usage", 0);
        long averageVoice = fetchAverageFromPersistentContext("average_voice_usage", 0);
        long averageText = fetchAverageFromPersistentContext("average_text_usage", 0);

        Collections.sort(availablePlanList, new Comparator<AvailablePlan>() {

            @Override
            public int compare(AvailablePlan availablePlanA, AvailablePlan availablePlanB) {

                int costValA = 0;
                double dataScore, voiceScore, textScore;
                double totalScoreA, totalScoreB;

                // compare the price
                if (availablePlanA.getCost() < availablePlanB.getCost()) {
                    costValA = -1;
                } else if (availablePlanA.getCost() > availablePlanB.getCost()) {
                    costValA = 1;
                }

                // if the cost is equal, compare the usage scores
                if (costValA == 0) {
                    // For each plan, compute these scores
                    if(availablePlanA.getDataLimit(false) == -1) {
                        dataScore = 0;
                    }
                    else{
                        if(averageData == 0) {
                            // if we don't have any averages, use a fixed score
                            dataScore = 10;
                        } else {
                            dataScore = (double) averageData / (double) availablePlanA.getDataLimit(true);
                        }
                    }
                    if(availablePlanA.getVoiceLimit(false) == -1) {
                        voiceScore = 0;
                    }
                    else{
                        if(averageVoice == 0) {
                            // if we don't have any averages, use a fixed score
                            voiceScore = 10;
                        } else {
                            voiceScore = (double) averageVoice / ((double) availablePlanA.getVoiceLimit(true) / 60); // convert the limit from seconds to minutes
                        }
                    }
                    if(availablePlanA.getTextLimit(false) == -1) {
                        textScore = 0;
                    }
                    else{
                        if(averageText == 0) {
                            // if we don't have any averages, use a fixed score
                            textScore = 10;
                        } else {
                            textScore = (double) averageText / (double) availablePlanA.getTextLimit(true);
                        }
                    }

                    // compute their ranks, and compare them. 
                    totalScoreA = (Kd * dataScore) + (Kv * voiceScore)
                            + (KsMS * textScore);

                    if(availablePlanB.getDataLimit(false) == -1) {
                        dataScore = 0;
                    }
                    else{
                        if(averageData == 0) {
                            // if we don't have any averages, use a fixed score
                            dataScore = 10;
                        } else {
                            dataScore = (double) averageData / (double) availablePlanB.getDataLimit(true);
                        }
                    }
                    if(availablePlanB.getVoiceLimit(false) == -1) {
                        voiceScore = 0;
                    }
                    else{
                        if(averageVoice == 0) {
                            // if we don't have any averages, use a fixed score
                            voiceScore = 10;
                        } else {
                            voiceScore = (double) averageVoice / ((double) availablePlanB.getVoiceLimit(true) / 60);
                        }
                    }
                    if(availablePlanB.getTextLimit(false) == -1) {
                        textScore = 0;
                    }
                    else{
                        if(averageText == 0) {
                            // if we don't have any averages, use a fixed score
                            textScore = 10;
                        } else {
                            textScore = (double) averageText / (double) availablePlanB.getTextLimit(true);
                        }
                    }
                    totalScoreB = (Kd * dataScore) + (Kv * voiceScore)
                            + (KsMS * textScore);

                    if (totalScoreA < totalScoreB) {
                        costValA = -1;
                    } else if (totalScoreA > totalScoreB) {
                        costValA = 1;
                    }

                    if(costValA == 0){
                        // if their rank order is the same, compare the feature score
                        if(availablePlanA.getFeatureScore() > availablePlanB.getFeatureScore()) {
                            costValA = -1;
                        } else if(availablePlanA.getFeatureScore() < availablePlanB.getFeatureScore()) {
                            costValA = 1;
                        }
                    }
                    if(costValA == 0) {
                        if(availablePlanA.getDeviceCount() < availablePlanB.getDeviceCount()) {
                            costValA = -1;
                        } else if(availablePlanA.getDeviceCount() > availablePlanB.getDeviceCount()) {
                            costValA = 1;
                        }
                    }
                }
                return costValA;
            }
        });

        for(int i = 0; i < availablePlanList.size(); i++) {
            availablePlanList.get(i).setOrder(i + 1);
        }
    }

    /**
     * Removes from the recommendations the plans whose limits without overage charges are exceeded by the
     * maximum monthly usage. For data without overage cost beyond the limit, the limit is extended by the
     * usage cutoff scaling factor and absolute value.
     * 
     * @param availablePlanList The list of available plans
     */
    public void filterPlans(List<AvailablePlan> availablePlanList) {
   
        // get the maximum monthly usage
        long maxDataUsageThisPeriod = fetchAverageFromPersistentContext("max_monthly_data_usage", 0);
        long maxVoiceUsageThisPeriod = 60 * fetchAverageFromPersistentContext("max_monthly_voice_usage", 0); // reported in seconds
        long maxTextUsageThisPeriod = fetchAverageFromPersistentContext("max_monthly_text_usage", 0);
        
        // for all plans
        for( int i = 0; i < availablePlanList.size(); i++) {
            AvailablePlan plan = availablePlanList.get(i);
            if(!plan.getIsMyPlan()) {
                Plan planOne = getPlanForAvailablePlan(plan);
               
                Data data = planOne.getData();
                
                // anything removed is marked with an order of -1
                // Check data limits
                if(data.getLimit() != -1) {
                    if(null == data.getOverageCost()) {
                        // no overage cost, compare the usage against the limit
                        if(maxDataUsageThisPeriod > data.getLimit()) {
                            removeFromRecommendations(plan); // mark off invalid options
                        }
                    } else if (data.getOverageCost().getPrice() == 0 && data.getOverageCost().getSize() == -1){
                        // free overage, compare the usage against the scaled and the extended limit
                        double scaledDataLimit = plan.getDataLimit(true) * getUsageCutoffScalingFactor();
                        double extendedDataLimit = plan.getDataLimit(true) + getUsageCutoffAbsoluteValue();
                        if(maxDataUsageThisPeriod > scaledDataLimit || maxDataUsageThisPeriod > extendedDataLimit) {
                            removeFromRecommendations(plan); // mark off invalid options
                        }
                    }
                }

                Voice voice = planOne.getVoice();

                // Check voice limits
                if(voice.getLimit() != -1) {
                    if(null == voice.getOverageCost()) {
                        // no overage cost, compare the usage against the limit
                        if(maxVoiceUsageThisPeriod > plan.getVoiceLimit(true)) {
                            removeFromRecommendations(plan); // mark off invalid options
                        }
                    }
                }
                
                Text text = planOne.getText();
                // Check text limits
                if(text.getLimit() != -1) {
                    if(text.getOverageCost() == null) {
                        // no overage cost, compare the usage against the limit
                        if(maxTextUsageThisPeriod > plan.getTextLimit(true)) {
                            removeFromRecommendations(plan); // mark off invalid options
                        }
                    }
                }
            }
       }
    }
    
    private void removeFromRecommendations(AvailablePlan plan ) {
        plan.setOrder(-1);
        getPersistentStore().updateAvailablePlan(plan);             
    }
    
    public long fetchAverageFromPersistentContext(String values, long defaultValue) {
        return getPersistentStore().fetchPersistentContextAsLong(values, defaultValue);
        
    }
    /**
     * Updates the recommended flag for each known plan
     * @param myAvailablePlan The my plan as is represented by an AvailablePlan
     * @param availablePlanList The list of all available plans we should update
     */
    private void updateRecommendations(AvailablePlan myAvailablePlan, List<AvailablePlan> availablePlanList) {
        if(null == myAvailablePlan || myAvailablePlan.getOrder() <= 1 || myAvailablePlan.getCost() == 0) {
            // if there is no usable current plan, or it is already the best, nothing is recommended.
            for(AvailablePlan availablePlan: availablePlanList) {
                availablePlan.setIsRecommended(false);
            }
        } else {
            for(AvailablePlan availablePlan: availablePlanList) {
                if(!availablePlan.getIsMyPlan()) {
                    availablePlan.setIsRecommended(shouldRecommendPlan(availablePlan, myAvailablePlan));
                }
            }
        }
    }
   
    /**
     * An available plan is recommended if it is ordered before my plan and it is new, was previously
     * ordered after my plan, or has newly become the first plan.
     * @param availablePlan The plan we should recommend
     * @param myPlan My plan (in the context of this algorithm)
     */
    private boolean shouldRecommendPlan(AvailablePlan availablePlan, AvailablePlan myPlan) {
        return availablePlan.getOrder() < myPlan.getOrder() && (availablePlan.getLastOrder() == 0 || availablePlan.getLastOrder() > myPlan.getLastOrder() || ((availablePlan.getOrder() == 1) && availablePlan.getLastOrder() != 1));
    }

    
    /**
     * Updates the persistent store and saves the current order.
     */
    public void updateLastSeenAvailablePlanOrder() {
        getPersistentStore().updateLastSeenAvailablePlanOrder();
    }

    private int calcFeatureScore(Plan planGson) {
        return calcDataFeatureScore(planGson.getData()) + calcTelephonyFeatureScore(planGson.getVoice(), planGson.getText());
    }
    private int calcDataFeatureScore(Data data){
        int score = 0;
        
        score += data.getZeroRatedApps() != null ? 1 : 0;
        score += data.getZeroRatedTimeSlots() != null ? 1 : 0;
        if(data.getRollOverCost() == 0) {
            score += 2;
        } else if (data.getRollOverCost() > 0) {
            score += 1;
        } else {
            score += 0;
        }
        return score;
    }
    
    private int calcTelephonyFeatureScore(Voice voice, Text text) {
        
        int score = 0;
        score += voice.getFreeNumbers() > 0 ? 1 : 0;
        score += text.getFreeNumbers() > 0 ? 1 : 0; 
        score += voice.getZeroRatedTimeSlots() != null ? 1 : 0;
        score += text.getZeroRatedTimeSlots() != null ? 1 : 0;
        
        if(voice.getCallerIdCost() == 0) {
           score += 2;
        } else if (voice.getCallerIdCost() > 0) {
            score += 1;
        } else {
            score += 0;
        }
        if(voice.getVoiceMailCost() == 0) {
            score += 2;
         } else if (voice.getVoiceMailCost() > 0) {
             score += 1;
         } else {
             score += 0;
         }
        if(voice.getConferenceCallingCost() == 0) {
            score += 2;
         } else if (voice.getConferenceCallingCost() > 0) {
             score += 1;
         } else {
             score += 0;
         }
        if(voice.getCallWaitingCost() == 0) {
            score += 2;
         } else if (voice.getCallWaitingCost() > 0) {
             score += 1;
         } else {
             score += 0;
         }
        if(voice.getCallForwardingCost() == 0) {
            score += 2;
         } else if (voice.getCallForwardingCost() > 0) {
             score += 1;
         } else {
             score += 0;
         }

        return score;
    }
    
    
    /**
     * Sends a regions request to the server
     */
    private void sendRegionsRequest() {
        mAngelFishManager.sendRegionsRequest(new IServerResponse() {
            @Override
            public void onResponse(ServerResponseCodeEnum event) {
                if(event == ServerResponseCodeEnum.Ok) {
                    if(mPersistentStore.fetchPersistentContextAsBoolean("plan_recommendation_available", false)) {
                        // Send plans request to check for plans for the user's region
                        sendPlansRequest();
                    } else {
                        mIsCheckingNewPlans = false;
                        // run prices if a run was scheduled
                        if(mIsAlgorithmRunScheduled) {
                            updatePlanPrices();
                            mIsAlgorithmRunScheduled = false;
                        }
                    }
                    updateLastCheckForNewPlansTime(System.currentTimeMillis());
                } else {
                    // Handle error
                    mIsCheckingNewPlans = false;

                    // run prices if a run was scheduled
                    if(mIsAlgorithmRunScheduled) {
                        updatePlanPrices();
                        mIsAlgorithmRunScheduled = false;
                    }
                    
                    // If we failed to send the request, reset last check for new plans time
                    updateLastCheckForNewPlansTime(0);
                }
            }
        });
    }

    /**
     * Sends a request to the server to get the available plans.
     */
    public void sendPlansRequest() {
        // Get the default region if it is in the persistent store
        IPersistentStore persistentStore = getPersistentStore();
        String regionCode = persistentStore.fetchPersistentContextAsString("region_request_default_region", "");
        AvailableRegion region = persistentStore.fetchAvailableRegionByCode(regionCode);
        regionCode = region == null ? "" : region.getRegionCode();
        
        // Send request as not force
        mAngelFishManager.sendPlanRequest(regionCode, false, new IServerResponse() {
            @Override
            public void onResponse(ServerResponseCodeEnum event) {
                if(event != ServerResponseCodeEnum.Ok) {
                    // Handle error
                    mIsCheckingNewPlans = false;
                }
            }
        }, new IPlansUpdateCallback(){
            @Override
            public void onPlansUpdateComplete(boolean updateComplete) {
                mIsCheckingNewPlans = false;
                if(!updateComplete && mIsAlgorithmRunScheduled) {
                    updatePlanPrices();
                    mIsAlgorithmRunScheduled = false;
                }
            }
                
        });
    }


    /* Helper to return the mobile subscriber information */
    private MobileSubscriber getMobileSubscriber() {
        // return the mobile subscriber information from the network context monitor
        return mNetworkContextMonitor.mobileSubscriber;
    }
    
    /* Helper to return the home MCC */
    private String getDomesticMcc() {
        // Get the Mobile Subscriber, the cellular identifiers for the current connection
        String domesticMcc = "";
        MobileSubscriber mobileSubscriber = getMobileSubscriber();
        if(mobileSubscriber != null && mobileSubscriber.getHomeNetwork() != null) {
            domesticMcc = mobileSubscriber.getHomeNetwork().getMcc();
        }
        return domesticMcc;
    }
    
    /* Helper to return the home country Iso */
    private String getDomesticCountryIso() {
        // Get the Mobile Subscriber, the cellular identifiers for the current connection
        String domesticCountryIso = "";
        MobileSubscriber mobileSubscriber = getMobileSubscriber();
        if(mobileSubscriber != null && mobileSubscriber.getHomeNetwork() != null) {
            domesticCountryIso = mobileSubscriber.getHomeNetwork().getIsoCountryCode();
        }
        return domesticCountryIso;
    }
    
    /* Creates a plan cost calc with default values */
    private PlanCostCalculation createPlanCostCalculation(AvailablePlan availablePlan, long startDate, long endDate) {
        PlanCostCalculation planCostCalculation =  new PlanCostCalculation();
        planCostCalculation.setAvailablePlan(availablePlan);
        planCostCalculation.setStartDate(startDate);
        planCostCalculation.setEndDate(endDate);
        planCostCalculation.setTimeStamp(Long.MAX_VALUE); // marks it as not yet calculated
        return planCostCalculation;
    }
    
    /**
     * Gets the lists of string that represent the apps that are free (no overages) on a particular plan 
     * @param data the plans usage 
     * @return the strings
     */
    public List<String> getZeroRatedAppsForPlan(Data data) {
        List<String> zeroRatedAppList  = new ArrayList<>();
        if(data.getZeroRatedApps() != null && data.getZeroRatedApps().size() > 0) {
            for(ZeroRatedApp app:data.getZeroRatedApps()) {
                zeroRatedAppList.add(app.getAndroidPackage());
            }
        }
        return zeroRatedAppList;
    }

    
    /**
     * Gets the list of time slots for the particular plan
     * @param usage the plan
     * @return list of time slots
     */
    public List<ZeroRatedTimeSlot> getZeroRatedTimeSlotsForPlan(Usage usage) {
        List<ZeroRatedTimeSlot> zeroRatedTimeSlotArray = new ArrayList<>();
        if(usage.getZeroRatedTimeSlots() != null && usage.getZeroRatedTimeSlots().size() > 0) {
            for(ZeroRatedTime zrt: usage.getZeroRatedTimeSlots()) {
                ZeroRatedTimeSlot zeroRatedTimeSlot = availablePlanTimeToZeroRatedTimeSlot(zrt);
                zeroRatedTimeSlotArray.add(zeroRatedTimeSlot);
            }
        }
        return zeroRatedTimeSlotArray;
    }

    
    /**
     * Gets the price for a usage amount, given the current bucket
     * @param bucket the bucket
     * @param amount the amount 
     * @return the price it should be charged
     */
    private float getPriceForBucket(UsageBucket bucket, double amount) {
        float priceThisBucket = 0.0f;
        // if the price and size isn't 0, its not free
        if(bucket != null && bucket.getSize() != 0 && bucket.getPrice() != 0) {
            priceThisBucket = (float) Math.ceil(amount / (float)bucket.getSize()) * bucket.getPrice();
        }
        return priceThisBucket;
    }
    
    /**
     * Determines if the mcc should be treated as domestic.
     * This is true if
     *   the mcc is empty
     *   the mcc equals the home mcc
     *   the mcc is in coveredRoamingList
     * @param mcc current MCC on the row we are processing
     * @param homeMcc the home MCC
     * @param coveredRoamingList covered roaming list for the plan
     */
    public static boolean isDomesticMcc(String mcc, String homeMcc, List<String> coveredRoamingList) {
        return StringUtil.isEmpty(mcc) || StringUtil.equals(mcc, homeMcc) || (coveredRoamingList !=null && coveredRoamingList.contains(mcc));
    }
    
    
    /**
     * Determines if the iso should be charged as local.
     * This is true if
     *   the row's iso is null or empty
     *   the row's iso equals my iso
     *   there is no covered iso list, or the row's iso is in it
     * @param rowIso the iso from the current process row
     * @param myIso the home iso
     * @param coveredIsoList the list of covered ISOs for the plan
     */
    public static boolean chargeAsLocal(String rowIso, String myIso, List<String> coveredIsoList) {
        return ((rowIso != null && !rowIso.isEmpty() && !StringUtil.equalsIgnoreCase(myIso, rowIso) && coveredIsoList != null)? coveredIsoList.contains(rowIso): true);
    }

    private static boolean contains(int[] intArray, int num) {
        boolean inArray = false;
        for(int i: intArray) {
            if(num == i) {
                inArray = true;
                break;
            }
        }
        return inArray;
    }
    
    private static UsageBucket getUsageBucketForLongDistanceIso(String iso, List<LongDistance> longDistances) {
        UsageBucket bucket = null;
        if(longDistances != null) {
            for(LongDistance longDistance: longDistances) {
                if(longDistance.getCountryISOs().contains(iso)) {
                    bucket = longDistance.getOverageCost();
                    break;
                }
            }
        }
        return bucket;
    }
    

    private static UsageBucket getUsageBucketForRoamingMcc(String mcc, List<Roaming> roamings)
    {
        UsageBucket bucket = null;
        if(roamings != null) {
            for(Roaming roaming: roamings) {
                if(roaming.getCountries().contains(mcc)) {
                    bucket = roaming.getCost();
                    break;
                }
            }
        }
      return bucket;
    }
    private Map<PeriodKey, List<PlanCostCalculation>> putPlanPeriodPriceInMap(Map<PeriodKey, List<PlanCostCalculation>> calcPeriodListMap, PeriodKey periodKey, PlanCostCalculation planCalculation) {
        // put them into our list of periods to calculate
        List<PlanCostCalculation> planCostCalcList = calcPeriodListMap.get(periodKey);
        if(null == planCostCalcList) {
            // create a list
            planCostCalcList = new ArrayList<>();
            planCostCalcList.add(planCalculation);
            calcPeriodListMap.put(periodKey, planCostCalcList);
        } else {
            // put this plan into the current list
            planCostCalcList.add(planCalculation);
        }
        return calcPeriodListMap;
    }
    
    private Plan getPlanForAvailablePlan(AvailablePlan availablePlan) {
        if(null == mPlanGsons) {
            mPlanGsons = new SparseArray<>();
        }
        Plan plan = mPlanGsons.get(availablePlan.getId());
        if(null == plan) {
            Gson gson = new Gson();
            plan = gson.fromJson(availablePlan.getPlan(), Plan.class);
            mPlanGsons.put(availablePlan.getId(), plan);
        }
        return plan;
    }
    
    /**
     * Determines if the time is within one of our set of time slots
     * @param zeroRatedTimeSlots the slots
     * @param weekday the day of the week (SUN = 0, MON = 1...)
     * @param timeInSeconds the time since the start of the day in seconds
     */
    public static boolean isZeroRatedTime(List<ZeroRatedTimeSlot> zeroRatedTimeSlots, int weekday, int timeInSeconds) {
        
        boolean isInTimeSlot = false;
        int mappedWeekday=sqlWeekdayToZeroRatedTimeSlotWeekday(weekday);
        for(ZeroRatedTimeSlot zRTS: zeroRatedTimeSlots) {

            int endTime = zRTS.getEndTime();
            int slotWeekday = mappedWeekday;
            int slotTimeInSeconds = timeInSeconds;
            if(endTime > 86400 && timeInSeconds < zRTS.getStartTime()) {
                // the slot runs past midnight and the time is before its start, look the time up as part of the previous day
                slotWeekday >>= 1;
                if(slotWeekday == 0) {
                    slotWeekday = (1 << 6);
                }
                slotTimeInSeconds += 24 * 60 * 60; // add the number of seconds in the day
            }
            isInTimeSlot = zRTS.getIsInTimeSlot(slotWeekday, slotTimeInSeconds);
            if(isInTimeSlot) {
               break;
            }
        }
        
        return isInTimeSlot;
    }

    private static ZeroRatedTimeSlot availablePlanTimeToZeroRatedTimeSlot(ZeroRatedTime zeroRatedTime) {
        ZeroRatedTimeSlot zeroRatedTimeSlot = new ZeroRatedTimeSlot();
        
        int days = 0;
        for(String dayString: zeroRatedTime.getDaysOfWeek()) {
            switch(dayString) {
                case "sun": days |= 0x01; break;
                case "mon": days |= 0x02; break;
                case "tue": days |= 0x04; break;
                case "wed": days |= 0x08; break;
                case "thu": days |= 0x10; break;
                case "fri": days |= 0x20; break;
                case "sat": days |= 0x40; break;
                default: break;
            }
        }
        String[] timeOfDay = zeroRatedTime.getStart().split(":");
        if(timeOfDay.length == 2) {
            int startTime = 0;
            int hoursToSeconds = Integer.parseInt(timeOfDay[0]) * 60 * 60;
            int minutesToSeconds = Integer.parseInt(timeOfDay[1]) * 60;
            startTime += hoursToSeconds;
            startTime += minutesToSeconds;
            int duration = zeroRatedTime.getDuration() * 60; // convert to seconds
            zeroRatedTimeSlot.setStartTime(startTime);
            zeroRatedTimeSlot.setDuration(duration);
            zeroRatedTimeSlot.setDays(days);
        }
        return zeroRatedTimeSlot;
    }

    public static int sqlWeekdayToZeroRatedTimeSlotWeekday(int sqlWeekday) {
        return 1 << sqlWeekday;
    }
    
    private void updateLastCheckForNewPlansTime(long timeInMillis) {
        getPersistentStore().updatePersistentContext("last_check_for_new_available_plans_time", String.valueOf(timeInMillis));
        mLastCheckForNewPlansTime = timeInMillis;
    }
    
    private void updateLastPlanPriceUpdateTime(long timeInMillis) {
        getPersistentStore().updatePersistentContext("last_plan_prices_update_time", String.valueOf(timeInMillis));
        mLastPlanPriceUpdateTime = timeInMillis;
    }
    
    private long getOrCreateLastPlanPriceUpdateTime() {
        IPersistentStore persistentStore = getPersistentStore();
        if(mLastPlanPriceUpdateTime == 0) {
            mLastPlanPriceUpdateTime = persistentStore.fetchPersistentContextAsLong("last_plan_prices_update_time", 0);
            if(mLastPlanPriceUpdateTime == 0) {
                updateLastPlanPriceUpdateTime(0);
            }
        }
        return mLastPlanPriceUpdateTime;
    }
    
    private long getCheckForNewPlansTime() {
        IPersistentStore persistentStore = getPersistentStore();
        if(mLastCheckForNewPlansTime == 0) {
            mLastCheckForNewPlansTime = persistentStore.fetchPersistentContextAsLong("last_check_for_new_available_plans_time", 0);
        }
        return mLastCheckForNewPlansTime;        
    }
    
    private @IncrementGranularity int getIncrementGranularity() {
        @IncrementGranularity int timeCalendarGranularity = Calendar.DATE; 
        switch (mPeriodGranularity) {
            case Calendar.MONTH:
                break;
            case Calendar.WEEK_OF_YEAR:
                timeCalendarGranularity = Calendar.DAY_OF_YEAR;
                break;
            case Calendar.HOUR:
                timeCalendarGranularity = Calendar.MINUTE;
                break;
            case Calendar.HOUR_OF_DAY:
                timeCalendarGranularity = Calendar.HOUR_OF_DAY;
                break;
            default:
                String.format(Locale.ENGLISH, "Unknown period increment %d, using the default (days)", mPeriodGranularity);
                break;
        }
        return timeCalendarGranularity;
    }
    
    /** 
     * Gets the number of increments within the period, e.g., the number of days in a month or in a week.
     */
    private int getPeriodIncrement(Calendar aMonth, @IncrementGranularity int incrementGranularity) {
        int increment = 1;
        switch (incrementGranularity) {
            case Calendar.DAY_OF_MONTH:
                increment = aMonth.getActualMaximum(incrementGranularity);
                break;
            case Calendar.DAY_OF_WEEK:
                increment = 7;
                break;
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                break;
            default:
                String.format(Locale.ENGLISH, "Unknown increment granularity %d, using the default (max days of month)", incrementGranularity);
                increment = aMonth.getActualMaximum(incrementGranularity);
                break;
        }
        return increment;
    }
    
    private boolean isInPeriodsToCalculate(long startDate, long endDate) {
        boolean isInPeriodsToCalc = false;
        for(PeriodKey periodKey: mPeriodsToCalculate) {
            if(periodKey.start == startDate && periodKey.end == endDate) {
                isInPeriodsToCalc = true;
                break;
            }
        }
        return isInPeriodsToCalc;
    }

   private float getIncrementDenominatorForGranularity() {
      float denominator = 24 * 60 * 60 * 1000; // milliseconds in the day
      return denominator;
   }
    /**
     * The time stamp of the first usage since the start of MAX_NUMBER_PERIODS_BACK periods ago
     * @return the time stamp of the first usage
     */
    public long getFirstUsageTimeStamp() {
        Calendar monthsAgo = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        monthsAgo.clear(Calendar.MILLISECOND);
        monthsAgo.add(mPeriodGranularity, -MAX_NUMBER_PERIODS_BACK);
        monthsAgo.set(getIncrementGranularity(), 1);
        Date startOfMonthsAgo = TimeUtils.clampDateToUtcStartOfDay(monthsAgo.getTime());
        long firstUsage = getPersistentStore().fetchFirstUsageMoment(startOfMonthsAgo);

        String.format(Locale.US, "<-- getFirstUsageTimeStamp(%d)", firstUsage);
        return firstUsage;
    }

    
    public double getUsageCutoffScalingFactor() {
        return mUsageCutoffScalingFactor < 0?DEFAULT_USAGE_CUTOFF_SCALING_FACTOR:mUsageCutoffScalingFactor;
    }


    public void setUsageCutoffScalingFactor(double usageCutoffScalingFactor) {
        mUsageCutoffScalingFactor = usageCutoffScalingFactor;
    }


    public long getUsageCutoffAbsoluteValue() {
        return mUsageCutoffAbsoluteValue < 0?DEFAULT_USAGE_CUTOFF_ABSOLUTE_LIMIT:mUsageCutoffAbsoluteValue;
    }

    public void setUsageCutoffAbsoluteValue(long usageCutoffAbsoluteValue) {
        mUsageCutoffAbsoluteValue = usageCutoffAbsoluteValue;
    }

    public void setPlanMatcherListener(ICallback listener) {
        mPlanMatcherListener = listener;
    }

    private void notifyPlanMatcherListener(PlanMatcherRequestTypeEnum requestTypeEnum) {
        if(mPlanMatcherListener != null) {
            try {
                PlanMatcherResponse response = new PlanMatcherResponse(requestTypeEnum);
                mPlanMatcherListener.onPlanMatcherResponse(response);
            } catch (RemoteException ex) {
                Log.e(TAG, "Error notifying listener", ex);
            }
        }
    }
    
    /**
     * Allow us to create or replay a particular period from unit tests
     * @param startDate the start date in milliseconds
     * @param endDate the end date in milliseconds 
     * @return a new period
     */
    public PeriodKey createPeriodKeyForTest(long startDate, long endDate) {
        return new PeriodKey(startDate, endDate);
    }
    
    public PeriodKey createPeriodKeyForTest(long startDate, long endDate, float extrapolateFactor) {
        PeriodKey period = new PeriodKey(startDate, endDate); 
        period.extrapolateFactor = extrapolateFactor;
        return period;
    }
    
    public class PeriodKey{
        public long start, end;

        // Factor by which the usage recorded in the period is scaled to cover the whole period
        public float extrapolateFactor = 1.0f;

        public PeriodKey(long start, long end) {
            this.start = start;
            this.end = end;
        }
        
        public PeriodKey(Date aMomentInDate) {
            start = aMomentInDate.getTime();
            Calendar endOfMonth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // set it to the last day of the month
            endOfMonth.setTime(aMomentInDate);
            endOfMonth.set(Calendar.DAY_OF_MONTH, endOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date endOfDay = TimeUtils.clampDateToEndOfDay(endOfMonth.getTime());
            end = endOfDay.getTime();
        }



        @Override
        public boolean equals(Object o) {
            if(o == null || !(o instanceof PeriodKey)) {
                return false;
            }
            return ((PeriodKey)o).start == start && ((PeriodKey)o).end == end;
        }
        
        @Override
        public int hashCode() {
            return (int) (start ^ (start >>> 32)) * 31 + (int) (end ^ (end >>> 32));
        }
    }

   public void recalculateTimeZoneOffset() {
      mTimeZoneOffset = TimeUtils.getTimeZoneOffset() * 1000l;
   }

    public void resetLastUpdateTimestamps() {
        updateLastCheckForNewPlansTime(0);
        updateLastPlanPriceUpdateTime(0);
    }
    
}
