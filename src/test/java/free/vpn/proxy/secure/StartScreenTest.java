/*
 * Drives the start screen of ActivityView under Robolectric before a tunnel is up: the first-run
 * dot countdown, the automatic and chosen server, the local reachability check, the ad shown
 * before the config is fetched, a refused VIP config, and the ping tap. ready waits for the loaded
 * interstitial and the stored 30-minute window. pick does what a list choice does, and dialogText
 * reads the latest dialog that is showing. App.lastServerConfig tells whether the config was
 * fetched, and the stored time of the last ad tells whether an ad came first. The tests use
 * AppTest's host helpers to run the VPN services.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvetec.ang.service.V2RayVpnService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnService;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;

import free.vpn.proxy.secure.ads.YandexAds;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.main.Presenter;
import free.vpn.proxy.secure.model.Server;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** Start screen before the tunnel is up: countdown, server choice, ads before the config, ping. */
public class StartScreenTest extends AppTest {

    /** Start screen with the IP answer (EEA: both AdMob ads loaded) and the app configuration in. */
    ActivityView ready() throws InterruptedException {
        ActivityView activity = launch();
        // 30 * 60000 is 1,800,000 ms; the test waits on both values together.
        runUntil(() -> activity.interstitialAd != null && App.getSp().getTimeReStartVPN() == 30 * 60000L);
        return activity;
    }

    /** What the server list does when a row is chosen. */
    static void pick(String title) {
        // The last server with the title wins; an unknown title leaves currentServer as it was but
        // still turns automatic choice off.
        for (Server s : App.mServerList) if (s.getTitle().equals(title)) App.currentServer = s;
        App.isAutoChooseServer = false;
    }

    /** A server chosen earlier in this process (App keeps it), not pinged yet. */
    static Server germany() {
        return new Server(11, 1, "Germany", 35, "Germany", "flags/de.png", "127.0.0.11", 1);
    }

    static boolean grey(ActivityView activity, int dot) {
        // A dot is grey when its background was created from the inactive indicator drawable.
        return shadowOf(activity.findViewById(dot).getBackground()).getCreatedFromResId() == R.drawable.main_indicator_unactive;
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog, or a closed one, the result is "", so contains checks on it are false.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    void tapStart(ActivityView activity) {
        activity.findViewById(R.id.cl_start_stop_btn).performClick();
    }

    @Test
    public void firstRunCountsDownThenShowsButtonAndServer() throws Exception {
        App.currentServer = germany();
        App.isAutoChooseServer = false;
        // The activity is built by hand, and the test waits only for the dot indicator, so the
        // countdown is watched from its start.
        ActivityView activity = Robolectric.buildActivity(ActivityView.class).setup().get();
        runUntil(() -> shown(activity, R.id.cl_dotIndicator));
        assertTrue(!shown(activity, R.id.cl_start_stop_btn));
        assertEquals(app.getString(R.string.lbl_main_dot_indicator_text), text(activity, R.id.tv_dot_text));
        // Dots 5..2 grey out one at a time, right to left, while the button stays hidden.
        int[] dots = {R.id.v_d5, R.id.v_d4, R.id.v_d3, R.id.v_d2};
        int greyed = 0;
        // Each step advances the main looper by 250 ms; the 40-step cap means the countdown must
        // end within 10 s of looper time.
        for (int step = 0; shown(activity, R.id.cl_dotIndicator); step++) {
            assertTrue("countdown too long", step < 40);
            assertTrue(!shown(activity, R.id.cl_start_stop_btn));
            // inOrder counts the grey dots from d5 leftward until the first dot that is not grey.
            int inOrder = 0;
            while (inOrder < dots.length && grey(activity, dots[inOrder])) inOrder++;
            int all = 0;
            for (int dot : dots) if (grey(activity, dot)) all++;
            // When every grey dot lies in that leading run, greying moves right to left with no
            // gaps.
            assertEquals(all, inOrder);
            // At most one more dot may turn grey per 250 ms step.
            assertTrue(inOrder <= greyed + 1);
            greyed = inOrder;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // All four dots must be grey before the indicator hides.
        assertEquals(dots.length, greyed);
        assertTrue(shown(activity, R.id.cl_start_stop_btn));
        assertEquals("Germany", text(activity, R.id.textView131));
        assertEquals("127.0.0.11", text(activity, R.id.textView14));
    }

    @Test
    public void connectWithoutChosenServerPicksAFreeOneAndShowsIt() throws Exception {
        // The ShadowsocksR binding is set up in advance; the OpenVPN or Xray services are set up
        // below, once the config names its protocol.
        hostBindsService(ShadowsocksRVpnService.class);
        ActivityView activity = ready();
        tapStart(activity);
        runUntil(() -> App.lastServerConfig != null);
        String protocol = App.lastServerConfig.getDefault_protocol();
        // Only "openvpn" and "xray" need host services here; any other protocol goes straight to
        // the wait for the connected label.
        if (protocol.equals("openvpn")) {
            hostStartsActivity(LaunchVPN.class);
            hostStartsService(OpenVPNService.class);
        } else if (protocol.equals("xray")) {
            hostStartsService(V2RayVpnService.class);
        }
        runUntil(() -> text(activity, R.id.textView24).equals(app.getString(R.string.lbl_connected)));
        assertEquals(Server.TYPE_FREE, App.currentServer.getType());
        assertTrue(App.mServerList.contains(App.currentServer));
        assertEquals(App.currentServer.getTitle(), text(activity, R.id.textView131));
    }

    @Test
    public void localCheckerUsesFirstReachableServerElseShowsConnectError() throws Exception {
        ActivityView activity = ready();
        // The real checker port is saved, and the port of a socket opened and closed at once is
        // used, so no server accepts the check.
        int checkerPort = App.portNewLogic;
        App.useNewLogicTestVpnServers = true;
        pick("Germany");
        try (ServerSocket unused = new ServerSocket(0)) {
            App.portNewLogic = unused.getLocalPort();
        }
        tapStart(activity);
        // With no server accepting, the connect-error dialog appears, the start button is back,
        // and no config was fetched.
        runUntil(() -> dialogText().contains(app.getString(R.string.lbl_connect_error_header)));
        assertTrue(shown(activity, R.id.cl_start_stop_btn));
        assertNull(App.lastServerConfig);

        ShadowDialog.getLatestDialog().dismiss();
        // With the port restored and automatic choice on, the checker's pick becomes the current
        // server.
        App.portNewLogic = checkerPort;
        App.isAutoChooseServer = true;
        App.currentServer = null;
        tapStart(activity);
        runUntil(() -> App.lastServerConfig != null);
        assertEquals("Germany", App.currentServer.getTitle());
    }

    @Test
    public void admobRewardedAdIsShownBeforeTheConfig() throws Exception {
        ActivityView activity = ready();
        pick("Germany");
        // Android's VPN consent screen comes first; granting it goes on without a freeze.
        Intent consent = new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");
        ShadowVpnService.setPrepareResult(consent);
        tapStart(activity);
        long granted = System.nanoTime();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The 3 s bound checks that granting consent does not block the main thread.
        assertTrue(System.nanoTime() - granted < 3_000_000_000L);
        assertNull(App.lastServerConfig);
        assertEquals(0, App.getSp().getTimeLastShownAds());
        // Right after consent, no config exists and no ad time is stored; once the config arrives
        // the ad time is set, so the ad was shown first.
        runUntil(() -> App.lastServerConfig != null);
        assertTrue(App.getSp().getTimeLastShownAds() > 0);
    }

    @Test
    public void admobRewardedAdThatFailsToShowLeadsOnToTheConfig() throws Exception {
        ActivityView activity = ready();
        pick("Germany");
        // The ad keeps the callback it is given and, when shown, posts a show failure to the main
        // looper.
        activity.rewardedAd = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                // After the failure the config must still be fetched, while the ad time stays 0.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError("not shown")));
            }
        };
        tapStart(activity);
        runUntil(() -> App.lastServerConfig != null);
        assertEquals(0, App.getSp().getTimeLastShownAds());
    }

    @Test
    public void yandexAdIsShownBeforeTheConfigInRussia() throws Exception {
        ActivityView activity = ready();
        // Ad type 1 with a "Russia" location turns App.isRuLocation on, and the test then waits
        // until App.ads1 holds a loaded interstitial.
        App.adsTypeRu = 1;
        new Presenter(activity).onGetMyIpDone("Russia");
        assertTrue(App.isRuLocation);
        runUntil(() -> ((YandexAds) App.ads1).mInterstitialAd1 != null);
        pick("Germany");
        tapStart(activity);
        // Just after the tap no config exists yet; it arrives after the ad, and the ad time is
        // set.
        assertNull(App.lastServerConfig);
        runUntil(() -> App.lastServerConfig != null);
        assertTrue(App.getSp().getTimeLastShownAds() > 0);
    }

    @Test
    public void yandexGateWithoutLoadedAdGoesOnToTheConfig() throws Exception {
        ActivityView activity = ready();
        App.adsTypeRu = 1;
        pick("Germany");
        new Presenter(activity).onGetMyIpDone("Russia");
        // No loaded interstitial exists at the tap, so the gate passes on to the config without
        // setting the ad time.
        assertNull(((YandexAds) App.ads1).mInterstitialAd1);
        tapStart(activity);
        runUntil(() -> App.lastServerConfig != null);
        assertEquals(0, App.getSp().getTimeLastShownAds());
    }

    @Test
    public void yandexGateOfAnotherAdTypeGoesOnToTheConfig() throws Exception {
        ActivityView activity = ready();
        // With ad type 2 the RU interstitial is not shown, and the config is fetched with the ad
        // time still 0.
        App.adsTypeRu = 2;
        pick("Germany");
        new Presenter(activity).onGetMyIpDone("Russia");
        tapStart(activity);
        runUntil(() -> App.lastServerConfig != null);
        assertEquals(0, App.getSp().getTimeLastShownAds());
    }

    @Test
    public void refusedVipConfigIsRetriedOnceThenReported() throws Exception {
        ActivityView activity = ready();
        pick("Japan");
        assertEquals(Server.TYPE_VIP, App.currentServer.getType());
        tapStart(activity);
        // Japan is VIP and this user is not, so the backend refuses the config; exactly one toast
        // with the config error must appear.
        runUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.lbl_start_get_config_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(App.lastServerConfig);
        assertTrue(shown(activity, R.id.cl_start_stop_btn));
        assertTrue(!shown(activity, R.id.progressBar));
        // The status label is put back and the connection watchdog cancelled.
        assertEquals(app.getString(R.string.lbl_push_to_connect), text(activity, R.id.textView24));
        // 91 s of looper time lets any still-posted watchdog run; no connect-error dialog may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(!dialogText().contains(app.getString(R.string.lbl_connect_error_header)));
    }

    @Test
    public void tapOnPingPingsTheShownServer() throws Exception {
        App.currentServer = germany();
        App.isAutoChooseServer = false;
        ActivityView activity = launch();
        // Before any ping, the label shows "-ms".
        assertEquals("-ms", text(activity, R.id.tv_ping_time));
        activity.findViewById(R.id.constraintLayout5).performClick();
        // The assertion follows the click without idling the looper, so the digits plus "ms" must
        // already be set when performClick returns.
        assertTrue(text(activity, R.id.tv_ping_time).matches("\\d+ms"));
    }
}
