/*
 * Drives the main screen as a user would for one server of each of three VPN engines. Each test
 * opens the drawer's server list, clicks the row with the given title and presses start/stop, then
 * checks the connected label and App.isConnected before pressing again and confirming the dialog.
 * connect returns as soon as the app has picked a server config, so each test also plays the
 * host's part for its engine. OpenVPN needs LaunchVPN and then OpenVPNService started, and Xray
 * needs V2RayVpnService started after connecting. ShadowsocksR instead has its service bound
 * before connecting.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvetec.ang.service.V2RayVpnService;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnService;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.main.ActivityView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Choose a free server of each protocol, connect, disconnect. */
public class ConnectTest extends AppTest {

    /** Chooses the server with this title in the drawer's server list, as a user would. */
    static void chooseServer(ActivityView activity, String title) throws InterruptedException {
        activity.findViewById(R.id.ll_open_server_list).performClick();
        // The list must be showing with more than one child, so there is at least one row from
        // index 1 on to compare; child 0 is never matched against the title.
        runUntil(() -> shown(activity, R.id.lv_servers) && ((ListView) activity.findViewById(R.id.lv_servers)).getChildCount() > 1);
        ListView list = activity.findViewById(R.id.lv_servers);
        for (int i = 1; i < list.getChildCount(); i++) {
            // Matching is by exact server-name text. Every matching row is clicked, and if no row
            // matches nothing is clicked, so the final wait below cannot be met.
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_server_name)).getText().toString().equals(title)) {
                int row = i;
                // row is an effectively final copy of i for the lambda. The click waits until the
                // row's ping text ends in ms, that is, until a measured ping is shown.
                runUntil(() -> ((TextView) list.getChildAt(row).findViewById(R.id.tv_server_ping_time)).getText().toString().endsWith("ms"));
                list.getChildAt(row).performClick();
            }
        }
        // The choice counts as made only once the name-and-logo block shows and textView131 holds
        // the chosen title.
        runUntil(() -> shown(activity, R.id.cl_name_server_and_logo) && text(activity, R.id.textView131).equals(title));
    }

    ActivityView connect(String title) throws InterruptedException {
        ActivityView activity = launch();
        chooseServer(activity, title);
        activity.findViewById(R.id.cl_start_stop_btn).performClick();
        // This waits for the app to pick a config, not for the tunnel; callers still have to drive
        // the engine's host side and then call assertConnected.
        runUntil(() -> App.lastServerConfig != null);
        return activity;
    }

    void assertConnected(ActivityView activity) throws InterruptedException {
        runUntil(() -> text(activity, R.id.textView24).equals(app.getString(R.string.lbl_connected)));
        assertTrue(App.isConnected);
    }

    void disconnect(ActivityView activity) throws InterruptedException {
        // Pressing start/stop while connected asks first. The latest dialog's positive button
        // confirms, after which the label must go back to push-to-connect.
        activity.findViewById(R.id.cl_start_stop_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> text(activity, R.id.textView24).equals(app.getString(R.string.lbl_push_to_connect)));
        assertTrue(!App.isConnected);
    }

    @Test
    public void openVpnServerConnectsAndDisconnects() throws Exception {
        ActivityView activity = connect("Germany");
        hostStartsActivity(LaunchVPN.class);
        OpenVPNService service = hostStartsService(OpenVPNService.class);
        assertConnected(activity);
        assertTrue(VpnStatus.isVPNConnected());
        disconnect(activity);
        assertTrue(!VpnStatus.isVPNConnected());
    }

    @Test
    public void shadowsocksRServerConnectsAndDisconnects() throws Exception {
        ShadowsocksRVpnService service = hostBindsService(ShadowsocksRVpnService.class);
        // Copy-on-write, so entries added by VpnStatus callbacks do not conflict with the test
        // reading the whole list afterwards.
        List<String> states = new CopyOnWriteArrayList<>();
        VpnStatus.addStateListener(new VpnStatus.StateListener() {
            @Override
            public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
                // Each entry joins state and level with a space, for example CONNECTED
                // LEVEL_CONNECTED.
                states.add(state + " " + level);
            }

            @Override
            public void setConnectedVPN(String uuid) {
            }
        });
        ActivityView activity = connect("Netherlands");
        assertConnected(activity);
        // Connecting is reported as such, then Connected.
        assertEquals(List.of("CONNECTING LEVEL_CONNECTING_NO_SERVER_REPLY_YET", "CONNECTED LEVEL_CONNECTED"), states);
        // The notification checked is the one the service last put in the foreground, looked up by
        // that id.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.state_connected), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        disconnect(activity);
    }

    @Test
    public void xrayServerConnectsAndDisconnects() throws Exception {
        ActivityView activity = connect("United States");
        hostStartsService(V2RayVpnService.class);
        assertConnected(activity);
        // Ties the state_connected resource to its literal text in the test's locale.
        assertEquals("Connected", app.getString(R.string.state_connected));
        disconnect(activity);
    }
}
