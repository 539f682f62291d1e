/*
 * Tests the app's start, from App.onCreate through the main activity: how the API domain is found,
 * the loading of servers, location and configuration with the dialogs that follow, the free-user
 * state, the own-ad banner and its click report, and which ad network follows the location. The
 * constants and helpers defined here, MIRRORS, Checker, deadDomain, config and dialogShows, are
 * shared with StartRulesTest. Each test begins with the urls documents and the ads domain pointed
 * at the backend and EEA ads cleared; the locale is restored afterwards because some tests switch
 * it.
 */
package free.vpn.proxy.secure.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.AppTest;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.ads.YandexAds;
import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.utils.LogHelper;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, from App.onCreate to the start screen, its dialogs and ads. */
public class StartUpTest extends AppTest {

    /**
     * The domains of the local round in the order the app asks them; tests compare Checker's
     * record against them.
     */
    static final List<String> MIRRORS = List.of("primary-mirror.example", "backup-mirror.example");

    /** Checks the rounds of listed domains for real; answers every mirror of the local round with a failure itself. */
    static class Checker extends DomainChecker {
        /**
         * Every domain passed in, in call order, across rounds until a test clears it.
         */
        final List<String> asked = new CopyOnWriteArrayList<>();

        @Override
        public void checkDomainInParallel(Presenter presenter, List<String> domains, boolean localRound) {
            asked.addAll(domains);
            // The local round is answered with one failure per domain before returning, so no
            // mirror is contacted and the round ends at once.
            if (!localRound) super.checkDomainInParallel(presenter, domains, false);
            else for (int i = domains.size(); i > 0; i--) presenter.onCheckDomainResultDone(null, true);
        }
    }

    /** A domain on 127.0.0.1 where nothing listens. */
    static String deadDomain() throws Exception {
        // Port 0 lets the system pick a free loopback port; the socket closes on return, leaving
        // an address with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** The backend's app configuration, as its data file gives it. */
    static JSONObject config() throws Exception {
        // Read afresh on each call, so callers may change the result freely; {address} becomes the
        // backend's address and {checkerPort} a fixed port.
        try (InputStream in = StartUpTest.class.getResourceAsStream("/backend/app-configuration.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("{address}", backend.address()).replace("{checkerPort}", "3237"));
        }
    }

    static boolean dialogShows(Dialog dialog, String text) {
        // False for null or hidden dialogs; otherwise the text must match a text in the window's
        // view tree.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** Waits until the app starts one of its activities, passing over Android's permission requests. */
    void awaitStartedActivity() throws InterruptedException {
        runUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            // Intents without a component, such as permission requests, are consumed so that the
            // next peek can reach the app's own activity start.
            if (next != null && next.getComponent() == null) shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
    }

    private Locale locale;

    @Before
    public void pointAtBackend() {
        DomainChecker.urlsDoc = DomainChecker.urlsDoc1 = "https://" + backend.address() + "/docs/urls";
        App.adsDomain = backend.address();
        // Cleared so adsFollowTheLocation can see the start set it.
        App.isShowEeaAds = false;
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void appStartsWithDrawerToolbarAndStartScreen() throws Exception {
        // AppTest has already created App, whose storage list holds only the backend.
        assertEquals(List.of(backend.address()), App.domainListStorage);
        assertNotNull(App.billingClient);
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                app.getSystemService(NotificationManager.class).getNotificationChannel(App.CHANNEL_ID).getImportance());
        assertSame(app, VpnStatus.getMakeNotificationListener());

        ActivityView activity = launch();
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(shown(activity, R.id.action_bar1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content)
                instanceof free.vpn.proxy.secure.main.start.FragmentView);
        // App follows its activities and logs what a thread leaves uncaught.
        assertEquals("main.ActivityView", App.lastCreatedActivity);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash on a worker");
        });
        // join returns only after the thread, and so its uncaught-exception handler, has finished,
        // so the log is complete when read.
        crashing.start();
        crashing.join();
        assertTrue(LogHelper.readLog().contains("crash on a worker"));
    }

    @Test
    public void apiDomainIsStoredElseFromStorageElseFromDocumentsElseAnError() throws Exception {
        Checker checker = new Checker();
        App.domainChecker = checker;
        List<String> storage = new ArrayList<>(App.domainListStorage);
        String dead = deadDomain();

        // A stored success domain is used as is: the dead storage list is never probed.
        App.getSp().setLastSuccessDomain(backend.address());
        App.domainListStorage = new ArrayList<>(List.of(dead));
        launch();
        assertEquals(List.of(), checker.asked);
        assertEquals(backend.address(), DomainChecker.domain);

        App.getSp().setLastSuccessDomain(null);
        // No stored domain: the storage list is probed and its working entry stored.
        App.domainListStorage = new ArrayList<>(storage);
        launch();
        assertEquals(storage, checker.asked);
        assertEquals(backend.address(), App.getSp().getLastSuccessDomain());

        checker.asked.clear();
        App.getSp().setLastSuccessDomain(null);
        // No storage list: the urls document supplies the backend.
        App.domainListStorage = null;
        launch();
        assertEquals(List.of(backend.address()), checker.asked);
        assertEquals(backend.address(), App.getSp().getLastSuccessDomain());

        checker.asked.clear();
        App.getSp().setLastSuccessDomain(null);
        // Only a dead domain: after it and both mirrors fail, a non-cancelable error dialog shows.
        App.domainListStorage = new ArrayList<>(List.of(dead));
        Robolectric.buildActivity(ActivityView.class).setup();
        String title = app.getString(R.string.lbl_check_domain_error_title);
        runUntil(() -> dialogShows(ShadowDialog.getLatestDialog(), title));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals(List.of(dead, MIRRORS.get(0), MIRRORS.get(1)), checker.asked);
    }

    @Test
    public void serversLocationAndConfigurationLoadThenTheStartScreenAndItsDialogs() throws Exception {
        ActivityView activity = launch();
        // The backend lists five servers.
        assertEquals(5, App.mServerList.size());
        runUntil(() -> !App.isRuLocation && "[3, 7]".equals(App.getSp().getShareInfoPeriod()));
        // 30 minutes in milliseconds.
        assertEquals(30 * 60000L, App.getSp().getTimeReStartVPN());

        // The ru locale, pop_star_show 1 and session 10 lead to the rating dialog, which cannot be
        // cancelled.
        Locale.setDefault(new Locale("ru"));
        JSONObject config = config().put("pop_star_show", 1);
        App.getSp().setCountSession(10);
        activity.mPresenter.onGetConfigDone(config.toString(), true);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(shadowOf(rating).isCancelable());
        // Five stars lead on to the store page, as Play services are missing here.
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        shadowOf(app).clearNextStartedActivities();
        rating.findViewById(R.id.button_send).performClick();
        assertEquals("market://details?id=free.vpn.proxy.secure", shadowOf(app).getNextStartedActivity().getDataString());

        // Session 7 shows the app-store popup instead.
        App.getSp().setCountSession(7);
        activity.mPresenter.onGetConfigDone(config.toString(), true);
        assertTrue(dialogShows(ShadowDialog.getLatestDialog(), app.getString(R.string.lbl_app_store)));

        Locale.setDefault(locale);
        // An update of type 1 in range is forced: not cancelable, with no visible negative button,
        // and its positive button opens the store page.
        config.getJSONObject("update").put("version_min", 130).put("version_max", 140).put("is_enable", 1).put("type", 1);
        activity.mPresenter.onGetConfigDone(config.toString(), true);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogShows(update, app.getString(R.string.text_message_important_update_dialog)));
        assertFalse(shadowOf(update).isCancelable());
        assertNotEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=free.vpn.proxy.secure", store.getDataString());
    }

    @Test
    public void freshInstallOrRefusedSavedTokenLeavesTheUserFreeWithOwnAds() throws Exception {
        // A fresh install: no saved token and an empty purchase history.
        ActivityView fresh = launch();
        // The app starts the banner on its own; awaitStartedActivity skips permission requests
        // before the host starts it.
        awaitStartedActivity();
        hostStartsActivity(free.vpn.proxy.secure.main.banner.ActivityView.class);
        assertNotNull(App.myOwnAds);
        assertNull(App.userAccount);
        assertEquals(app.getString(R.string.lbl_get_to_vip), text(fresh, R.id.tv_vip));

        // Cleared so the next assertion proves the second launch loaded the own ads again.
        App.myOwnAds = null;
        // The second launch has a saved token, which must still leave the user without an account
        // and VIP off.
        App.getSp().saveServerToken("saved-token");
        ActivityView refused = launch();
        awaitStartedActivity();
        hostStartsActivity(free.vpn.proxy.secure.main.banner.ActivityView.class);
        assertNotNull(App.myOwnAds);
        assertNull(App.userAccount);
        assertFalse(App.getSp().isVIPEnable());
        assertEquals(app.getString(R.string.lbl_get_to_vip), text(refused, R.id.tv_vip));
    }

    @Test
    public void ownAdOpensTheBannerAndReportsItsClick() throws Exception {
        // A fresh install prepares the own ads at start.
        launch();
        awaitStartedActivity();
        // On a fresh install the chosen own ad is the one with id 1.
        assertEquals(1, (int) App.myOwnAdsItem.getId());
        free.vpn.proxy.secure.main.banner.ActivityView banner =
                hostStartsActivity(free.vpn.proxy.secure.main.banner.ActivityView.class);
        ImageView picture = banner.findViewById(R.id.iv_banner);
        // The banner picture is set asynchronously.
        runUntil(() -> picture.getDrawable() != null);

        shadowOf(app).clearNextStartedActivities();
        picture.performClick();
        // The click must produce both a stats request naming ads_id=1 with point=2 and a banner
        // log entry containing "click".
        runUntil(() -> backend.trackStats().stream().anyMatch(q -> q.contains("ads_id=1") && q.contains("point=2"))
                && backend.bannerLogs().stream().anyMatch(body -> body.contains("\"click\"")));
        Intent link = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The banner then opens the ad's link on the backend.
        assertEquals("https://" + backend.address() + "/ads/1", link.getDataString());
    }

    @Test
    public void adsFollowTheLocation() throws Exception {
        ActivityView activity = launch();
        // Both ads load only after consent, which must then read OBTAINED with EEA ads on.
        runUntil(() -> activity.rewardedAd != null && activity.interstitialAd != null);
        assertTrue(App.isShowEeaAds);
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        assertNull(App.ads1);

        // The location "Russia" switches App.ads1 to YandexAds.
        activity.mPresenter.onGetMyIpDone("Russia");
        assertTrue(App.ads1 instanceof YandexAds);
    }
}
