/*
 * Defines a Binder callback through which one side of a connection reports connection state
 * changes and traffic figures to the other. A holder of an IBinder calls Stub.asInterface to get
 * either the local object or a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and sends it one-way. Stub.onTransact on the receiving side checks the
 * token, reads the arguments in the same order and calls the implementation. A default
 * implementation, stored once in a static field, takes any call the remote does not handle.
 */
package com.lanlevio.basevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanlevio.basevpn.state.ConnectionState;

public interface IConnectionStateListener extends IInterface {

    /**
     * state may be null; on the wire a leading int of 1 or 0 marks whether a ConnectionState body
     * follows.
     */
    void stateChanged(ConnectionState state) throws RemoteException;

    /**
     * Both sides write and read the four longs in this fixed order: the two speeds, then the two
     * totals.
     */
    void trafficUpdate(long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) throws RemoteException;

    /**
     * Binder endpoint for the listener side. Code 1 is stateChanged and 2 is trafficUpdate, and
     * the Proxy below sends the same TRANSACTION_ codes.
     */
    abstract class Stub extends Binder implements IConnectionStateListener {
        static final int TRANSACTION_stateChanged = 1;
        static final int TRANSACTION_trafficUpdate = 2;
        private static final String DESCRIPTOR = "com.lanlevio.basevpn.IConnectionStateListener";

        /**
         * Registering the descriptor lets queryLocalInterface return this object when the caller
         * is in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself for an in-process caller, which skips
         * parceling entirely, and a new Proxy for any other binder.
         */
        public static IConnectionStateListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof IConnectionStateListener) {
                    return (IConnectionStateListener) iInterface;
                } else {
                    return new IConnectionStateListener.Stub.Proxy(iBinder);
                }
            }
        }

        /**
         * Once a default is stored, any further call throws, even with null; before that, passing
         * null returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(IConnectionStateListener listener) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (listener != null) {
                Stub.Proxy.sDefaultImpl = listener;
                return true;
            } else {
                return false;
            }
        }

        public static IConnectionStateListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_stateChanged) {
                if (code != TRANSACTION_trafficUpdate) {
                    // The reply carries the descriptor so a caller can check which interface it
                    // reached.
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                } else {
                    // Rejects the parcel unless it starts with this descriptor's token; the four
                    // longs are then read in the order the Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    this.trafficUpdate(data.readLong(), data.readLong(), data.readLong(), data.readLong());
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                ConnectionState connectionState;
                // A flag of 0 means the sender passed null, so no ConnectionState body follows it
                // in the parcel.
                if (data.readInt() != 0) {
                    connectionState = ConnectionState.CREATOR.createFromParcel(data);
                } else {
                    connectionState = null;
                }

                // No reply is written here because the Proxy sends this call one-way with a null
                // reply parcel.
                this.stateChanged(connectionState);
                return true;
            }
        }

        private static class Proxy implements IConnectionStateListener {
            /**
             * Shared by every proxy of this interface; it is written only through
             * Stub.setDefaultImpl.
             */
            public static IConnectionStateListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than the proxy, so passing this listener onward
             * hands over the remote object itself.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void stateChanged(ConnectionState state) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag written here must match what onTransact reads before it
                    // calls createFromParcel.
                    if (state != null) {
                        data.writeInt(1);
                        state.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // FLAG_ONEWAY makes the call one-way, so no reply parcel is used and the caller
                    // does not wait. If the remote does not handle the code, the call goes to the
                    // default implementation when one is set.
                    boolean status = this.mRemote.transact(TRANSACTION_stateChanged, data, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stateChanged(state);
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact or
                    // the default implementation throws.
                    data.recycle();
                }

            }

            public void trafficUpdate(long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(uploadSpeed);
                    data.writeLong(downloadSpeed);
                    data.writeLong(uploadTotal);
                    data.writeLong(downloadTotal);
                    // Same one-way send as stateChanged; a false result falls back to the default
                    // implementation when one is set.
                    boolean status = this.mRemote.transact(TRANSACTION_trafficUpdate, data, null, IBinder.FLAG_ONEWAY);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().trafficUpdate(uploadSpeed, downloadSpeed, uploadTotal, downloadTotal);
                    }
                } finally {
                    data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation of both callbacks; asBinder returns null, so it has no binder to pass
     * to another process.
     */
    class Default implements IConnectionStateListener {
        public void stateChanged(ConnectionState state) throws RemoteException {
        }

        public void trafficUpdate(long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
