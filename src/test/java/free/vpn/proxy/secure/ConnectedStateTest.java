/*
 * Connects to the Germany server over OpenVPN, playing the host's part by starting LaunchVPN and
 * then OpenVPNService, and checks what the connected start screen does. That covers the
 * interstitial shown after a confirmed disconnect and reloaded afterwards, and the Yandex
 * interstitial when the IP lookup reports Russia. It also covers the free-time label with the
 * disconnect once the allowance is used up, and the foreground notification whose action
 * disconnects. connectGermany keeps the started service in a field for the notification test, and
 * stopped is the shared end condition.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.ads.YandexAds;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.main.Presenter;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.ManagerNotifications;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start screen with the tunnel up (OpenVPN, Germany): interstitials, free time, notification. */
public class ConnectedStateTest extends AppTest {

    OpenVPNService service;

    ActivityView connectGermany() throws InterruptedException {
        ActivityView activity = launch();
        // Connecting starts only once an interstitial is loaded and the restart interval reads 30
        // minutes (30 * 60000 = 1,800,000 ms), which the free-time test relies on.
        runUntil(() -> activity.interstitialAd != null && App.getSp().getTimeReStartVPN() == 30 * 60000L);
        return connectGermany(activity);
    }

    /**
     * Takes an already launched activity so a test can change the ad setup before connecting.
     */
    ActivityView connectGermany(ActivityView activity) throws InterruptedException {
        ConnectTest.chooseServer(activity, "Germany");
        activity.findViewById(R.id.cl_start_stop_btn).performClick();
        runUntil(() -> App.lastServerConfig != null);
        hostStartsActivity(LaunchVPN.class);
        service = hostStartsService(OpenVPNService.class);
        runUntil(() -> connectedLabel(activity));
        return activity;
    }

    boolean connectedLabel(ActivityView activity) {
        return text(activity, R.id.textView24).equals(app.getString(R.string.lbl_connected));
    }

    boolean stopped(ActivityView activity) {
        // Both the engine's status and the label must show the tunnel down.
        return !VpnStatus.isVPNConnected() && text(activity, R.id.textView24).equals(app.getString(R.string.lbl_push_to_connect));
    }

    @Test
    public void interstitialIsShownAfterDisconnect() throws Exception {
        ActivityView activity = connectGermany();
        InterstitialAd ad = activity.interstitialAd;
        boolean[] shown = {false};
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                shown[0] = true;
            }
        });
        activity.findViewById(R.id.cl_start_stop_btn).performClick();
        // Idling the main looper after the first press shows the ad is not shown until the dialog
        // is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shown[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The interstitial is loaded again a second later, the main thread free meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the confirmation the same ad object is still held. Only later is it shown,
        // the tunnel stopped, and a new non-null ad put in its place.
        assertSame(ad, activity.interstitialAd);
        runUntil(() -> shown[0] && stopped(activity));
        runUntil(() -> activity.interstitialAd != ad);
        assertNotNull(activity.interstitialAd);
    }

    @Test
    public void yandexInterstitialIsShownAfterDisconnectInRussia() throws Exception {
        ActivityView activity = launch();
        runUntil(() -> activity.interstitialAd != null && App.getSp().getTimeReStartVPN() == 30 * 60000L);
        // Feeds the presenter Russia as the IP lookup result; the test then expects App.ads1 to be
        // a YandexAds with a loaded interstitial.
        new Presenter(activity).onGetMyIpDone("Russia");
        runUntil(() -> ((YandexAds) App.ads1).mInterstitialAd != null);
        connectGermany(activity);
        activity.findViewById(R.id.cl_start_stop_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Yandex ad's showing is checked through the app's log text rather than a callback.
        runUntil(() -> stopped(activity) && LogHelper.readLog().contains("Yandex[mInterstitialAdEventListener] [onAdShown]"));
    }

    @Test
    public void freeTimeLeftIsShownAndTheTickDisconnectsWhenItIsUp() throws Exception {
        ActivityView activity = connectGermany();
        assertTrue(shown(activity, R.id.textView22));
        // With the 30-minute allowance and a moment already used, the label shows 0:29.
        assertEquals(app.getString(R.string.lbl_start_time_to_disconnect, "0:29"), text(activity, R.id.textView22));

        // Backdating the start by 31 minutes puts it past the 30-minute allowance. The running
        // tick must then stop the tunnel with no click, hide the label and clear App.isConnected.
        App.getSp().setTimeStartVPN(System.currentTimeMillis() - 31 * 60000L);
        runUntil(() -> stopped(activity));
        assertTrue(!shown(activity, R.id.textView22));
        assertTrue(!App.isConnected);
    }

    @Test
    public void vpnNotificationShowsConnectedAndItsActionDisconnects() throws Exception {
        ActivityView activity = connectGermany();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(ManagerNotifications.VPN_NOTIFICATION_ID);
        // The service runs in the foreground under the same id the app's notification helper
        // defines.
        assertEquals(ManagerNotifications.VPN_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.state_connected), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notification.Action action = notification.actions[0];
        assertEquals(app.getString(R.string.lbl_action_disconnect), action.title.toString());

        // Sending the action's PendingIntent alone must stop the tunnel and remove the
        // notification.
        action.actionIntent.send();
        runUntil(() -> stopped(activity));
        assertNull(shadowOf(manager).getNotification(ManagerNotifications.VPN_NOTIFICATION_ID));
    }
}
