/*
 * Puts a forwarding binder between the app and the ShadowsocksR engine, so the app reaches it as
 * it would a service in another process. Every call is marshalled into a Parcel and its
 * transaction code recorded. One test wraps the real service's binder and follows connect and stop
 * through App.startShadowsocksR and App.stopVPN. The other wraps a Recorder and checks that the
 * config, null arguments, states and the engine's callbacks to the app survive the trip.
 * bindShadowsocksR must run before the app binds, since it sets what bindService returns.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanlevio.basevpn.IConnectionStateListener;
import com.lanlevio.basevpn.IVPNService;
import com.lanlevio.basevpn.configuration.VpnConfiguration;
import com.lanlevio.basevpn.state.ConnectionState;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnConfig;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnService;

import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.model.ServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ShadowsocksRWrapper drives the engine over the basevpn AIDL as if it ran in another process. */
public class EngineBinderTest extends AppTest {

    /** A binder of another process: no local interface, so asInterface makes a Proxy and every call crosses a Parcel. */
    static final class Remote extends Binder {
        /**
         * The binder every transaction is forwarded to unchanged.
         */
        final IBinder target;
        /**
         * Transaction codes in call order.
         */
        final List<Integer> codes = new ArrayList<>();

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Recording happens before forwarding, so calls that fail in the target are counted
            // too.
            codes.add(code);
            return target.transact(code, data, reply, flags);
        }
    }

    /** An engine that keeps what it is sent and answers the state it is given. */
    static final class Recorder extends IVPNService.Stub {
        final List<VpnConfiguration> started = new ArrayList<>();
        /**
         * Returned as is by getState, null included; the test sets it before each query.
         */
        ConnectionState state;
        /**
         * The last callback registered; the second test uses it to talk back to the app.
         */
        IConnectionStateListener listener;

        @Override
        public void startVPN(VpnConfiguration config) {
            started.add(config);
        }

        @Override
        public void stopVPN() {
        }

        @Override
        public ConnectionState getState() {
            return state;
        }

        @Override
        public void registerCallback(IConnectionStateListener callback) {
            listener = callback;
        }

        @Override
        public void unregisterCallback(IConnectionStateListener callback) {
        }
    }

    Remote bindShadowsocksR(IBinder engine) {
        Remote remote = new Remote(engine);
        // Any bind to ShadowsocksRVpnService gets remote, so the app reaches the engine only
        // through it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ShadowsocksRVpnService.class),
                new ComponentName(app, ShadowsocksRVpnService.class), remote);
        return remote;
    }

    /** The backend's ShadowsocksR server as ActivityView.startShadowSocks passes it. */
    static ShadowsocksRVpnConfig ssConfig() throws Exception {
        ServerConfig c = EngineRulesTest.backendConfig("12");
        // Host and server fields come from backend server 12. The local port, the empty protocol
        // and obfs parameters and the DNS pair are fixed values.
        return new ShadowsocksRVpnConfig("ShadowsockR configuration", c.getHost(), 1080, c.getSs_port(), c.getSs_password(),
                c.getSs_protocol(), "", c.getSs_obfs(), "", c.getSs_encryption_method(), "8.8.8.8", "53");
    }

    static List<Object> fields(VpnConfiguration c) {
        // The same order for sent and received configs, so one list comparison checks every field.
        return Arrays.asList(c.name, c.host, c.localPort, c.remotePort, c.password, c.protocol, c.protocolParam,
                c.obfs, c.obfsParam, c.method, c.dns, c.dnsPort, c.allowedApps);
    }

    @Test
    public void shadowsocksRConnectsAndStopsThroughTheEngineBinder() throws Exception {
        Intent intent = new Intent(app, ShadowsocksRVpnService.class);
        ShadowsocksRVpnService service = Robolectric.buildService(ShadowsocksRVpnService.class, intent).create().get();
        // The service's real binder is wrapped, and engine reads state over the same Parcel path.
        Remote remote = bindShadowsocksR(service.onBind(intent));
        IVPNService engine = IVPNService.Stub.asInterface(remote);

        App.startShadowsocksR(ssConfig(), Set.of("org.example.browser"));
        runUntil(VpnStatus::isVPNConnected);
        assertEquals(ConnectionState.State.CONNECTED, engine.getState().getState());
        // The app's first two calls must carry codes 4 and then 1, and stopping must send code 2.
        assertEquals(List.of(4, 1), remote.codes.subList(0, 2));

        App.stopVPN();
        runUntil(() -> !VpnStatus.isVPNConnected());
        assertEquals(ConnectionState.State.DISCONNECTED, engine.getState().getState());
        assertTrue(remote.codes.contains(2));
    }

    @Test
    public void aidlParcelsCarryConfigAndStateBothWays() throws Exception {
        Recorder engine = new Recorder();
        Remote remote = bindShadowsocksR(engine);
        ShadowsocksRVpnConfig sent = ssConfig();
        App.startShadowsocksR(sent, Set.of("org.example.browser", "org.example.mail"));
        runUntil(() -> !engine.started.isEmpty());
        VpnConfiguration got = engine.started.get(0);
        // Every field must survive marshalling. Allowed apps are compared as a set below, since
        // Set.of gives no fixed order.
        assertEquals(fields(sent), fields(got));
        assertEquals(Set.of("org.example.browser", "org.example.mail"), new HashSet<>(got.allowedApps));

        IVPNService proxy = IVPNService.Stub.asInterface(remote);
        // A null config crosses the Parcel and reaches the engine as null.
        proxy.startVPN(null);
        assertNull(engine.started.get(1));
        engine.state = new ConnectionState(ConnectionState.State.CONNECTING);
        assertEquals(ConnectionState.State.CONNECTING, proxy.getState().getState());
        // A null state likewise comes back as null.
        engine.state = null;
        assertNull(proxy.getState());

        // The engine's side: its states reach the app's listener through a Parcel too.
        IConnectionStateListener toApp = IConnectionStateListener.Stub.asInterface(new Remote(engine.listener.asBinder()));
        // A null state is sent first; the following CONNECTED must still bring the tunnel up in
        // VpnStatus.
        toApp.stateChanged(null);
        toApp.stateChanged(new ConnectionState(ConnectionState.State.CONNECTED));
        runUntil(VpnStatus::isVPNConnected);
        toApp.stateChanged(new ConnectionState(ConnectionState.State.DISCONNECTED));
        runUntil(() -> !VpnStatus.isVPNConnected());
    }
}
