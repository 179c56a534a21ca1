package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AlertRule;
import com.velnovel.android.da.common.sdk.entities.AppVersion;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.AvailableRegion;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.da.common.sdk.entities.MobileNetwork;
import com.velnovel.android.da.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.da.common.sdk.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.PlanModeTypeEnum;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.SharedPlanAlertRule;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanTriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;
import com.velnovel.android.da.common.sdk.entities.WidgetConfig;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedAppRule;
import com.velnovel.android.da.common.sdk.entities.ZeroRatedTimeSlot;

import java.util.List;

/**
 * Synchronous engine calls over Binder. Every call waits for the reply, which carries
 * any remote exception and the result.
 */
public abstract interface ISyncService extends IInterface {
    public abstract boolean checkDatabaseConnection()

    throws RemoteException;

    public abstract boolean checkPersistentStoreAvailable()

    throws RemoteException;

    public abstract MobileSubscriber fetchActiveSubscriber()

    throws RemoteException;

    public abstract MobileSubscriber getMobileSubscriber()

    throws RemoteException;

    public abstract MobileNetwork getServingMobileNetwork()

    throws RemoteException;

    public abstract PlanConfig fetchActivePlan()

    throws RemoteException;

    public abstract List<PlanConfig> fetchAllPlans()

    throws RemoteException;

    public abstract List<PlanConfig> fetchPlanByType(PlanModeTypeEnum planType)

    throws RemoteException;

    public abstract boolean updatePlan(PlanConfig planConfig)

    throws RemoteException;

    public abstract PlanConfig resetPlan(PlanConfig planConfig)

    throws RemoteException;

    public abstract boolean addAlertRuleToPlan(AlertRule alertRule)

    throws RemoteException;

    public abstract boolean removeAlertRuleFromPlan(AlertRule alertRule)

    throws RemoteException;

    public abstract boolean updateAlertRuleForPlan(AlertRule alertRule)

    throws RemoteException;

    public abstract boolean enableOrDisableAlerts(boolean enabled)

    throws RemoteException;

    public abstract boolean enableOrDisableNotifications(boolean enabled)

    throws RemoteException;

    public abstract List<AlertRule> fetchAlertRulesForPlan(PlanConfig planConfig)

    throws RemoteException;

    public abstract AlertRule fetchAlertRuleForPlanByName(PlanConfig planConfig, String alertRuleName, boolean createIfNotFound)

    throws RemoteException;

    public abstract boolean updateTriggeredAlert(TriggeredAlert triggeredAlert)

    throws RemoteException;

    public abstract void acknowledgeDeviceRemoved()

    throws RemoteException;

    public abstract void cancelPlanMatcherNotifications()

    throws RemoteException;

    public abstract void cancelAcceptTosNotification()

    throws RemoteException;

    public abstract void acceptTermsOfService(boolean accept)

    throws RemoteException;

    public abstract String fetchPreference(String key, String defaultValue)

    throws RemoteException;

    public abstract boolean updatePreference(String key, String value)

    throws RemoteException;

    public abstract boolean checkIfDataIsEnabled()

    throws RemoteException;

    public abstract boolean cancelRequest(String jobKey)

    throws RemoteException;

    public abstract boolean cancelRequests(List<String> jobKeys)

    throws RemoteException;

    public abstract boolean getReportingEnabled()

    throws RemoteException;

    public abstract void setReportingEnabled(boolean enabled)

    throws RemoteException;

    public abstract int getReportingBucketNumber()

    throws RemoteException;

    public abstract void setLocationMonitoringEnabled(boolean enabled)

    throws RemoteException;

    public abstract void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean enabled)

    throws RemoteException;

    public abstract void registerEventListener(IEngineEventListener listener)

    throws RemoteException;

    public abstract void unregisterEventListener(IEngineEventListener listener)

    throws RemoteException;

    public abstract void registerPlanMatcherListener(ICallback callback)

    throws RemoteException;

    public abstract SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum mode)

    throws RemoteException;

    public abstract SharedPlanPlanConfig clearSharedPlanConfig()

    throws RemoteException;

    public abstract boolean updateSharedPlanConfig(SharedPlanPlanConfig planConfig)

    throws RemoteException;

    public abstract boolean resetSharedPlanConfig()

    throws RemoteException;

    public abstract boolean getIsSharedPlanActive()

    throws RemoteException;

    public abstract boolean getRemoteRequestComplete()

    throws RemoteException;

    public abstract void discardSharedPlan(SharedPlanPlanConfig sharedPlanConfig)

    throws RemoteException;

    public abstract SharedPlanDevice fetchSharedPlanDevice()

    throws RemoteException;

    public abstract List<SharedPlanDevice> fetchAllSharedPlanDevices()

    throws RemoteException;

    public abstract boolean updateSharedPlanDeviceAndUserDisplayName(String displayName)

    throws RemoteException;

    public abstract boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule sharedPlanAlertRule)

    throws RemoteException;

    public abstract boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert)

    throws RemoteException;

    public abstract List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig)

    throws RemoteException;

    public abstract SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig sharedPlanPlanConfig, String alertKey, boolean returnNullIfNotFound)

    throws RemoteException;

    public abstract boolean updateSharedPlanAllocations(long oldLimit, long newLimit)

    throws RemoteException;

    public abstract void forceUpdateWidgets()

    throws RemoteException;

    public abstract boolean addWidgetConfig(WidgetConfig widgetConfig)

    throws RemoteException;

    public abstract List<AvailablePlan> fetchAllRecommendedPlansWithoutDetails(boolean onlyShowNewPlans, RecommendedPlanFilter filter)

    throws RemoteException;

    public abstract List<AvailablePlan> fetchRecommendedPlansInRange(int pageNumber, int pageSize, boolean onlyShowNewPlans, boolean onlyShow4GPlans, RecommendedPlanFilter filter)

    throws RemoteException;

    public abstract int fetchUnseenRecommendedPlanCount(RecommendedPlanFilter filter)

    throws RemoteException;

    public abstract int fetchAvailablePlanCount()

    throws RemoteException;

    public abstract int fetchDaysBeforePlanMatcherReady()

    throws RemoteException;

    public abstract boolean fetchIsOrderingReady()

    throws RemoteException;

    public abstract boolean fetchIsPlanPriceUpdateReady()

    throws RemoteException;

    public abstract List<AvailableRegion> fetchAvailableRegions()

    throws RemoteException;

    public abstract AvailableRegion fetchDefaultRegion()

    throws RemoteException;

    public abstract List<String> fetchAllDistinctCarrierNames()

    throws RemoteException;

    public abstract void updateLastSeenAvailablePlanOrder()

    throws RemoteException;

    public abstract void updateAvailablePlanOrder()

    throws RemoteException;

    public abstract int fetchAppOpenCountsForUid(long uid, long startTime, long endTime)

    throws RemoteException;

    public abstract long fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum category)

    throws RemoteException;

    public abstract long fetchEarliestLocationUsageDate(List<PlanConfig> planConfigs)

    throws RemoteException;

    public abstract long fetchTotalUsage(long fromDateMs, long toDateMs, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter)

    throws RemoteException;

    public abstract long fetchMonthlyAverageUsage(PlanConfig config, UsageCategoryEnum category)

    throws RemoteException;

    public abstract List<AppVersion> fetchAllAppVersions()

    throws RemoteException;

    public abstract boolean isPhoneInRoamingOnly()

    throws RemoteException;

    public abstract List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig config)

    throws RemoteException;

    public abstract boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean create)

    throws RemoteException;

    public abstract List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig config)

    throws RemoteException;

    public abstract boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot slot, boolean create)

    throws RemoteException;

    public abstract int createZeroRatedTimeSlot(ZeroRatedTimeSlot slot)

    throws RemoteException;

    public abstract void sendCheckInWithReason(CheckInReasonEnum reason, boolean doNotQueue)

    throws RemoteException;

    public abstract void setIgnoreCurrentVersionUpdate()

    throws RemoteException;

    public static abstract class Stub extends Binder implements ISyncService {
        static final int TRANSACTION_checkDatabaseConnection = 1;
        static final int TRANSACTION_checkPersistentStoreAvailable = 2;
        static final int TRANSACTION_fetchActiveSubscriber = 3;
        static final int TRANSACTION_getMobileSubscriber = 4;
        static final int TRANSACTION_getServingMobileNetwork = 5;
        static final int TRANSACTION_fetchActivePlan = 6;
        static final int TRANSACTION_fetchAllPlans = 7;
        static final int TRANSACTION_fetchPlanByType = 8;
        static final int TRANSACTION_updatePlan = 9;
        static final int TRANSACTION_resetPlan = 10;
        static final int TRANSACTION_addAlertRuleToPlan = 11;
        static final int TRANSACTION_removeAlertRuleFromPlan = 12;
        static final int TRANSACTION_updateAlertRuleForPlan = 13;
        static final int TRANSACTION_enableOrDisableAlerts = 14;
        static final int TRANSACTION_enableOrDisableNotifications = 15;
        static final int TRANSACTION_fetchAlertRulesForPlan = 16;
        static final int TRANSACTION_fetchAlertRuleForPlanByName = 17;
        static final int TRANSACTION_updateTriggeredAlert = 18;
        static final int TRANSACTION_acknowledgeDeviceRemoved = 19;
        static final int TRANSACTION_cancelPlanMatcherNotifications = 20;
        static final int TRANSACTION_cancelAcceptTosNotification = 21;
        static final int TRANSACTION_acceptTermsOfService = 22;
        static final int TRANSACTION_fetchPreference = 23;
        static final int TRANSACTION_updatePreference = 24;
        static final int TRANSACTION_checkIfDataIsEnabled = 25;
        static final int TRANSACTION_cancelRequest = 26;
        static final int TRANSACTION_cancelRequests = 27;
        static final int TRANSACTION_getReportingEnabled = 28;
        static final int TRANSACTION_setReportingEnabled = 29;
        static final int TRANSACTION_getReportingBucketNumber = 30;
        static final int TRANSACTION_setLocationMonitoringEnabled = 31;
        static final int TRANSACTION_setPersistentNotificationState = 32;
        static final int TRANSACTION_registerEventListener = 33;
        static final int TRANSACTION_unregisterEventListener = 34;
        static final int TRANSACTION_registerPlanMatcherListener = 35;
        static final int TRANSACTION_fetchSharedPlanConfigForPlanModeType = 36;
        static final int TRANSACTION_clearSharedPlanConfig = 37;
        static final int TRANSACTION_updateSharedPlanConfig = 38;
        static final int TRANSACTION_resetSharedPlanConfig = 39;
        static final int TRANSACTION_getIsSharedPlanActive = 40;
        static final int TRANSACTION_getRemoteRequestComplete = 41;
        static final int TRANSACTION_discardSharedPlan = 42;
        static final int TRANSACTION_fetchSharedPlanDevice = 43;
        static final int TRANSACTION_fetchAllSharedPlanDevices = 44;
        static final int TRANSACTION_updateSharedPlanDeviceAndUserDisplayName = 45;
        static final int TRANSACTION_updateSharedPlanAlertRuleForSharedPlan = 46;
        static final int TRANSACTION_updateSharedPlanTriggeredAlert = 47;
        static final int TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan = 48;
        static final int TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName = 49;
        static final int TRANSACTION_updateSharedPlanAllocations = 50;
        static final int TRANSACTION_forceUpdateWidgets = 51;
        static final int TRANSACTION_addWidgetConfig = 52;
        static final int TRANSACTION_fetchAllRecommendedPlansWithoutDetails = 53;
        static final int TRANSACTION_fetchRecommendedPlansInRange = 54;
        static final int TRANSACTION_fetchUnseenRecommendedPlanCount = 55;
        static final int TRANSACTION_fetchAvailablePlanCount = 56;
        static final int TRANSACTION_fetchDaysBeforePlanMatcherReady = 57;
        static final int TRANSACTION_fetchIsOrderingReady = 58;
        static final int TRANSACTION_fetchIsPlanPriceUpdateReady = 59;
        static final int TRANSACTION_fetchAvailableRegions = 60;
        static final int TRANSACTION_fetchDefaultRegion = 61;
        static final int TRANSACTION_fetchAllDistinctCarrierNames = 62;
        static final int TRANSACTION_updateLastSeenAvailablePlanOrder = 63;
        static final int TRANSACTION_updateAvailablePlanOrder = 64;
        static final int TRANSACTION_fetchAppOpenCountsForUid = 65;
        static final int TRANSACTION_fetchEarliestUsageDate = 66;
        static final int TRANSACTION_fetchEarliestLocationUsageDate = 67;
        static final int TRANSACTION_fetchTotalUsage = 68;
        static final int TRANSACTION_fetchMonthlyAverageUsage = 69;
        static final int TRANSACTION_fetchAllAppVersions = 70;
        static final int TRANSACTION_isPhoneInRoamingOnly = 71;
        static final int TRANSACTION_fetchZeroRatedAppRulesForPlanConfig = 72;
        static final int TRANSACTION_createOrUpdateZeroRatedAppRule = 73;
        static final int TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig = 74;
        static final int TRANSACTION_createOrUpdateZeroRatedTimeSlot = 75;
        static final int TRANSACTION_createZeroRatedTimeSlot = 76;
        static final int TRANSACTION_sendCheckInWithReason = 77;
        static final int TRANSACTION_setIgnoreCurrentVersionUpdate = 78;
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.ISyncService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyncService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISyncService)) {
                return new Proxy(obj);
            }
            return (ISyncService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)

        throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: /* 1598968902 */
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkDatabaseConnection /* 1 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = checkDatabaseConnection();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPersistentStoreAvailable /* 2 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = checkPersistentStoreAvailable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchActiveSubscriber /* 3 */: {
                    data.enforceInterface(DESCRIPTOR);
                    MobileSubscriber _result = fetchActiveSubscriber();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getMobileSubscriber /* 4 */: {
                    data.enforceInterface(DESCRIPTOR);
                    MobileSubscriber _result = getMobileSubscriber();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getServingMobileNetwork /* 5 */: {
                    data.enforceInterface(DESCRIPTOR);
                    MobileNetwork _result = getServingMobileNetwork();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_fetchActivePlan /* 6 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _result = fetchActivePlan();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_fetchAllPlans /* 7 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PlanConfig> _result = fetchAllPlans();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_fetchPlanByType /* 8 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanModeTypeEnum _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanModeTypeEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    List<PlanConfig> _result = fetchPlanByType(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_updatePlan /* 9 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = updatePlan(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_resetPlan /* 10 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    PlanConfig _result = resetPlan(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_addAlertRuleToPlan /* 11 */: {
                    data.enforceInterface(DESCRIPTOR);
                    AlertRule _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = AlertRule.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = addAlertRuleToPlan(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeAlertRuleFromPlan /* 12 */: {
                    data.enforceInterface(DESCRIPTOR);
                    AlertRule _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = AlertRule.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = removeAlertRuleFromPlan(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateAlertRuleForPlan /* 13 */: {
                    data.enforceInterface(DESCRIPTOR);
                    AlertRule _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = AlertRule.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = updateAlertRuleForPlan(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_enableOrDisableAlerts /* 14 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = enableOrDisableAlerts(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_enableOrDisableNotifications /* 15 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = enableOrDisableNotifications(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchAlertRulesForPlan /* 16 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    List<AlertRule> _result = fetchAlertRulesForPlan(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_fetchAlertRuleForPlanByName /* 17 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1 = data.readString();
                    boolean _arg2 = data.readInt() != 0;
                    AlertRule _result = fetchAlertRuleForPlanByName(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateTriggeredAlert /* 18 */: {
                    data.enforceInterface(DESCRIPTOR);
                    TriggeredAlert _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = TriggeredAlert.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = updateTriggeredAlert(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_acknowledgeDeviceRemoved /* 19 */: {
                    data.enforceInterface(DESCRIPTOR);
                    acknowledgeDeviceRemoved();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelPlanMatcherNotifications /* 20 */: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelPlanMatcherNotifications();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAcceptTosNotification /* 21 */: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAcceptTosNotification();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_acceptTermsOfService /* 22 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    acceptTermsOfService(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchPreference /* 23 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _result = fetchPreference(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_updatePreference /* 24 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    boolean _result = updatePreference(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkIfDataIsEnabled /* 25 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = checkIfDataIsEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelRequest /* 26 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = cancelRequest(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancelRequests /* 27 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = cancelRequests(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getReportingEnabled /* 28 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getReportingEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setReportingEnabled /* 29 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setReportingEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getReportingBucketNumber /* 30 */: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getReportingBucketNumber();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setLocationMonitoringEnabled /* 31 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    setLocationMonitoringEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPersistentNotificationState /* 32 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PersistentNotificationComponentEnum _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PersistentNotificationComponentEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1 = data.readInt() != 0;
                    setPersistentNotificationState(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerEventListener /* 33 */: {
                    data.enforceInterface(DESCRIPTOR);
                    IEngineEventListener _arg0 = IEngineEventListener.Stub.asInterface(data.readStrongBinder());
                    registerEventListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterEventListener /* 34 */: {
                    data.enforceInterface(DESCRIPTOR);
                    IEngineEventListener _arg0 = IEngineEventListener.Stub.asInterface(data.readStrongBinder());
                    unregisterEventListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerPlanMatcherListener /* 35 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    registerPlanMatcherListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchSharedPlanConfigForPlanModeType /* 36 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanModeTypeEnum _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanModeTypeEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    SharedPlanPlanConfig _result = fetchSharedPlanConfigForPlanModeType(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_clearSharedPlanConfig /* 37 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanPlanConfig _result = clearSharedPlanConfig();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateSharedPlanConfig /* 38 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanPlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = updateSharedPlanConfig(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_resetSharedPlanConfig /* 39 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = resetSharedPlanConfig();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getIsSharedPlanActive /* 40 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getIsSharedPlanActive();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getRemoteRequestComplete /* 41 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = getRemoteRequestComplete();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_discardSharedPlan /* 42 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanPlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    discardSharedPlan(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchSharedPlanDevice /* 43 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanDevice _result = fetchSharedPlanDevice();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_fetchAllSharedPlanDevices /* 44 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SharedPlanDevice> _result = fetchAllSharedPlanDevices();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_updateSharedPlanDeviceAndUserDisplayName /* 45 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = updateSharedPlanDeviceAndUserDisplayName(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateSharedPlanAlertRuleForSharedPlan /* 46 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanAlertRule _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanAlertRule.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = updateSharedPlanAlertRuleForSharedPlan(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateSharedPlanTriggeredAlert /* 47 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanTriggeredAlert _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanTriggeredAlert.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = updateSharedPlanTriggeredAlert(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan /* 48 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanPlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    List<SharedPlanAlertRule> _result = fetchSharedPlanAlertRulesForSharedPlan(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName /* 49 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanPlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1 = data.readString();
                    boolean _arg2 = data.readInt() != 0;
                    SharedPlanAlertRule _result = fetchSharedPlanAlertRuleForSharedPlanByName(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateSharedPlanAllocations /* 50 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    boolean _result = updateSharedPlanAllocations(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_forceUpdateWidgets /* 51 */: {
                    data.enforceInterface(DESCRIPTOR);
                    forceUpdateWidgets();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addWidgetConfig /* 52 */: {
                    data.enforceInterface(DESCRIPTOR);
                    WidgetConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = WidgetConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = addWidgetConfig(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchAllRecommendedPlansWithoutDetails /* 53 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    RecommendedPlanFilter _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = RecommendedPlanFilter.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    List<AvailablePlan> _result = fetchAllRecommendedPlansWithoutDetails(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_fetchRecommendedPlansInRange /* 54 */: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    boolean _arg2 = data.readInt() != 0;
                    boolean _arg3 = data.readInt() != 0;
                    RecommendedPlanFilter _arg4;
                    if (data.readInt() != 0) {
                        _arg4 = RecommendedPlanFilter.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    List<AvailablePlan> _result = fetchRecommendedPlansInRange(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_fetchUnseenRecommendedPlanCount /* 55 */: {
                    data.enforceInterface(DESCRIPTOR);
                    RecommendedPlanFilter _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = RecommendedPlanFilter.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = fetchUnseenRecommendedPlanCount(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_fetchAvailablePlanCount /* 56 */: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = fetchAvailablePlanCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_fetchDaysBeforePlanMatcherReady /* 57 */: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = fetchDaysBeforePlanMatcherReady();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_fetchIsOrderingReady /* 58 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = fetchIsOrderingReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchIsPlanPriceUpdateReady /* 59 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = fetchIsPlanPriceUpdateReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchAvailableRegions /* 60 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<AvailableRegion> _result = fetchAvailableRegions();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_fetchDefaultRegion /* 61 */: {
                    data.enforceInterface(DESCRIPTOR);
                    AvailableRegion _result = fetchDefaultRegion();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_fetchAllDistinctCarrierNames /* 62 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = fetchAllDistinctCarrierNames();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_updateLastSeenAvailablePlanOrder /* 63 */: {
                    data.enforceInterface(DESCRIPTOR);
                    updateLastSeenAvailablePlanOrder();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAvailablePlanOrder /* 64 */: {
                    data.enforceInterface(DESCRIPTOR);
                    updateAvailablePlanOrder();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchAppOpenCountsForUid /* 65 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    int _result = fetchAppOpenCountsForUid(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_fetchEarliestUsageDate /* 66 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PlanConfig> _arg0 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    long _result = fetchEarliestUsageDate(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_fetchEarliestLocationUsageDate /* 67 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PlanConfig> _arg0 = data.createTypedArrayList(PlanConfig.CREATOR);
                    long _result = fetchEarliestLocationUsageDate(_arg0);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_fetchTotalUsage /* 68 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    List<PlanConfig> _arg2 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg3;
                    if (data.readInt() != 0) {
                        _arg3 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    UsageFilterEnum _arg4;
                    if (data.readInt() != 0) {
                        _arg4 = UsageFilterEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    long _result = fetchTotalUsage(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_fetchMonthlyAverageUsage /* 69 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    UsageCategoryEnum _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    long _result = fetchMonthlyAverageUsage(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_fetchAllAppVersions /* 70 */: {
                    data.enforceInterface(DESCRIPTOR);
                    List<AppVersion> _result = fetchAllAppVersions();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_isPhoneInRoamingOnly /* 71 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isPhoneInRoamingOnly();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchZeroRatedAppRulesForPlanConfig /* 72 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    List<ZeroRatedAppRule> _result = fetchZeroRatedAppRulesForPlanConfig(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_createOrUpdateZeroRatedAppRule /* 73 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ZeroRatedAppRule _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = ZeroRatedAppRule.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1 = data.readInt() != 0;
                    boolean _result = createOrUpdateZeroRatedAppRule(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig /* 74 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    List<ZeroRatedTimeSlot> _result = fetchZeroRatedTimeSlotsForPlanConfig(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_createOrUpdateZeroRatedTimeSlot /* 75 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ZeroRatedTimeSlot _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = ZeroRatedTimeSlot.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1 = data.readInt() != 0;
                    boolean _result = createOrUpdateZeroRatedTimeSlot(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_createZeroRatedTimeSlot /* 76 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ZeroRatedTimeSlot _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = ZeroRatedTimeSlot.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = createZeroRatedTimeSlot(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_sendCheckInWithReason /* 77 */: {
                    data.enforceInterface(DESCRIPTOR);
                    CheckInReasonEnum _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = CheckInReasonEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1 = data.readInt() != 0;
                    sendCheckInWithReason(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setIgnoreCurrentVersionUpdate /* 78 */: {
                    data.enforceInterface(DESCRIPTOR);
                    setIgnoreCurrentVersionUpdate();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ISyncService {
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean checkDatabaseConnection()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_checkDatabaseConnection, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkPersistentStoreAvailable()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_checkPersistentStoreAvailable, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MobileSubscriber fetchActiveSubscriber()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MobileSubscriber _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchActiveSubscriber, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = MobileSubscriber.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MobileSubscriber getMobileSubscriber()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MobileSubscriber _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getMobileSubscriber, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = MobileSubscriber.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public MobileNetwork getServingMobileNetwork()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MobileNetwork _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getServingMobileNetwork, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = MobileNetwork.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PlanConfig fetchActivePlan()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PlanConfig _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchActivePlan, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = PlanConfig.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<PlanConfig> fetchAllPlans()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<PlanConfig> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchAllPlans, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PlanConfig.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<PlanConfig> fetchPlanByType(PlanModeTypeEnum planType)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<PlanConfig> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planType != null) {
                        _data.writeInt(1);
                        planType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchPlanByType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PlanConfig.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updatePlan(PlanConfig planConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planConfig != null) {
                        _data.writeInt(1);
                        planConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_updatePlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PlanConfig resetPlan(PlanConfig planConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PlanConfig _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planConfig != null) {
                        _data.writeInt(1);
                        planConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_resetPlan, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = PlanConfig.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean addAlertRuleToPlan(AlertRule alertRule)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (alertRule != null) {
                        _data.writeInt(1);
                        alertRule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_addAlertRuleToPlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean removeAlertRuleFromPlan(AlertRule alertRule)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (alertRule != null) {
                        _data.writeInt(1);
                        alertRule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_removeAlertRuleFromPlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateAlertRuleForPlan(AlertRule alertRule)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (alertRule != null) {
                        _data.writeInt(1);
                        alertRule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_updateAlertRuleForPlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean enableOrDisableAlerts(boolean enabled)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_enableOrDisableAlerts, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean enableOrDisableNotifications(boolean enabled)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_enableOrDisableNotifications, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<AlertRule> fetchAlertRulesForPlan(PlanConfig planConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AlertRule> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planConfig != null) {
                        _data.writeInt(1);
                        planConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchAlertRulesForPlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(AlertRule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public AlertRule fetchAlertRuleForPlanByName(PlanConfig planConfig, String alertRuleName, boolean createIfNotFound)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AlertRule _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planConfig != null) {
                        _data.writeInt(1);
                        planConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(alertRuleName);
                    _data.writeInt(createIfNotFound ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_fetchAlertRuleForPlanByName, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = AlertRule.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateTriggeredAlert(TriggeredAlert triggeredAlert)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (triggeredAlert != null) {
                        _data.writeInt(1);
                        triggeredAlert.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_updateTriggeredAlert, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void acknowledgeDeviceRemoved()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_acknowledgeDeviceRemoved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelPlanMatcherNotifications()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_cancelPlanMatcherNotifications, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelAcceptTosNotification()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_cancelAcceptTosNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void acceptTermsOfService(boolean accept)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(accept ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_acceptTermsOfService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String fetchPreference(String key, String defaultValue)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(defaultValue);
                    this.binder.transact(Stub.TRANSACTION_fetchPreference, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updatePreference(String key, String value)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    this.binder.transact(Stub.TRANSACTION_updatePreference, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkIfDataIsEnabled()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_checkIfDataIsEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelRequest(String jobKey)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jobKey);
                    this.binder.transact(Stub.TRANSACTION_cancelRequest, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelRequests(List<String> jobKeys)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(jobKeys);
                    this.binder.transact(Stub.TRANSACTION_cancelRequests, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getReportingEnabled()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getReportingEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setReportingEnabled(boolean enabled)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_setReportingEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getReportingBucketNumber()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getReportingBucketNumber, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setLocationMonitoringEnabled(boolean enabled)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_setLocationMonitoringEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPersistentNotificationState(PersistentNotificationComponentEnum component, boolean enabled)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (component != null) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(enabled ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_setPersistentNotificationState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerEventListener(IEngineEventListener listener)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_registerEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterEventListener(IEngineEventListener listener)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_unregisterEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerPlanMatcherListener(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_registerPlanMatcherListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SharedPlanPlanConfig fetchSharedPlanConfigForPlanModeType(PlanModeTypeEnum mode)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SharedPlanPlanConfig _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mode != null) {
                        _data.writeInt(1);
                        mode.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchSharedPlanConfigForPlanModeType, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SharedPlanPlanConfig.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SharedPlanPlanConfig clearSharedPlanConfig()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SharedPlanPlanConfig _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_clearSharedPlanConfig, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SharedPlanPlanConfig.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateSharedPlanConfig(SharedPlanPlanConfig planConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planConfig != null) {
                        _data.writeInt(1);
                        planConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_updateSharedPlanConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean resetSharedPlanConfig()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_resetSharedPlanConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getIsSharedPlanActive()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getIsSharedPlanActive, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean getRemoteRequestComplete()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_getRemoteRequestComplete, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void discardSharedPlan(SharedPlanPlanConfig sharedPlanConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sharedPlanConfig != null) {
                        _data.writeInt(1);
                        sharedPlanConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_discardSharedPlan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SharedPlanDevice fetchSharedPlanDevice()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SharedPlanDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchSharedPlanDevice, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SharedPlanDevice.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<SharedPlanDevice> fetchAllSharedPlanDevices()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<SharedPlanDevice> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchAllSharedPlanDevices, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(SharedPlanDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateSharedPlanDeviceAndUserDisplayName(String displayName)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(displayName);
                    this.binder.transact(Stub.TRANSACTION_updateSharedPlanDeviceAndUserDisplayName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateSharedPlanAlertRuleForSharedPlan(SharedPlanAlertRule sharedPlanAlertRule)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sharedPlanAlertRule != null) {
                        _data.writeInt(1);
                        sharedPlanAlertRule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_updateSharedPlanAlertRuleForSharedPlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateSharedPlanTriggeredAlert(SharedPlanTriggeredAlert triggeredAlert)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (triggeredAlert != null) {
                        _data.writeInt(1);
                        triggeredAlert.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_updateSharedPlanTriggeredAlert, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<SharedPlanAlertRule> fetchSharedPlanAlertRulesForSharedPlan(SharedPlanPlanConfig sharedPlanPlanConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<SharedPlanAlertRule> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sharedPlanPlanConfig != null) {
                        _data.writeInt(1);
                        sharedPlanPlanConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchSharedPlanAlertRulesForSharedPlan, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(SharedPlanAlertRule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SharedPlanAlertRule fetchSharedPlanAlertRuleForSharedPlanByName(SharedPlanPlanConfig sharedPlanPlanConfig, String alertKey, boolean returnNullIfNotFound)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SharedPlanAlertRule _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sharedPlanPlanConfig != null) {
                        _data.writeInt(1);
                        sharedPlanPlanConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(alertKey);
                    _data.writeInt(returnNullIfNotFound ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_fetchSharedPlanAlertRuleForSharedPlanByName, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = SharedPlanAlertRule.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateSharedPlanAllocations(long oldLimit, long newLimit)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(oldLimit);
                    _data.writeLong(newLimit);
                    this.binder.transact(Stub.TRANSACTION_updateSharedPlanAllocations, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void forceUpdateWidgets()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_forceUpdateWidgets, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean addWidgetConfig(WidgetConfig widgetConfig)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (widgetConfig != null) {
                        _data.writeInt(1);
                        widgetConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_addWidgetConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<AvailablePlan> fetchAllRecommendedPlansWithoutDetails(boolean onlyShowNewPlans, RecommendedPlanFilter filter)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AvailablePlan> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(onlyShowNewPlans ? 1 : 0);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchAllRecommendedPlansWithoutDetails, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(AvailablePlan.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<AvailablePlan> fetchRecommendedPlansInRange(int pageNumber, int pageSize, boolean onlyShowNewPlans, boolean onlyShow4GPlans, RecommendedPlanFilter filter)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AvailablePlan> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pageNumber);
                    _data.writeInt(pageSize);
                    _data.writeInt(onlyShowNewPlans ? 1 : 0);
                    _data.writeInt(onlyShow4GPlans ? 1 : 0);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchRecommendedPlansInRange, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(AvailablePlan.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int fetchUnseenRecommendedPlanCount(RecommendedPlanFilter filter)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchUnseenRecommendedPlanCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int fetchAvailablePlanCount()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchAvailablePlanCount, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int fetchDaysBeforePlanMatcherReady()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchDaysBeforePlanMatcherReady, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean fetchIsOrderingReady()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchIsOrderingReady, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean fetchIsPlanPriceUpdateReady()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchIsPlanPriceUpdateReady, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<AvailableRegion> fetchAvailableRegions()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AvailableRegion> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchAvailableRegions, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(AvailableRegion.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public AvailableRegion fetchDefaultRegion()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AvailableRegion _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchDefaultRegion, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = AvailableRegion.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> fetchAllDistinctCarrierNames()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchAllDistinctCarrierNames, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateLastSeenAvailablePlanOrder()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_updateLastSeenAvailablePlanOrder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateAvailablePlanOrder()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_updateAvailablePlanOrder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int fetchAppOpenCountsForUid(long uid, long startTime, long endTime)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(uid);
                    _data.writeLong(startTime);
                    _data.writeLong(endTime);
                    this.binder.transact(Stub.TRANSACTION_fetchAppOpenCountsForUid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long fetchEarliestUsageDate(List<PlanConfig> planConfigs, UsageCategoryEnum category)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(planConfigs);
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchEarliestUsageDate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long fetchEarliestLocationUsageDate(List<PlanConfig> planConfigs)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(planConfigs);
                    this.binder.transact(Stub.TRANSACTION_fetchEarliestLocationUsageDate, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long fetchTotalUsage(long fromDateMs, long toDateMs, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(fromDateMs);
                    _data.writeLong(toDateMs);
                    _data.writeTypedList(planConfigs);
                    if (usageCategory != null) {
                        _data.writeInt(1);
                        usageCategory.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (usageFilter != null) {
                        _data.writeInt(1);
                        usageFilter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchTotalUsage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public long fetchMonthlyAverageUsage(PlanConfig config, UsageCategoryEnum category)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchMonthlyAverageUsage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<AppVersion> fetchAllAppVersions()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AppVersion> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_fetchAllAppVersions, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(AppVersion.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isPhoneInRoamingOnly()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_isPhoneInRoamingOnly, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ZeroRatedAppRule> fetchZeroRatedAppRulesForPlanConfig(PlanConfig config)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ZeroRatedAppRule> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchZeroRatedAppRulesForPlanConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ZeroRatedAppRule.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean createOrUpdateZeroRatedAppRule(ZeroRatedAppRule rule, boolean create)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (rule != null) {
                        _data.writeInt(1);
                        rule.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(create ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_createOrUpdateZeroRatedAppRule, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ZeroRatedTimeSlot> fetchZeroRatedTimeSlotsForPlanConfig(PlanConfig config)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ZeroRatedTimeSlot> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_fetchZeroRatedTimeSlotsForPlanConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ZeroRatedTimeSlot.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean createOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot slot, boolean create)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (slot != null) {
                        _data.writeInt(1);
                        slot.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(create ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_createOrUpdateZeroRatedTimeSlot, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int createZeroRatedTimeSlot(ZeroRatedTimeSlot slot)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (slot != null) {
                        _data.writeInt(1);
                        slot.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_createZeroRatedTimeSlot, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendCheckInWithReason(CheckInReasonEnum reason, boolean doNotQueue)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (reason != null) {
                        _data.writeInt(1);
                        reason.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(doNotQueue ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_sendCheckInWithReason, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setIgnoreCurrentVersionUpdate()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_setIgnoreCurrentVersionUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
