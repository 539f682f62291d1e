// Stand-in for the ShadowsocksR engine (not served): its VPN service, driven through the bound
// IVPNService. A configuration with a server host reaches CONNECTED (no tunnel device is opened)
// and puts the service in the foreground through the notification handle the app provides, which
// it re-posts at each later change of state; stopping reports DISCONNECTED and leaves the foreground.
package com.lanlevio.shadowsocksr;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.lanlevio.basevpn.IConnectionStateListener;
import com.lanlevio.basevpn.IVPNService;
import com.lanlevio.basevpn.configuration.VpnConfiguration;
import com.lanlevio.basevpn.state.ConnectionState;
import com.lanlevio.notification.VpnServiceNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ShadowsocksRVpnService extends VpnService {

    /** Set by the app before binding: makes the foreground notification handle for the service. */
    public static Function<Service, VpnServiceNotification> notificationFactory;

    private final List<IConnectionStateListener> listeners = new ArrayList<>();
    private ConnectionState.State state = ConnectionState.State.DISCONNECTED;
    private VpnServiceNotification notification;

    private final IVPNService.Stub binder = new IVPNService.Stub() {
        @Override
        public void startVPN(VpnConfiguration config) {
            startTunnel(config);
        }

        @Override
        public void stopVPN() {
            stopTunnel();
        }

        @Override
        public ConnectionState getState() {
            synchronized (ShadowsocksRVpnService.this) {
                return new ConnectionState(state);
            }
        }

        @Override
        public void registerCallback(IConnectionStateListener callback) {
            synchronized (ShadowsocksRVpnService.this) {
                if (callback != null) listeners.add(callback);
            }
        }

        @Override
        public void unregisterCallback(IConnectionStateListener callback) {
            synchronized (ShadowsocksRVpnService.this) {
                if (callback != null) listeners.removeIf(l -> l.asBinder() == callback.asBinder());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with VpnService's own action; the app binds without one.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : binder;
    }

    private synchronized void startTunnel(VpnConfiguration config) {
        if (config == null || config.host == null || config.host.isEmpty()) {
            setState(ConnectionState.State.DISCONNECTED);
            return;
        }
        setState(ConnectionState.State.CONNECTING);
        if (notification == null) {
            notification = notificationFactory.apply(this);
        }
        notification.start();
        setState(ConnectionState.State.CONNECTED);
    }

    private synchronized void stopTunnel() {
        if (state == ConnectionState.State.DISCONNECTED) {
            return;
        }
        setState(ConnectionState.State.DISCONNECTED);
        notification.stop();
    }

    private void setState(ConnectionState.State newState) {
        state = newState;
        for (IConnectionStateListener listener : new ArrayList<>(listeners)) {
            try {
                listener.stateChanged(new ConnectionState(newState));
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
        // Re-posted on the main thread, after the app's wrapper has taken in the state there.
        if (notification != null && newState != ConnectionState.State.DISCONNECTED) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (state != ConnectionState.State.DISCONNECTED) {
                    notification.updateNotification(notification.createNotification(""));
                }
            });
        }
    }

    @Override
    public void onRevoke() {
        stopTunnel();
    }

    @Override
    public void onDestroy() {
        stopTunnel();
        super.onDestroy();
    }
}
