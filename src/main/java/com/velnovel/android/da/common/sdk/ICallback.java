/*
 * Defines a one-way Binder callback contract that reports results such as database checks, usage
 * figures, triggered alerts, plan responses, import/export outcomes and file paths, and carries
 * them between processes. The interface lists seventeen callbacks. Stub is the receiving side: it
 * reads each incoming Parcel by transaction code and dispatches to the matching abstract method.
 * Proxy is the sending side: it writes the same fields in the same order and calls transact on the
 * remote binder. The two sides agree only through the transaction numbers, the descriptor string
 * and the field order, so all three must change together.
 */
package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.AvailablePlan;
import com.velnovel.android.da.common.sdk.entities.ImportExportResponse;
import com.velnovel.android.da.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.da.common.sdk.entities.SharedPlanResponse;
import com.velnovel.android.da.common.sdk.entities.TimestampResponse;
import com.velnovel.android.da.common.sdk.entities.TriggeredAlert;
import com.velnovel.android.da.common.sdk.entities.UsageResponse;

import java.util.List;

/**
 * Each method returns void and is sent with the one-way flag by Proxy, so a caller gets no result
 * back and only learns of transport failure through RemoteException.
 */
public abstract interface ICallback extends IInterface {
    /**
     * The boolean is carried as an int, where 0 means false and any other value means true.
     */
    public abstract void onCheckedDatabaseConnection(boolean z)

    throws RemoteException;

    /**
     * The list is rebuilt on the receiving side from TriggeredAlert.CREATOR, so the receiver
     * always holds a new list, not the sender's instance.
     */
    public abstract void onFetchedAllTriggeredAlerts(List<TriggeredAlert> list)

    throws RemoteException;

    public abstract void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> list)

    throws RemoteException;

    /**
     * A null UsageResponse is allowed: Proxy sends a 0 marker instead of the object and Stub
     * passes null through to the implementation.
     */
    public abstract void onFetchedRawUsage(UsageResponse usageResponse)

    throws RemoteException;

    public abstract void onFetchedUsage(UsageResponse usageResponse)

    throws RemoteException;

    public abstract void onFetchedUsageInRegion(UsageResponse usageResponse)

    throws RemoteException;

    public abstract void onFetchedTotalUsage(UsageResponse usageResponse)

    throws RemoteException;

    public abstract void onFetchedEarliestUsageDate(TimestampResponse timestampResponse)

    throws RemoteException;

    /**
     * The string goes over the wire as is; writeString and readString keep a null value, so
     * implementations may receive null.
     */
    public abstract void onFetchedDatabaseExtract(String str)

    throws RemoteException;

    public abstract void onFetchedDebugPackage(String str)

    throws RemoteException;

    public abstract void onExportedDatabase(ImportExportResponse importExportResponse)

    throws RemoteException;

    public abstract void onImportedDatabase(ImportExportResponse importExportResponse)

    throws RemoteException;

    public abstract void onSharedPlanResponse(SharedPlanResponse sharedPlanResponse)

    throws RemoteException;

    public abstract void onPlanMatcherResponse(PlanMatcherResponse planMatcherResponse)

    throws RemoteException;

    /**
     * AvailablePlan elements are rebuilt through AvailablePlan.CREATOR in the same way as the
     * alert lists.
     */
    public abstract void onFetchedRecommendPlansInRange(List<AvailablePlan> list)

    throws RemoteException;

    /**
     * AutomationTaskEnum is read through its own CREATOR, so its writeToParcel and
     * createFromParcel must stay in step with each other.
     */
    public abstract void onDebugGenerateDataComplete(AutomationTaskEnum automationTaskEnum)

    throws RemoteException;

    public abstract void onCheckedNewVersionNotification(boolean z)

    throws RemoteException;

    /**
     * Subclass Stub in the process that receives callbacks and pass it as an IBinder. Remote calls
     * then arrive in onTransact, which reads the Parcel for the given code and calls the abstract
     * method on this object.
     */
    public static abstract class Stub extends Binder implements ICallback {
        /**
         * The codes 1 through 17 are the wire contract shared with Proxy and with any other
         * process built against this interface. Renumbering or reordering them makes a peer built
         * on the old numbers call the wrong method or fall into the default branch.
         */
        static final int TRANSACTION_onCheckedDatabaseConnection = 1;
        static final int TRANSACTION_onFetchedAllTriggeredAlerts = 2;
        static final int TRANSACTION_onFetchedAllTriggeredAlertsForPlan = 3;
        static final int TRANSACTION_onFetchedRawUsage = 4;
        static final int TRANSACTION_onFetchedUsage = 5;
        static final int TRANSACTION_onFetchedUsageInRegion = 6;
        static final int TRANSACTION_onFetchedTotalUsage = 7;
        static final int TRANSACTION_onFetchedEarliestUsageDate = 8;
        static final int TRANSACTION_onFetchedDatabaseExtract = 9;
        static final int TRANSACTION_onFetchedDebugPackage = 10;
        static final int TRANSACTION_onExportedDatabase = 11;
        static final int TRANSACTION_onImportedDatabase = 12;
        static final int TRANSACTION_onSharedPlanResponse = 13;
        static final int TRANSACTION_onPlanMatcherResponse = 14;
        static final int TRANSACTION_onFetchedRecommendPlansInRange = 15;
        static final int TRANSACTION_onDebugGenerateDataComplete = 16;
        static final int TRANSACTION_onCheckedNewVersionNotification = 17;
        /**
         * Both sides write and check this token, so a Parcel built for a different interface is
         * rejected at enforceInterface.
         */
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.ICallback";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, which asInterface relies on for same-process calls.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process
         * and implements ICallback, and otherwise a Proxy that sends every call across the process
         * boundary.
         */
        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder in this process that was
            // attached with the same descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICallback)) {
                return new Proxy(obj);
            }
            return (ICallback) iin;
        }

        @Override
        public IBinder asBinder() {
            // On the receiving side the Stub is its own binder, unlike Proxy, which returns the
            // remote one.
            return this;
        }

        /**
         * Every handled code returns true and writes nothing to reply, which matches Proxy sending
         * with the one-way flag and a null reply. The reads for each code must match, in type and
         * order, what the Proxy method of the same name writes.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)

        throws RemoteException {
            // The locals are shared across cases because each case assigns before use; no value
            // carries over from one call to the next.
            boolean _arg0;
            UsageResponse _usage;
            TimestampResponse _timestamp;
            ImportExportResponse _importExport;
            SharedPlanResponse _sharedPlan;
            PlanMatcherResponse _planMatcher;
            AutomationTaskEnum _task;
            switch (code) {
                // For the Binder interface-query code the stub answers with its descriptor so a
                // peer can check which interface it reached.
                case INTERFACE_TRANSACTION: /* 1598968902 */
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCheckedDatabaseConnection /* 1 */:
                    // enforceInterface reads the token written by writeInterfaceToken and throws
                    // SecurityException if it does not equal DESCRIPTOR, so a mismatched caller
                    // never reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    // The sender writes 1 for true and 0 for false; any non-zero value is read as
                    // true.
                    if (data.readInt() != 0) {
                        _arg0 = true;
                    } else {
                        _arg0 = false;
                    }
                    onCheckedDatabaseConnection(_arg0);
                    return true;
                case TRANSACTION_onFetchedAllTriggeredAlerts /* 2 */:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList reads the length that writeTypedList wrote, then one
                    // element per entry through CREATOR, and returns null when the length was -1,
                    // which is how a null list is sent.
                    onFetchedAllTriggeredAlerts(data.createTypedArrayList(TriggeredAlert.CREATOR));
                    return true;
                case TRANSACTION_onFetchedAllTriggeredAlertsForPlan /* 3 */:
                    data.enforceInterface(DESCRIPTOR);
                    onFetchedAllTriggeredAlertsForPlan(data.createTypedArrayList(TriggeredAlert.CREATOR));
                    return true;
                case TRANSACTION_onFetchedRawUsage /* 4 */:
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence marker: 0 means Proxy sent null, and any other
                    // value means a UsageResponse follows. For example, onFetchedRawUsage(null) on
                    // the sender writes the token and then 0, so this branch yields null.
                    if (data.readInt() != 0) {
                        _usage = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _usage = null;
                    }
                    onFetchedRawUsage(_usage);
                    return true;
                case TRANSACTION_onFetchedUsage /* 5 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _usage = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _usage = null;
                    }
                    onFetchedUsage(_usage);
                    return true;
                case TRANSACTION_onFetchedUsageInRegion /* 6 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _usage = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _usage = null;
                    }
                    onFetchedUsageInRegion(_usage);
                    return true;
                case TRANSACTION_onFetchedTotalUsage /* 7 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _usage = UsageResponse.CREATOR.createFromParcel(data);
                    } else {
                        _usage = null;
                    }
                    onFetchedTotalUsage(_usage);
                    return true;
                case TRANSACTION_onFetchedEarliestUsageDate /* 8 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _timestamp = TimestampResponse.CREATOR.createFromParcel(data);
                    } else {
                        _timestamp = null;
                    }
                    onFetchedEarliestUsageDate(_timestamp);
                    return true;
                case TRANSACTION_onFetchedDatabaseExtract /* 9 */:
                    data.enforceInterface(DESCRIPTOR);
                    // readString matches writeString in Proxy and returns null if a null string
                    // was written.
                    onFetchedDatabaseExtract(data.readString());
                    return true;
                case TRANSACTION_onFetchedDebugPackage /* 10 */:
                    data.enforceInterface(DESCRIPTOR);
                    onFetchedDebugPackage(data.readString());
                    return true;
                case TRANSACTION_onExportedDatabase /* 11 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _importExport = ImportExportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _importExport = null;
                    }
                    onExportedDatabase(_importExport);
                    return true;
                case TRANSACTION_onImportedDatabase /* 12 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _importExport = ImportExportResponse.CREATOR.createFromParcel(data);
                    } else {
                        _importExport = null;
                    }
                    onImportedDatabase(_importExport);
                    return true;
                case TRANSACTION_onSharedPlanResponse /* 13 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _sharedPlan = SharedPlanResponse.CREATOR.createFromParcel(data);
                    } else {
                        _sharedPlan = null;
                    }
                    onSharedPlanResponse(_sharedPlan);
                    return true;
                case TRANSACTION_onPlanMatcherResponse /* 14 */:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _planMatcher = PlanMatcherResponse.CREATOR.createFromParcel(data);
                    } else {
                        _planMatcher = null;
                    }
                    onPlanMatcherResponse(_planMatcher);
                    return true;
                case TRANSACTION_onFetchedRecommendPlansInRange /* 15 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded the same way as the alert lists, but the elements are rebuilt
                    // through AvailablePlan.CREATOR.
                    onFetchedRecommendPlansInRange(data.createTypedArrayList(AvailablePlan.CREATOR));
                    return true;
                case TRANSACTION_onDebugGenerateDataComplete /* 16 */:
                    data.enforceInterface(DESCRIPTOR);
                    // AutomationTaskEnum uses the same 0 or non-zero presence marker as the other
                    // Parcelable arguments.
                    if (data.readInt() != 0) {
                        _task = AutomationTaskEnum.CREATOR.createFromParcel(data);
                    } else {
                        _task = null;
                    }
                    onDebugGenerateDataComplete(_task);
                    return true;
                case TRANSACTION_onCheckedNewVersionNotification /* 17 */:
                    data.enforceInterface(DESCRIPTOR);
                    // Same boolean encoding as code 1: Proxy writes 1 for true and 0 for false.
                    if (data.readInt() != 0) {
                        _arg0 = true;
                    } else {
                        _arg0 = false;
                    }
                    onCheckedNewVersionNotification(_arg0);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not recognize.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy lives in the sending process. Each method obtains a Parcel, writes the descriptor
         * token and the argument, fires a one-way transact and recycles the Parcel even when
         * transact throws.
         */
        private static final class Proxy implements ICallback {
            /**
             * Remote binder of the receiving Stub, set once in the constructor and used for every
             * call.
             */
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder so the caller can hand this callback on or watch for
                // the remote side dying.
                return this.binder;
            }

            @Override
            public void onCheckedDatabaseConnection(boolean preferenceExists)
            throws RemoteException {
                // The constant 1 is used as the value for true, and the next step lowers it to 0
                // for false. For example, onCheckedDatabaseConnection(false) writes 0, and Stub
                // reads 0 and passes false.
                int i = Stub.TRANSACTION_onCheckedDatabaseConnection;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!preferenceExists) {
                        i = 0;
                    }
                    _data.writeInt(i);
                    // The flags argument is 1, which equals IBinder.FLAG_ONEWAY. transact
                    // therefore returns without waiting for the receiver to run, the reply Parcel
                    // is null, and nothing the implementation throws comes back to this caller.
                    this.binder.transact(Stub.TRANSACTION_onCheckedDatabaseConnection, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even if writing or
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedAllTriggeredAlerts(List<TriggeredAlert> triggeredAlerts)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes -1 for a null list, otherwise the size followed by
                    // each element's writeToParcel output, which is the layout
                    // createTypedArrayList reads.
                    _data.writeTypedList(triggeredAlerts);
                    this.binder.transact(Stub.TRANSACTION_onFetchedAllTriggeredAlerts, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedAllTriggeredAlertsForPlan(List<TriggeredAlert> triggeredAlerts)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedList(triggeredAlerts);
                    this.binder.transact(Stub.TRANSACTION_onFetchedAllTriggeredAlertsForPlan, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedRawUsage(UsageResponse usage)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (usage != null) {
                        // The int written here is 1 and acts only as the non-null marker that Stub
                        // checks before calling createFromParcel.
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        // Flags 0 means a plain write with no return-value hint; the fields
                        // written must be exactly those that UsageResponse.CREATOR reads back.
                        usage.writeToParcel(_data, 0);
                    } else {
                        // A 0 marker with no object body following it tells Stub to pass null.
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onFetchedRawUsage, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedUsage(UsageResponse usage)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (usage != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        usage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onFetchedUsage, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedUsageInRegion(UsageResponse usage)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (usage != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        usage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onFetchedUsageInRegion, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedTotalUsage(UsageResponse usage)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (usage != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        usage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onFetchedTotalUsage, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedEarliestUsageDate(TimestampResponse timestamp)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (timestamp != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        timestamp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onFetchedEarliestUsageDate, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedDatabaseExtract(String pathToFile)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The path string is written as is, so a null path arrives as null.
                    _data.writeString(pathToFile);
                    this.binder.transact(Stub.TRANSACTION_onFetchedDatabaseExtract, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedDebugPackage(String pathToFile)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pathToFile);
                    this.binder.transact(Stub.TRANSACTION_onFetchedDebugPackage, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onExportedDatabase(ImportExportResponse response)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onExportedDatabase, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onImportedDatabase(ImportExportResponse response)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onImportedDatabase, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSharedPlanResponse(SharedPlanResponse response)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onSharedPlanResponse, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPlanMatcherResponse(PlanMatcherResponse response)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        response.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onPlanMatcherResponse, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFetchedRecommendPlansInRange(List<AvailablePlan> availablePlans)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same list layout as the alert callbacks, with AvailablePlan elements.
                    _data.writeTypedList(availablePlans);
                    this.binder.transact(Stub.TRANSACTION_onFetchedRecommendPlansInRange, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDebugGenerateDataComplete(AutomationTaskEnum results)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (results != null) {
                        // Presence marker 1, then the enum's own parcel form, read back through
                        // AutomationTaskEnum.CREATOR.
                        _data.writeInt(Stub.TRANSACTION_onCheckedDatabaseConnection);
                        results.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.binder.transact(Stub.TRANSACTION_onDebugGenerateDataComplete, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCheckedNewVersionNotification(boolean isNewVersionNotification)
            throws RemoteException {
                // Same boolean encoding as onCheckedDatabaseConnection: 1 for true, lowered to 0
                // when the argument is false.
                int i = Stub.TRANSACTION_onCheckedDatabaseConnection;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!isNewVersionNotification) {
                        i = 0;
                    }
                    _data.writeInt(i);
                    // Sent one-way like every other Proxy call, so the caller cannot tell whether
                    // the receiver acted on the flag.
                    this.binder.transact(Stub.TRANSACTION_onCheckedNewVersionNotification, _data, null, Stub.TRANSACTION_onCheckedDatabaseConnection);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
