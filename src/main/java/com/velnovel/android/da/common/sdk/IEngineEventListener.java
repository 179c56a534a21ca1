/*
 * Defines a Binder callback contract through which an engine pushes asynchronous events to a
 * listener, in the same process or another one. Stub is the receiving side: a subclass implements
 * the callbacks, and onTransact unpacks each incoming Parcel by transaction code and calls the
 * matching method. asInterface turns an IBinder into a listener, returning the local object when
 * the binder lives in this process and otherwise wrapping it in Proxy. Proxy writes the interface
 * token and then the arguments into a Parcel and sends it with FLAG_ONEWAY, so no reply is read
 * and the sender does not wait for the callback to run. Proxy writes and Stub reads must keep the
 * same argument order and the same transaction numbers, or calls land on the wrong method or read
 * garbage.
 */
package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velnovel.android.da.common.sdk.entities.AppOperationStates;
import com.velnovel.android.da.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.da.common.sdk.entities.ServerResponseCodeEnum;

/**
 * Interface used to define the callback interface used by ICommonEngine for asynchronous events, 
 * such as DatabaseAvailable, EngineStateChanged, etc
 * 
 */
public interface IEngineEventListener extends IInterface {

    /**
     * Called when the Engine changed State
     * @param bEnabled - true if the engine State is Started, false if Stopped
     */
    public void onEngineStateChanged(boolean bEnabled) throws RemoteException;

    /**
     * Called when the database has been initialized
     */
    public void onDatabaseAvailable() throws RemoteException;

    /**
     * Called when the database is migrating
     */
    public void onDatabaseMigrationProgress(int migrationPercentage) throws RemoteException;

    /**
     * Called when any alerts have been triggered
     */
    public void onAlertsTriggered() throws RemoteException;

    /**
     * Called when any usage has been updated
     */
    public void onUsageUpdated() throws RemoteException;

    /**
     * Called when the configuration has changed
     */
    public void onConfigurationChanged() throws RemoteException;

    /**
     * Called when the shared plan usage has been updated
     */
    public void onSharedPlanUsageUpdated(ServerResponseCodeEnum updateResponse) throws RemoteException;

    /**
     * Called when the shared plan group details have been updated
     */
    public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum updateResponse) throws RemoteException;

    /**
     * Callback sent out to listeners when location settings have changed
     * 
     * @param areEnabled The current state of the location settings
     * @see IEngineEventListener#onLocationSettingsChanged(boolean)
     */
    public void onLocationSettingsChanged(boolean areEnabled) throws RemoteException;

    /**
     * Callback sent out to listeners when AppOps settings have changed.
     * 
     * @param changes The changed AppOps states
     * @see IEngineEventListener#onAppOpsModeChanged(AppOperationStates)
     */
    public void onAppOpsModeChanged(AppOperationStates changes) throws RemoteException;

    /**
     * Callback sent out to listeners when automation tasks need launched.
     * 
     * @param change The automation change identifier.
     * @see IEngineEventListener#onAutomationHelper(AutomationTaskEnum)
     */
    public void onAutomationHelper(AutomationTaskEnum change) throws RemoteException;

    /**
     * Called when the persistent store has been initialized
     */
    public void onPersistentStoreReady() throws RemoteException;

    /**
     * Called when usage access permission has been granted to the given package
     */
    public void onUsageAccessPermissionGranted(String packageName) throws RemoteException;

    //--------------------------------------------------------------
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IEngineEventListener
    {
        /**
         * Interface token shared by both sides: Proxy writes it at the head of every parcel, and
         * enforceInterface in onTransact checks it, throwing if the strings differ;
         * queryLocalInterface in asInterface also looks the local object up under this key.
         */
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.IEngineEventListener";
        
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface on the
            // same binder hand it straight back, so in-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IEngineEventListener 
         * interface, generating a proxy if needed.
         */
        public static com.velnovel.android.da.common.sdk.IEngineEventListener asInterface(IBinder obj)
        {
            // A null binder yields a null listener instead of a Proxy wrapping nothing, so callers
            // must null-check the result.
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder was created in
            // this process; for a binder from another process it returns null and control falls
            // through to the Proxy.
            IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.velnovel.android.da.common.sdk.IEngineEventListener))) {
                return ((com.velnovel.android.da.common.sdk.IEngineEventListener)iin);
            }
            // Remote case: a new Proxy is built on every call, so two calls with the same binder
            // give distinct wrappers around one remote object.
            return new Proxy(obj);
        }
        
        public IBinder asBinder()
        {
            // Stub is itself the Binder, so it returns itself, whereas Proxy returns the remote
            // binder it wraps.
            return this;
        }
        
        @Override 
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Each case reads its arguments in exactly the order Proxy wrote them; nothing is
            // written to reply because every method is sent one-way.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // INTERFACE_TRANSACTION is the system's descriptor query; it is answered with
                    // the token and skips enforceInterface because the caller sends no token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEngineStateChanged:
                {
                    // The token sits first in the parcel, so it must be checked before any
                    // argument is read; a caller using another descriptor is rejected here.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints: Proxy writes 1 for true and 0 for false, and any
                    // nonzero value is read as true.
                    _arg0=(0!=data.readInt());
                    this.onEngineStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onDatabaseAvailable:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDatabaseAvailable();
                    return true;
                }
                case TRANSACTION_onDatabaseMigrationProgress:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The percentage is passed through as read, with no range check in this layer.
                    _arg0=data.readInt();
                    this.onDatabaseMigrationProgress(_arg0);
                    return true;
                }
                case TRANSACTION_onAlertsTriggered:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAlertsTriggered();
                    return true;
                }
                case TRANSACTION_onUsageUpdated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onUsageUpdated();
                    return true;
                }
                case TRANSACTION_onConfigurationChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onConfigurationChanged();
                    return true;
                }
                case TRANSACTION_onSharedPlanUsageUpdated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ServerResponseCodeEnum _arg0;
                    // Parcelable arguments use a presence flag: 1 followed by the object's fields,
                    // or 0 alone for null. For example, when Proxy is called with null it writes
                    // only 0, so createFromParcel is skipped and the callback receives null.
                    if ((0!=data.readInt())) {
                        _arg0=ServerResponseCodeEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.onSharedPlanUsageUpdated(_arg0);
                    return true;
                }
                case TRANSACTION_onSharedPlanGroupDetailsUpdated:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ServerResponseCodeEnum _arg0;
                    if ((0!=data.readInt())) {
                        // Same flag-then-object layout as the shared plan usage case, so a null
                        // response on the sending side arrives as null.
                        _arg0=ServerResponseCodeEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.onSharedPlanGroupDetailsUpdated(_arg0);
                    return true;
                }
                case TRANSACTION_onLocationSettingsChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0=(0!=data.readInt());
                    this.onLocationSettingsChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onAppOpsModeChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    AppOperationStates _arg0;
                    // A flag of 1 means AppOperationStates fields follow and are rebuilt by its
                    // CREATOR; 0 means the listener gets null.
                    if ((0!=data.readInt())) {
                        _arg0=AppOperationStates.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.onAppOpsModeChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onAutomationHelper:
                {
                    data.enforceInterface(DESCRIPTOR);
                    AutomationTaskEnum _arg0;
                    // Same null-flag layout for the automation task value.
                    if ((0!=data.readInt())) {
                        _arg0=AutomationTaskEnum.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0=null;
                    }
                    this.onAutomationHelper(_arg0);
                    return true;
                }
                case TRANSACTION_onPersistentStoreReady:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPersistentStoreReady();
                    return true;
                }
                case TRANSACTION_onUsageAccessPermissionGranted:
                {
                	data.enforceInterface(DESCRIPTOR);
                	// Strings carry no separate flag because writeString and readString encode
                	// null themselves.
                	this.onUsageAccessPermissionGranted(data.readString());
                	return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION, for example
         * onUsageAccessPermissionGranted is FIRST_CALL_TRANSACTION + 12; both Proxy and Stub use
         * these constants, so renumbering one without rebuilding the other side routes calls to
         * the wrong method, while adding new codes after the last keeps existing ones valid.
         */
        static final int TRANSACTION_onEngineStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDatabaseAvailable = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDatabaseMigrationProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onAlertsTriggered = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onUsageUpdated = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onConfigurationChanged = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onSharedPlanUsageUpdated = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onSharedPlanGroupDetailsUpdated = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onLocationSettingsChanged = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onAppOpsModeChanged = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onAutomationHelper = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onPersistentStoreReady = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_onUsageAccessPermissionGranted = (IBinder.FIRST_CALL_TRANSACTION + 12);
        
        /**
         * The class that is used to build the remote interface
         * from the proxy object.
         */
        private static final class Proxy implements IEngineEventListener 
        {
            /**
             * Binder of the listener, which may live in another process; every callback becomes a
             * transact on it.
             */
            private IBinder mRemote;
            
            Proxy(IBinder remote) 
            {
                mRemote = remote;
            }

            public IBinder asBinder() 
            {
                // Returns the wrapped remote binder rather than this, so callers that compare or
                // pass on the binder see the real remote object.
                return mRemote;
            }
            
            public void onEngineStateChanged(boolean bEnabled) throws android.os.RemoteException
            {
                // The parcel comes from Android's pool, and the finally block returns it even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match Stub's nonzero test.
                    _data.writeInt(((bEnabled)?(1):(0)));
                    // With a null reply and FLAG_ONEWAY, transact returns without waiting for the
                    // listener, and an exception thrown inside the listener's callback is not
                    // reported back here; a RemoteException here means the transaction itself
                    // could not be delivered.
                    mRemote.transact(TRANSACTION_onEngineStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the database has been initialized
             */
            public void onDatabaseAvailable() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments: the parcel holds only the interface token.
                    mRemote.transact(TRANSACTION_onDatabaseAvailable, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * Called when the database is migrating
             */
            public void onDatabaseMigrationProgress(int migrationPercentage) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();  
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as-is and read back with readInt on the Stub side.
                    _data.writeInt(migrationPercentage);
                    mRemote.transact(TRANSACTION_onDatabaseMigrationProgress, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when any alerts have been triggered
             */
            public void onAlertsTriggered() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onAlertsTriggered, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when any usage has been updated
             */
            public void onUsageUpdated() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onUsageUpdated, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the configuration has changed
             */
            public void onConfigurationChanged() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onConfigurationChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the shared plan usage has been updated
             */
            public void onSharedPlanUsageUpdated(ServerResponseCodeEnum updateResponse) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag must come before the object so Stub knows whether to call
                    // createFromParcel.
                    if ((updateResponse!=null)) {
                        _data.writeInt(1);
                        // Flags of 0 mean the object is written as an argument, not as a return
                        // value.
                        updateResponse.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onSharedPlanUsageUpdated, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the shared plan group details have been updated
             */
            public void onSharedPlanGroupDetailsUpdated(ServerResponseCodeEnum updateResponse) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag-then-object layout as onSharedPlanUsageUpdated; Stub reads it in
                    // the matching order.
                    if ((updateResponse!=null)) {
                        _data.writeInt(1);
                        updateResponse.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onSharedPlanGroupDetailsUpdated, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Callback sent out to listeners when location settings have changed
             * 
             * @param areEnabled The current state of the location settings
             * @see IEngineEventListener#onLocationSettingsChanged(boolean)
             */
            public void onLocationSettingsChanged(boolean areEnabled) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // True is sent as 1 and false as 0.
                    _data.writeInt(((areEnabled)?(1):(0)));
                    mRemote.transact(TRANSACTION_onLocationSettingsChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * Callback sent out to listeners when AppOps settings have changed.
             * 
             * @param changes The changed AppOps states
             * @see IEngineEventListener#onAppOpsModeChanged(AppOperationStates)
             */
            public void onAppOpsModeChanged(AppOperationStates changes) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null AppOperationStates is sent as the single int 0, which Stub turns back
                    // into null.
                    if ((changes!=null)) {
                        _data.writeInt(1);
                        changes.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onAppOpsModeChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Callback sent out to listeners when automation tasks need launched.
             * 
             * @param change The automation change identifier.
             * @see IEngineEventListener#onAutomationHelper(AutomationTaskEnum)
             */
            public void onAutomationHelper(AutomationTaskEnum change) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null task value is sent as the flag 0 alone.
                    if ((change!=null)) {
                        _data.writeInt(1);
                        change.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onAutomationHelper, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Called when the persistent store has been initialized
             */
            public void onPersistentStoreReady() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Token-only parcel, like the other argument-free callbacks.
                    mRemote.transact(TRANSACTION_onPersistentStoreReady, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            
            public void onUsageAccessPermissionGranted(String packageName) throws android.os.RemoteException
            {
            	android.os.Parcel _data = android.os.Parcel.obtain();
            	try {
            		_data.writeInterfaceToken(DESCRIPTOR);
            		
            		// writeString encodes null itself, so no presence flag precedes it; Stub reads
            		// it back with readString.
            		_data.writeString(packageName);
            		
            		// One-way like every other callback, so the sender continues before the
            		// listener handles the package name.
            		mRemote.transact(TRANSACTION_onUsageAccessPermissionGranted, _data, null, android.os.IBinder.FLAG_ONEWAY);
            	}
            	finally {
            		// Recycled in finally so the pooled parcel is returned even if transact
            		// throws.
            		_data.recycle();
            	}
            }
        }
    }
}
