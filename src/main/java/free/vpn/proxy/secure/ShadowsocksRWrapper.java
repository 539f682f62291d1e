/*
 * Controls the ShadowsocksR VPN service from the app. startVpn copies the allowed apps into the
 * config and then does one of two things: it starts the tunnel over the binder, or it parks the
 * config in pendingConfig while the service binds. When the binding comes up, the listener is
 * registered first and then any parked config is started. stopVpn drops a parked config and stops
 * a running tunnel. All of this state is plain fields with no locking, so calls are expected from
 * one thread.
 */
package free.vpn.proxy.secure;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanlevio.basevpn.IConnectionStateListener;
import com.lanlevio.basevpn.IVPNService;
import com.lanlevio.basevpn.state.ConnectionState;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnConfig;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnService;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Drives the ShadowsocksR service over its IVPNService binder and passes every state change to
 * the callback as "CONNECTING", "CONNECTED" or "DISCONNECTED" (on the binder's thread). The service
 * is bound on the first start; a start made before the binding is up runs once it is.
 */
public class ShadowsocksRWrapper {

    private final Context context;
    private final Function1<String, Unit> callback;
    private IVPNService service;
    private boolean bound;
    /**
     * Only the newest waiting config is kept: a second start before the binding is up replaces the
     * first. stopVpn clears it, so a late binding does not start a tunnel that was already
     * stopped.
     */
    private ShadowsocksRVpnConfig pendingConfig;

    private final IConnectionStateListener.Stub listener = new IConnectionStateListener.Stub() {
        @Override
        public void stateChanged(ConnectionState state) {
            // Null states are skipped, so the callback never receives null.
            if (state != null) callback.invoke(state.getState().name());
        }

        @Override
        public void trafficUpdate(long uploadSpeed, long downloadSpeed, long uploadTotal, long downloadTotal) {
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IVPNService.Stub.asInterface(binder);
            if (service == null) return;
            try {
                // Registering before the start lets the first state change of the parked config
                // reach the callback.
                service.registerCallback(listener);
                if (pendingConfig != null) {
                    service.startVPN(pendingConfig);
                    // This is cleared only after startVPN returns. If startVPN throws, the config
                    // stays parked.
                    pendingConfig = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service died; Android binds it again when it restarts.
            service = null;
            // The dead service's listener can no longer report, so the disconnect is reported from
            // here.
            callback.invoke(ConnectionState.State.DISCONNECTED.name());
        }
    };

    public ShadowsocksRWrapper(Context context, Function1<String, Unit> callback) {
        this.context = context;
        this.callback = callback;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // notificationFactory is static on the service class, so the newest wrapper's
        // NotificationManager serves every service notification.
        ShadowsocksRVpnService.notificationFactory = s -> new ShadowsocksNotification(s, notificationManager);
    }

    public void startVpn(ShadowsocksRVpnConfig config, Set<String> allowedApps) {
        // The caller's config is changed in place: passing the same object again replaces its
        // earlier app list.
        config.allowedApps.clear();
        config.allowedApps.addAll(allowedApps);
        if (service == null) {
            pendingConfig = config;
            // The bound flag keeps bindService from being called twice. If bindService returns
            // false, bound stays false and the next start tries again.
            if (!bound) {
                bound = context.bindService(new Intent(context, ShadowsocksRVpnService.class), connection,
                        Context.BIND_AUTO_CREATE);
            }
            return;
        }
        try {
            service.startVPN(config);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopVpn() {
        pendingConfig = null;
        // Before the binding is up, stopping only cancels the parked start.
        if (service == null) return;
        try {
            service.stopVPN();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
