/*
 * Checks, under Robolectric, the engine rules that start_vpn and App.stopVPN depend on:
 * ConfigParser turns the backend's ovpn text into a VpnProfile, each start_vpn leaves one profile
 * named after the device model, and stopVPN removes that profile or stops a running Xray service.
 * backendConfig reads each server's config from the /backend/configs.json resource, keyed by
 * server id. parse wraps the OpenVPN parser, and launchedProfileUuid pulls the profile UUID from
 * the next LaunchVPN start. The tests use the app field and the launch, hostStartsService and
 * runUntil helpers that AppTest provides.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.belvetec.ang.service.V2RayVpnService;
import com.belvetec.ang.util.MmkvManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.model.ServerConfig;
import free.vpn.proxy.secure.openvpn3.VpnProfile;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The engine rules that start_vpn and App.stopVPN rest on. */
public class EngineRulesTest extends AppTest {

    /** The config the backend serves for this server id. */
    static ServerConfig backendConfig(String id) throws Exception {
        try (InputStreamReader in = new InputStreamReader(EngineRulesTest.class.getResourceAsStream("/backend/configs.json"), StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            // The JSON is parsed twice: first as a tree so that the entry for the id can be
            // picked, then that entry is bound to ServerConfig. An id missing from the file gives
            // a null element, and Gson then returns null.
            return gson.fromJson(gson.fromJson(in, JsonObject.class).get(id), ServerConfig.class);
        }
    }

    /**
     * parseConfig reads the whole text, and convertProfile then builds the profile from it; an
     * empty text still yields a profile, one with no server name.
     */
    static VpnProfile parse(String text) throws Exception {
        ConfigParser parser = new ConfigParser();
        parser.parseConfig(new StringReader(text));
        return parser.convertProfile();
    }

    /**
     * Intents with no component, or for another activity, are skipped; the loop relies on a
     * LaunchVPN intent being queued, since getNextStartedActivity returns null once the queue is
     * empty.
     */
    String launchedProfileUuid() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(LaunchVPN.class.getName()));
        return intent.getStringExtra(LaunchVPN.EXTRA_KEY);
    }

    @Test
    public void configParserReadsTheBackendOvpnText() throws Exception {
        // Server 11 serves UDP on port 1194; the remote and proto lines become profile fields, so
        // the custom options keep the remaining directives but never a "remote" line.
        String ovpn = backendConfig("11").getConfig();
        VpnProfile udp = parse(ovpn);
        assertEquals("127.0.0.11", udp.mServerName);
        assertEquals("1194", udp.mServerPort);
        assertTrue(udp.mUseUdp);
        assertTrue(udp.mCustomConfigOptions.contains("auth-user-pass\ncipher AES-256-GCM\nauth SHA256\n"));
        assertFalse(udp.mCustomConfigOptions.contains("remote"));

        // Changing proto to tcp-client and every " 1194" to " 443" shows that the port is taken
        // from the remote line and that TCP clears mUseUdp.
        VpnProfile tcp = parse(ovpn.replace("proto udp", "proto tcp-client").replace(" 1194", " 443"));
        assertEquals("443", tcp.mServerPort);
        assertFalse(tcp.mUseUdp);

        // ShadowsocksR and Xray servers come without config text.
        assertNull(parse("").mServerName);
    }

    @Test
    public void startVpnKeepsOnlyTheNewProfileAndStopVpnRemovesIt() throws Exception {
        ActivityView activity = launch();
        ServerConfig config = backendConfig("11");
        activity.start_vpn(config, List.of("org.example.mail"), null);
        String first = launchedProfileUuid();
        // The mail app is in both the allowed list and the third argument, and the kept profile
        // allows only the browser, so the third list is subtracted from the second.
        activity.start_vpn(config, List.of("org.example.browser", "org.example.mail"), List.of("org.example.mail"));
        String second = launchedProfileUuid();

        // The first UUID no longer resolves, so a new start replaces the earlier profile instead
        // of adding one beside it.
        assertNull(ProfileManager.get(app, first));
        VpnProfile kept = ProfileManager.getInstance(app).getProfileByName(Build.MODEL);
        assertEquals(second, kept.getUUID().toString());
        assertEquals(Set.of("org.example.browser"), kept.mAllowedAppsVpn);
        assertFalse(kept.mAllowedAppsVpnAreDisallowed);
        assertEquals("127.0.0.11", kept.mServerName);
        // The username comes from server 11's config, just like the address.
        assertEquals("free", kept.mUsername);

        App.stopVPN();
        assertNull(ProfileManager.getInstance(app).getProfileByName(Build.MODEL));
    }

    @Test
    public void stopVpnStopsTheRunningXrayEngine() throws Exception {
        // events records the status callbacks in order; the listener is set on the companion
        // before startListenBroadcast, so the connect and disconnect broadcasts reach this list.
        List<String> events = new ArrayList<>();
        XRayWrapper.Companion.setConnectionStatus(new XrayConnectionStatus() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }
        });
        new XRayWrapper().startListenBroadcast(app);
        // Server 13 carries an Xray config, and hostStartsService lets the test host run the
        // V2RayVpnService that this call asks for.
        App.startXray(backendConfig("13").getXray(), Set.of("org.example.browser"));
        V2RayVpnService service = hostStartsService(V2RayVpnService.class);
        runUntil(() -> events.contains("connected"));

        // stopVPN must make the service stop itself, clear App.isConnected and drop the selected
        // server in MMKV storage.
        App.stopVPN();
        runUntil(() -> events.contains("disconnected"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(App.isConnected);
        assertNull(MmkvManager.INSTANCE.getSelectServer());
    }
}
