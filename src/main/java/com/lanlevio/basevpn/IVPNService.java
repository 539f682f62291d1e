/*
 * Defines the Binder interface a client uses to start and stop a VPN connection, read its current
 * state, and register or unregister IConnectionStateListener callbacks. Stub.asInterface turns an
 * IBinder into the local object or a Proxy; each Proxy method writes the interface token and its
 * arguments to a Parcel and calls transact with a code that Stub.onTransact dispatches on.
 * startVPN, registerCallback and unregisterCallback are sent one-way, while stopVPN and getState
 * block for a reply that carries any exception and, for getState, the state. A single static
 * default implementation takes calls the remote does not handle.
 */
package com.lanlevio.basevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lanlevio.basevpn.configuration.VpnConfiguration;
import com.lanlevio.basevpn.state.ConnectionState;

public interface IVPNService extends IInterface {

    /**
     * May return null; the reply carries a 1 or 0 flag ahead of the parcelled state to signal
     * this.
     */
    ConnectionState getState() throws RemoteException;

    /**
     * The callback travels as its binder, so the service receives an object it can call back
     * across processes.
     */
    void registerCallback(IConnectionStateListener callback) throws RemoteException;

    /**
     * Sent one-way, so the call returns before the service acts; a null config is allowed and
     * arrives as null.
     */
    void startVPN(VpnConfiguration config) throws RemoteException;

    void stopVPN() throws RemoteException;

    void unregisterCallback(IConnectionStateListener callback) throws RemoteException;

    /**
     * Service-side endpoint. Codes 1 to 5 map to startVPN, stopVPN, getState, registerCallback and
     * unregisterCallback; the Proxy sends the same TRANSACTION_ codes.
     */
    abstract class Stub extends Binder implements IVPNService {

        static final int TRANSACTION_startVPN = 1;
        static final int TRANSACTION_stopVPN = 2;
        static final int TRANSACTION_getState = 3;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_unregisterCallback = 5;
        /**
         * Both sides must use the same string, since enforceInterface compares the incoming token
         * against it.
         */
        private static final String DESCRIPTOR = "com.lanlevio.basevpn.IVPNService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself for an in-process caller, and a new
         * Proxy for any other binder.
         */
        public static IVPNService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof IVPNService) {
                    return (IVPNService) iInterface;
                } else {
                    return new IVPNService.Stub.Proxy(iBinder);
                }
            }
        }

        /**
         * Once a default is stored, any further call throws, even with null; before that, passing
         * null returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IVPNService impl) {
            if (IVPNService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                IVPNService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IVPNService getDefaultImpl() {
            return IVPNService.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The code is checked against 1 through 5 in turn, then INTERFACE_TRANSACTION, which
         * answers with the descriptor; any other code goes to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_startVPN) {
                if (code != TRANSACTION_stopVPN) {
                    if (code != TRANSACTION_getState) {
                        if (code != TRANSACTION_registerCallback) {
                            if (code != TRANSACTION_unregisterCallback) {
                                if (code != IBinder.INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                } else {
                                    reply.writeString(DESCRIPTOR);
                                    return true;
                                }
                            } else {
                                data.enforceInterface(DESCRIPTOR);
                                // asInterface builds a fresh listener Proxy for each remote
                                // binder, so the object seen here differs from the one seen at
                                // registration and only asBinder() gives the same remote object.
                                this.unregisterCallback(IConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                                return true;
                            }
                        } else {
                            data.enforceInterface(DESCRIPTOR);
                            this.registerCallback(IConnectionStateListener.Stub.asInterface(data.readStrongBinder()));
                            return true;
                        }
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        ConnectionState state = this.getState();
                        // The no-exception marker must be written before the result so the Proxy's
                        // readException consumes it first.
                        reply.writeNoException();
                        if (state != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is
                            // being written as a return value.
                            state.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopVPN();
                    // stopVPN returns nothing, so the reply holds only the no-exception marker
                    // that the Proxy reads.
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                VpnConfiguration settings;
                if (data.readInt() != 0) {
                    settings = VpnConfiguration.CREATOR.createFromParcel(data);
                } else {
                    settings = null;
                }

                // No reply is written because the Proxy sends startVPN one-way with a null reply
                // parcel.
                this.startVPN(settings);
                return true;
            }
        }

        private static class Proxy implements IVPNService {
            /**
             * Shared by every proxy of this interface; it is written only through
             * Stub.setDefaultImpl.
             */
            public static IVPNService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void startVPN(VpnConfiguration config) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // One-way: transact does not wait, so an exception thrown by the service's
                    // startVPN never reaches this caller.
                    boolean status = this.mRemote.transact(TRANSACTION_startVPN, data, null, IBinder.FLAG_ONEWAY);
                    if (!status && IVPNService.Stub.getDefaultImpl() != null) {
                        IVPNService.Stub.getDefaultImpl().startVPN(config);
                        return;
                    }
                } finally {
                    data.recycle();
                }

            }

            public void stopVPN() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that fills _reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_stopVPN, _data, _reply, 0);
                    // If the remote handled the code, or no default is set, readException rethrows
                    // any exception the service wrote; only an unhandled code with a default set
                    // falls through to the default.
                    if (_status || IVPNService.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IVPNService.Stub.getDefaultImpl().stopVPN();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public ConnectionState getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_getState, _data, _reply, 0);
                    // An unhandled code with a default set returns the default's state without
                    // reading the reply.
                    if (!_status && IVPNService.Stub.getDefaultImpl() != null) {
                        return IVPNService.Stub.getDefaultImpl().getState();
                    }

                    // Reads the status marker first, then the 1 or 0 presence flag, in the order
                    // onTransact wrote them.
                    _reply.readException();
                    ConnectionState state;
                    if (_reply.readInt() != 0) {
                        state = ConnectionState.CREATOR.createFromParcel(_reply);
                    } else {
                        state = null;
                    }

                    return state;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallback(IConnectionStateListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which asInterface on the
                    // receiving side turns back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && IVPNService.Stub.getDefaultImpl() != null) {
                        IVPNService.Stub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }

            public void unregisterCallback(IConnectionStateListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder that registerCallback wrote, so the service can match
                    // the two by binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && IVPNService.Stub.getDefaultImpl() != null) {
                        IVPNService.Stub.getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation; getState returns null and asBinder returns null, so it has no binder
     * to pass to another process.
     */
    class Default implements IVPNService {
        public void startVPN(VpnConfiguration config) throws RemoteException {
        }

        public void stopVPN() throws RemoteException {
        }

        public ConnectionState getState() throws RemoteException {
            return null;
        }

        public void registerCallback(IConnectionStateListener callback) throws RemoteException {
        }

        public void unregisterCallback(IConnectionStateListener callback) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
