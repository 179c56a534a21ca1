package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.GeoRegion;
import com.velnovel.android.da.common.sdk.entities.IntervalTypeEnum;
import com.velnovel.android.da.common.sdk.entities.MdmDate;
import com.velnovel.android.da.common.sdk.entities.PlanConfig;
import com.velnovel.android.da.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.da.common.sdk.entities.SharedPlanDevice;
import com.velnovel.android.da.common.sdk.entities.SharedPlanGroup;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPinRequestTypeEnum;
import com.velnovel.android.da.common.sdk.entities.SharedPlanPlanConfig;
import com.velnovel.android.da.common.sdk.entities.SharedPlanUser;
import com.velnovel.android.da.common.sdk.entities.UsageCategoryEnum;
import com.velnovel.android.da.common.sdk.entities.UsageFilterEnum;

import java.util.List;

/**
 * Asynchronous engine requests over Binder. The calls return once the request is
 * accepted; results come back later through the ICallback passed in.
 */
public abstract interface IAsyncService extends IInterface {
    public abstract void checkDatabaseConnection(ICallback callback)

    throws RemoteException;

    public abstract void fetchAllTriggeredAlerts(ICallback callback)

    throws RemoteException;

    public abstract void fetchTriggeredAlertsForPlan(PlanConfig planConfig, ICallback callback)

    throws RemoteException;

    public abstract void fetchRawUsage(String guid, long startDate, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, ICallback callback)

    throws RemoteException;

    public abstract void fetchUsage(String guid, long startDate, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, boolean coalesceApps, boolean includeUnknown, IntervalTypeEnum intervalType, int intervalCount, MdmDate mdmDate, ICallback callback)

    throws RemoteException;

    public abstract void fetchUsageInRegion(String guid, long startDate, long endDate, GeoRegion region, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, boolean coalesceApps, ICallback callback)

    throws RemoteException;

    public abstract void fetchTotalUsage(String guid, long startDate, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, ICallback callback)

    throws RemoteException;

    public abstract void fetchEarliestUsageDate(String guid, List<PlanConfig> planConfigs, UsageCategoryEnum category, ICallback callback)

    throws RemoteException;

    public abstract void fetchEarliestLocationUsageDate(String guid, List<PlanConfig> planConfigs, ICallback callback)

    throws RemoteException;

    public abstract void fetchDatabaseExtract(long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void exportDatabase(String filePath, ICallback callback)

    throws RemoteException;

    public abstract void importDatabase(String filePath, long offsetMillis, ICallback callback)

    throws RemoteException;

    public abstract void fetchDebugPackage(long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void sendGenericSyncRequest(boolean isBackground)

    throws RemoteException;

    public abstract void sendGroupSyncRequest(String guid, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupFetchRequestWithPin(String guid, String pin, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupFetchServerIdOnlyRequestWithPin(String guid, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupUpdateRequest(String guid, String name, SharedPlanPlanConfig sharedPlan, boolean pinFlag, List<SharedPlanDevice> devices, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupUpdateRequestWithLocalDevices(String guid, String name, SharedPlanPlanConfig sharedPlan, boolean pinFlag, boolean isBackground, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupDeleteRequest(String guid, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupCreateRequest(String name, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupPinUpdateRequest(String guid, SharedPlanPinRequestTypeEnum pinRequestType, ICallback callback)

    throws RemoteException;

    public abstract void sendGroupJoinRequest(ICallback callback)

    throws RemoteException;

    public abstract void sendDeviceRegisterRequest(ICallback callback)

    throws RemoteException;

    public abstract void sendDeviceDeletionRequest(String guid, SharedPlanDevice device, ICallback callback)

    throws RemoteException;

    public abstract void sendCombinedJoinAndRegisterRequest(ICallback callback)

    throws RemoteException;

    public abstract void sendGroupLeaveRequest(String guid, ICallback callback)

    throws RemoteException;

    public abstract void sendStatsFetchRequest(long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void sendPlansFetchRequest(ICallback callback)

    throws RemoteException;

    public abstract void sendStatsReportRequest(ICallback callback)

    throws RemoteException;

    public abstract void sendStatsDetailFetchRequest(SharedPlanDevice device, long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void fetchUsageForSharedPlanUser(String guid, SharedPlanUser user, long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void fetchUsageForSharedPlanDevice(String guid, SharedPlanDevice device, long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void fetchUsageForSharedPlanGroup(String guid, SharedPlanGroup group, long startDate, long endDate, ICallback callback)

    throws RemoteException;

    public abstract void fetchAllSharedPlanTriggeredAlerts(ICallback callback)

    throws RemoteException;

    public abstract void fetchRecommendedPlansInRange(int startIndex, int endIndex, boolean needBestPlan, boolean includeNetworkPlans, RecommendedPlanFilter filter, ICallback callback)

    throws RemoteException;

    public abstract void updatePlanOrder(ICallback callback)

    throws RemoteException;

    public abstract void updateAvailablePlanPricesIfNecessary()

    throws RemoteException;

    public abstract void debugGenerateData(long startDate, long endDate, int minUsageBytes, int maxUsageBytes, String[] packages, int packagesPerInterval, boolean force, ICallback callback)

    throws RemoteException;

    public abstract void debugCreateInstallationEvent(String[] packages, int packagesPerInterval, ICallback callback)

    throws RemoteException;

    public abstract void handlePermissionStateChange(String[] revokedPermissions, int[] revokedReasons)

    throws RemoteException;

    public abstract void checkNewVersionNotification(ICallback callback)

    throws RemoteException;

    public static abstract class Stub extends Binder implements IAsyncService {
        static final int TRANSACTION_checkDatabaseConnection = 1;
        static final int TRANSACTION_fetchAllTriggeredAlerts = 2;
        static final int TRANSACTION_fetchTriggeredAlertsForPlan = 3;
        static final int TRANSACTION_fetchRawUsage = 4;
        static final int TRANSACTION_fetchUsage = 5;
        static final int TRANSACTION_fetchUsageInRegion = 6;
        static final int TRANSACTION_fetchTotalUsage = 7;
        static final int TRANSACTION_fetchEarliestUsageDate = 8;
        static final int TRANSACTION_fetchEarliestLocationUsageDate = 9;
        static final int TRANSACTION_fetchDatabaseExtract = 10;
        static final int TRANSACTION_exportDatabase = 11;
        static final int TRANSACTION_importDatabase = 12;
        static final int TRANSACTION_fetchDebugPackage = 13;
        static final int TRANSACTION_sendGenericSyncRequest = 14;
        static final int TRANSACTION_sendGroupSyncRequest = 15;
        static final int TRANSACTION_sendGroupFetchRequestWithPin = 16;
        static final int TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin = 17;
        static final int TRANSACTION_sendGroupUpdateRequest = 18;
        static final int TRANSACTION_sendGroupUpdateRequestWithLocalDevices = 19;
        static final int TRANSACTION_sendGroupDeleteRequest = 20;
        static final int TRANSACTION_sendGroupCreateRequest = 21;
        static final int TRANSACTION_sendGroupPinUpdateRequest = 22;
        static final int TRANSACTION_sendGroupJoinRequest = 23;
        static final int TRANSACTION_sendDeviceRegisterRequest = 24;
        static final int TRANSACTION_sendDeviceDeletionRequest = 25;
        static final int TRANSACTION_sendCombinedJoinAndRegisterRequest = 26;
        static final int TRANSACTION_sendGroupLeaveRequest = 27;
        static final int TRANSACTION_sendStatsFetchRequest = 28;
        static final int TRANSACTION_sendPlansFetchRequest = 29;
        static final int TRANSACTION_sendStatsReportRequest = 30;
        static final int TRANSACTION_sendStatsDetailFetchRequest = 31;
        static final int TRANSACTION_fetchUsageForSharedPlanUser = 32;
        static final int TRANSACTION_fetchUsageForSharedPlanDevice = 33;
        static final int TRANSACTION_fetchUsageForSharedPlanGroup = 34;
        static final int TRANSACTION_fetchAllSharedPlanTriggeredAlerts = 35;
        static final int TRANSACTION_fetchRecommendedPlansInRange = 36;
        static final int TRANSACTION_updatePlanOrder = 37;
        static final int TRANSACTION_updateAvailablePlanPricesIfNecessary = 38;
        static final int TRANSACTION_debugGenerateData = 39;
        static final int TRANSACTION_debugCreateInstallationEvent = 40;
        static final int TRANSACTION_handlePermissionStateChange = 41;
        static final int TRANSACTION_checkNewVersionNotification = 42;
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.IAsyncService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAsyncService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAsyncService)) {
                return new Proxy(obj);
            }
            return (IAsyncService) iin;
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
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    checkDatabaseConnection(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchAllTriggeredAlerts /* 2 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchAllTriggeredAlerts(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchTriggeredAlertsForPlan /* 3 */: {
                    data.enforceInterface(DESCRIPTOR);
                    PlanConfig _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = PlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchTriggeredAlertsForPlan(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchRawUsage /* 4 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    List<PlanConfig> _arg3 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg4;
                    if (data.readInt() != 0) {
                        _arg4 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    UsageFilterEnum _arg5;
                    if (data.readInt() != 0) {
                        _arg5 = UsageFilterEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    ICallback _arg6 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchRawUsage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchUsage /* 5 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    List<PlanConfig> _arg3 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg4;
                    if (data.readInt() != 0) {
                        _arg4 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    UsageFilterEnum _arg5;
                    if (data.readInt() != 0) {
                        _arg5 = UsageFilterEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    boolean _arg6 = data.readInt() != 0;
                    boolean _arg7 = data.readInt() != 0;
                    IntervalTypeEnum _arg8;
                    if (data.readInt() != 0) {
                        _arg8 = IntervalTypeEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg8 = null;
                    }
                    int _arg9 = data.readInt();
                    MdmDate _arg10;
                    if (data.readInt() != 0) {
                        _arg10 = MdmDate.CREATOR.createFromParcel(data);
                    } else {
                        _arg10 = null;
                    }
                    ICallback _arg11 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchUsage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9, _arg10, _arg11);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchUsageInRegion /* 6 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    GeoRegion _arg3;
                    if (data.readInt() != 0) {
                        _arg3 = GeoRegion.CREATOR.createFromParcel(data);
                    } else {
                        _arg3 = null;
                    }
                    List<PlanConfig> _arg4 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg5;
                    if (data.readInt() != 0) {
                        _arg5 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    UsageFilterEnum _arg6;
                    if (data.readInt() != 0) {
                        _arg6 = UsageFilterEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg6 = null;
                    }
                    boolean _arg7 = data.readInt() != 0;
                    ICallback _arg8 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchUsageInRegion(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchTotalUsage /* 7 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    List<PlanConfig> _arg3 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg4;
                    if (data.readInt() != 0) {
                        _arg4 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg4 = null;
                    }
                    UsageFilterEnum _arg5;
                    if (data.readInt() != 0) {
                        _arg5 = UsageFilterEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg5 = null;
                    }
                    ICallback _arg6 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchTotalUsage(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchEarliestUsageDate /* 8 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    List<PlanConfig> _arg1 = data.createTypedArrayList(PlanConfig.CREATOR);
                    UsageCategoryEnum _arg2;
                    if (data.readInt() != 0) {
                        _arg2 = UsageCategoryEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchEarliestUsageDate(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchEarliestLocationUsageDate /* 9 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    List<PlanConfig> _arg1 = data.createTypedArrayList(PlanConfig.CREATOR);
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchEarliestLocationUsageDate(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchDatabaseExtract /* 10 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchDatabaseExtract(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_exportDatabase /* 11 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    exportDatabase(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_importDatabase /* 12 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    long _arg1 = data.readLong();
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    importDatabase(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchDebugPackage /* 13 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchDebugPackage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGenericSyncRequest /* 14 */: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    sendGenericSyncRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupSyncRequest /* 15 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupSyncRequest(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupFetchRequestWithPin /* 16 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupFetchRequestWithPin(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin /* 17 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupFetchServerIdOnlyRequestWithPin(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupUpdateRequest /* 18 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    SharedPlanPlanConfig _arg2;
                    if (data.readInt() != 0) {
                        _arg2 = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    boolean _arg3 = data.readInt() != 0;
                    List<SharedPlanDevice> _arg4 = data.createTypedArrayList(SharedPlanDevice.CREATOR);
                    ICallback _arg5 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupUpdateRequest(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupUpdateRequestWithLocalDevices /* 19 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    SharedPlanPlanConfig _arg2;
                    if (data.readInt() != 0) {
                        _arg2 = SharedPlanPlanConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    boolean _arg3 = data.readInt() != 0;
                    boolean _arg4 = data.readInt() != 0;
                    ICallback _arg5 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupUpdateRequestWithLocalDevices(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupDeleteRequest /* 20 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupDeleteRequest(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupCreateRequest /* 21 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupCreateRequest(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupPinUpdateRequest /* 22 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SharedPlanPinRequestTypeEnum _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = SharedPlanPinRequestTypeEnum.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupPinUpdateRequest(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupJoinRequest /* 23 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupJoinRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendDeviceRegisterRequest /* 24 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendDeviceRegisterRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendDeviceDeletionRequest /* 25 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SharedPlanDevice _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = SharedPlanDevice.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendDeviceDeletionRequest(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCombinedJoinAndRegisterRequest /* 26 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendCombinedJoinAndRegisterRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupLeaveRequest /* 27 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendGroupLeaveRequest(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendStatsFetchRequest /* 28 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendStatsFetchRequest(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPlansFetchRequest /* 29 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendPlansFetchRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendStatsReportRequest /* 30 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendStatsReportRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendStatsDetailFetchRequest /* 31 */: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedPlanDevice _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = SharedPlanDevice.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
                    sendStatsDetailFetchRequest(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchUsageForSharedPlanUser /* 32 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SharedPlanUser _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = SharedPlanUser.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    long _arg2 = data.readLong();
                    long _arg3 = data.readLong();
                    ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchUsageForSharedPlanUser(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchUsageForSharedPlanDevice /* 33 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SharedPlanDevice _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = SharedPlanDevice.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    long _arg2 = data.readLong();
                    long _arg3 = data.readLong();
                    ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchUsageForSharedPlanDevice(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchUsageForSharedPlanGroup /* 34 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    SharedPlanGroup _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = SharedPlanGroup.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    long _arg2 = data.readLong();
                    long _arg3 = data.readLong();
                    ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchUsageForSharedPlanGroup(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchAllSharedPlanTriggeredAlerts /* 35 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchAllSharedPlanTriggeredAlerts(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchRecommendedPlansInRange /* 36 */: {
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
                    ICallback _arg5 = ICallback.Stub.asInterface(data.readStrongBinder());
                    fetchRecommendedPlansInRange(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePlanOrder /* 37 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    updatePlanOrder(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateAvailablePlanPricesIfNecessary /* 38 */: {
                    data.enforceInterface(DESCRIPTOR);
                    updateAvailablePlanPricesIfNecessary();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_debugGenerateData /* 39 */: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    long _arg1 = data.readLong();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    String[] _arg4 = data.createStringArray();
                    int _arg5 = data.readInt();
                    boolean _arg6 = data.readInt() != 0;
                    ICallback _arg7 = ICallback.Stub.asInterface(data.readStrongBinder());
                    debugGenerateData(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_debugCreateInstallationEvent /* 40 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    int _arg1 = data.readInt();
                    ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                    debugCreateInstallationEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handlePermissionStateChange /* 41 */: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg0 = data.createStringArray();
                    int[] _arg1 = data.createIntArray();
                    handlePermissionStateChange(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkNewVersionNotification /* 42 */: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallback _arg0 = ICallback.Stub.asInterface(data.readStrongBinder());
                    checkNewVersionNotification(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IAsyncService {
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void checkDatabaseConnection(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_checkDatabaseConnection, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchAllTriggeredAlerts(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchAllTriggeredAlerts, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchTriggeredAlertsForPlan(PlanConfig planConfig, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (planConfig != null) {
                        _data.writeInt(1);
                        planConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchTriggeredAlertsForPlan, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchRawUsage(String guid, long startDate, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeTypedList(planConfigs);
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchRawUsage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchUsage(String guid, long startDate, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, boolean coalesceApps, boolean includeUnknown, IntervalTypeEnum intervalType, int intervalCount, MdmDate mdmDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeTypedList(planConfigs);
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(coalesceApps ? 1 : 0);
                    _data.writeInt(includeUnknown ? 1 : 0);
                    if (intervalType != null) {
                        _data.writeInt(1);
                        intervalType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(intervalCount);
                    if (mdmDate != null) {
                        _data.writeInt(1);
                        mdmDate.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchUsage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchUsageInRegion(String guid, long startDate, long endDate, GeoRegion region, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, boolean coalesceApps, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    if (region != null) {
                        _data.writeInt(1);
                        region.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeTypedList(planConfigs);
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(coalesceApps ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchUsageInRegion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchTotalUsage(String guid, long startDate, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum category, UsageFilterEnum filter, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeTypedList(planConfigs);
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchTotalUsage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchEarliestUsageDate(String guid, List<PlanConfig> planConfigs, UsageCategoryEnum category, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeTypedList(planConfigs);
                    if (category != null) {
                        _data.writeInt(1);
                        category.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchEarliestUsageDate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchEarliestLocationUsageDate(String guid, List<PlanConfig> planConfigs, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeTypedList(planConfigs);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchEarliestLocationUsageDate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchDatabaseExtract(long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchDatabaseExtract, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void exportDatabase(String filePath, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_exportDatabase, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void importDatabase(String filePath, long offsetMillis, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeLong(offsetMillis);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_importDatabase, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchDebugPackage(long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchDebugPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGenericSyncRequest(boolean isBackground)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isBackground ? 1 : 0);
                    this.binder.transact(Stub.TRANSACTION_sendGenericSyncRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupSyncRequest(String guid, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupSyncRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupFetchRequestWithPin(String guid, String pin, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeString(pin);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupFetchRequestWithPin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupFetchServerIdOnlyRequestWithPin(String guid, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupFetchServerIdOnlyRequestWithPin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupUpdateRequest(String guid, String name, SharedPlanPlanConfig sharedPlan, boolean pinFlag, List<SharedPlanDevice> devices, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeString(name);
                    if (sharedPlan != null) {
                        _data.writeInt(1);
                        sharedPlan.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(pinFlag ? 1 : 0);
                    _data.writeTypedList(devices);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupUpdateRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupUpdateRequestWithLocalDevices(String guid, String name, SharedPlanPlanConfig sharedPlan, boolean pinFlag, boolean isBackground, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeString(name);
                    if (sharedPlan != null) {
                        _data.writeInt(1);
                        sharedPlan.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(pinFlag ? 1 : 0);
                    _data.writeInt(isBackground ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupUpdateRequestWithLocalDevices, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupDeleteRequest(String guid, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupDeleteRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupCreateRequest(String name, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupCreateRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupPinUpdateRequest(String guid, SharedPlanPinRequestTypeEnum pinRequestType, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    if (pinRequestType != null) {
                        _data.writeInt(1);
                        pinRequestType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupPinUpdateRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupJoinRequest(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupJoinRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendDeviceRegisterRequest(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendDeviceRegisterRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendDeviceDeletionRequest(String guid, SharedPlanDevice device, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendDeviceDeletionRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendCombinedJoinAndRegisterRequest(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendCombinedJoinAndRegisterRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendGroupLeaveRequest(String guid, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendGroupLeaveRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendStatsFetchRequest(long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendStatsFetchRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendPlansFetchRequest(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendPlansFetchRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendStatsReportRequest(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendStatsReportRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendStatsDetailFetchRequest(SharedPlanDevice device, long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_sendStatsDetailFetchRequest, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchUsageForSharedPlanUser(String guid, SharedPlanUser user, long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    if (user != null) {
                        _data.writeInt(1);
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchUsageForSharedPlanUser, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchUsageForSharedPlanDevice(String guid, SharedPlanDevice device, long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchUsageForSharedPlanDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchUsageForSharedPlanGroup(String guid, SharedPlanGroup group, long startDate, long endDate, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(guid);
                    if (group != null) {
                        _data.writeInt(1);
                        group.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchUsageForSharedPlanGroup, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchAllSharedPlanTriggeredAlerts(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchAllSharedPlanTriggeredAlerts, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchRecommendedPlansInRange(int startIndex, int endIndex, boolean needBestPlan, boolean includeNetworkPlans, RecommendedPlanFilter filter, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(startIndex);
                    _data.writeInt(endIndex);
                    _data.writeInt(needBestPlan ? 1 : 0);
                    _data.writeInt(includeNetworkPlans ? 1 : 0);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_fetchRecommendedPlansInRange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePlanOrder(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_updatePlanOrder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateAvailablePlanPricesIfNecessary()
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.binder.transact(Stub.TRANSACTION_updateAvailablePlanPricesIfNecessary, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void debugGenerateData(long startDate, long endDate, int minUsageBytes, int maxUsageBytes, String[] packages, int packagesPerInterval, boolean force, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(startDate);
                    _data.writeLong(endDate);
                    _data.writeInt(minUsageBytes);
                    _data.writeInt(maxUsageBytes);
                    _data.writeStringArray(packages);
                    _data.writeInt(packagesPerInterval);
                    _data.writeInt(force ? 1 : 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_debugGenerateData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void debugCreateInstallationEvent(String[] packages, int packagesPerInterval, ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(packages);
                    _data.writeInt(packagesPerInterval);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_debugCreateInstallationEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void handlePermissionStateChange(String[] revokedPermissions, int[] revokedReasons)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(revokedPermissions);
                    _data.writeIntArray(revokedReasons);
                    this.binder.transact(Stub.TRANSACTION_handlePermissionStateChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkNewVersionNotification(ICallback callback)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_checkNewVersionNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
