package com.velnovel.android.da.common.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Streams plan details between processes in chunks. read fills the buffer and returns
 * the number of bytes written into it, or -1 once the stream is exhausted.
 */
public abstract interface IPlanDetailsMarshaller extends IInterface {
    public abstract int read(byte[] buffer)

    throws RemoteException;

    public static abstract class Stub extends Binder implements IPlanDetailsMarshaller {
        static final int TRANSACTION_read = 1;
        private static final String DESCRIPTOR = "com.velnovel.android.da.common.sdk.IPlanDetailsMarshaller";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlanDetailsMarshaller asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IPlanDetailsMarshaller)) {
                return new Proxy(obj);
            }
            return (IPlanDetailsMarshaller) iin;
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
                case TRANSACTION_read /* 1 */: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = new byte[data.readInt()];
                    int _result = read(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements IPlanDetailsMarshaller {
            private IBinder binder;

            Proxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public int read(byte[] buffer)
            throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(buffer.length);
                    this.binder.transact(Stub.TRANSACTION_read, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(buffer);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
