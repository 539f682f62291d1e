/*
 * Tests the rules the main presenter applies once the app has started: which domain round wins,
 * how the app configuration drives update dialogs, popups, DNS servers and the ads domain, and
 * which own ad opens in a given session. The @Before launches the main activity against the
 * backend and waits until the start's own configuration is applied. The helpers feed JSON straight
 * into the presenter and collect only the dialogs that call showed. The own-ads test swaps
 * App.ownAds for a stub that parses given JSON. The locale is saved and restored because the
 * configuration test changes it.
 */
package free.vpn.proxy.secure.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.AppTest;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.ads.OwnAds;
import free.vpn.proxy.secure.ads.ownmodel.MyOwnAds;
import free.vpn.proxy.secure.ads.ownmodel.OwnAdsListener;
import free.vpn.proxy.secure.api.DomainChecker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The rules under the start: the domain rounds, the app configuration, the choice of an own ad. */
public class StartRulesTest extends AppTest {

    /** Answers getAdsData with the given list, as the ads domain would. */
    static class Ads extends OwnAds {
        /**
         * MyOwnAds JSON that getAdsData parses; a test sets it before each prepareOwnAds so the
         * next choice sees the new list.
         */
        String json;
        OwnAdsListener listener;

        @Override
        public void setOwnAdsListener(OwnAdsListener ownAdsListener) {
            listener = ownAdsListener;
        }

        @Override
        public void getAdsData() {
            // Parsing and the listener callback both happen within this call, so the presenter's
            // choice completes before prepareOwnAds returns; setOwnAdsListener must have run first
            // or listener is null here.
            App.myOwnAds = new Gson().fromJson(json, MyOwnAds.class);
            listener.onAdsLoadDone("ok");
        }
    }

    ActivityView activity;
    private Locale locale;

    @Before
    public void startScreenWithConfiguration() throws Exception {
        // Both urls document addresses point at the backend, so any domain round reads its list
        // from there.
        DomainChecker.urlsDoc = DomainChecker.urlsDoc1 = "https://" + backend.address() + "/docs/urls";
        App.adsDomain = backend.address();
        locale = Locale.getDefault();
        activity = launch();
        // The share-info period only becomes "[3, 7]" once the start has stored a configuration,
        // so tests feeding their own config don't race the start's.
        runUntil(() -> "[3, 7]".equals(App.getSp().getShareInfoPeriod()));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The dialogs that the presenter shows for this configuration. */
    List<Dialog> dialogsFor(JSONObject config, boolean b) {
        // ShadowDialog keeps every dialog ever shown, so the size before the call marks where this
        // call's dialogs begin; the copy detaches the result from that growing list.
        int before = ShadowDialog.getShownDialogs().size();
        activity.mPresenter.onGetConfigDone(config.toString(), b);
        List<Dialog> all = ShadowDialog.getShownDialogs();
        return new ArrayList<>(all.subList(before, all.size()));
    }

    int updateDialogsFor(int versionMin, int versionMax, int isEnable) throws Exception {
        JSONObject config = StartUpTest.config();
        config.getJSONObject("update").put("version_min", versionMin).put("version_max", versionMax).put("is_enable", isEnable);
        return dialogsFor(config, true).size();
    }

    @Test
    public void domainRoundsFirstOkWinsElseTheLocalRoundThenTheError() throws Exception {
        // Checker records every domain asked and fails the local round itself, so only listed
        // domains are really probed.
        StartUpTest.Checker checker = new StartUpTest.Checker();
        App.domainChecker = checker;
        String dead = StartUpTest.deadDomain();
        String dead2 = StartUpTest.deadDomain();

        // With no stored domain and no server list, a full round is needed, and the server list
        // reappearing marks that it finished.
        App.getSp().setLastSuccessDomain(null);
        App.mServerList = null;
        Presenter presenter = new Presenter(activity);
        // Example: of dead, backend, dead2 only the backend answers, so it becomes both the stored
        // and the current domain while all three are asked.
        presenter.onUpdateUrlsDone(List.of(dead, backend.address(), dead2));
        runUntil(() -> App.mServerList != null);
        assertEquals(backend.address(), App.getSp().getLastSuccessDomain());
        assertEquals(backend.address(), DomainChecker.domain);
        assertEquals(List.of(dead, backend.address(), dead2), checker.asked);
        // A domain that answers anything but "ok" after that leaves the working one in use.
        String wrong = backend.address() + "/api/other";
        // A path the backend doesn't answer with "ok" is logged as an error and must not replace
        // the current domain.
        checker.checkDomainInParallel(presenter, List.of(wrong), false);
        runUntil(() -> ShadowLog.getLogsForTag("this").stream().anyMatch(log -> log.msg.equals(wrong + ": error")));
        assertEquals(backend.address(), DomainChecker.domain);

        checker.asked.clear();
        int sent = backend.supportMessages().size();
        // Only dead domains: the round fails, the local round asks both mirrors (which Checker
        // fails), then a support message goes out and the error dialog shows.
        new Presenter(activity).onUpdateUrlsDone(List.of(dead, dead2));
        String title = app.getString(R.string.lbl_check_domain_error_title);
        runUntil(() -> backend.supportMessages().size() > sent
                && StartUpTest.dialogShows(ShadowDialog.getLatestDialog(), title));
        assertEquals(List.of(dead, dead2, StartUpTest.MIRRORS.get(0), StartUpTest.MIRRORS.get(1)), checker.asked);

        checker.asked.clear();
        // A null list goes straight to the local round.
        new Presenter(activity).onUpdateUrlsDone(null);
        assertEquals(StartUpTest.MIRRORS, checker.asked);
    }

    @Test
    public void appConfigurationRules() throws Exception {
        // Only a version range containing the installed version with is_enable 1 shows a dialog;
        // 137–200 and 100–135 both miss it, and is_enable 0 suppresses it.
        assertEquals(1, updateDialogsFor(136, 136, 1));
        assertEquals(0, updateDialogsFor(137, 200, 1));
        assertEquals(0, updateDialogsFor(100, 135, 1));
        assertEquals(0, updateDialogsFor(100, 200, 0));
        // Cancelling an optional update opens the start screen 2 s later, the main thread free meanwhile.
        JSONObject optional = StartUpTest.config();
        optional.getJSONObject("update").put("version_min", 136).put("version_max", 136).put("is_enable", 1);
        // Kept to tell whether the start screen's fragment was replaced.
        Fragment before = startScreen(activity);
        ((AlertDialog) dialogsFor(optional, true).get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs only tasks already due, so the screen is still the old one; idleFor then moves
        // the clock 2 s and the delayed replacement runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, startScreen(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(before, startScreen(activity));

        List<String> dns = List.of("1.1.1.1", "8.8.8.8", "9.9.9.9");
        // Each of five rounds must pick exactly two different entries of the configured list,
        // joined by a comma.
        for (int i = 0; i < 5; i++) {
            dialogsFor(StartUpTest.config().put("dns", new JSONArray(dns)), true);
            String[] pick = App.appconfigDnsServers.split(",");
            assertEquals(2, pick.length);
            assertNotEquals(pick[0], pick[1]);
            assertTrue(dns.containsAll(List.of(pick)));
        }

        // Example under the ru locale with pop_star_show 1: session 10, which show_interval [7,
        // 10, 11] also lists, still shows one dialog, the rating one.
        Locale.setDefault(new Locale("ru"));
        JSONObject popups = StartUpTest.config().put("pop_star_show", 1);
        popups.getJSONObject("our_app_popup").put("show_interval", "[7, 10, 11]");
        App.getSp().setCountSession(10);
        List<Dialog> both = dialogsFor(popups, true);
        assertEquals(1, both.size());
        assertTrue(both.get(0).findViewById(R.id.ratingBar) != null);
        // Session 11 shows the own-app popup instead, found by its image view.
        App.getSp().setCountSession(11);
        assertTrue(dialogsFor(popups, true).get(0).findViewById(R.id.imageView11) != null);
        App.getSp().setCountSession(7);
        // Session 7 shows nothing when the second argument is false.
        assertEquals(0, dialogsFor(popups, false).size());
        // Outside the ru locale the rating popup is not shown in session 10.
        Locale.setDefault(Locale.US);
        App.getSp().setCountSession(10);
        assertEquals(0, dialogsFor(popups, true).size());

        // An unreachable ads_domain is taken only when an our_app_popup block is present; without
        // it adsDomain keeps the backend's address, with even an empty interval it switches.
        JSONObject broken = StartUpTest.config().put("ads_domain", "127.0.0.1:1");
        broken.remove("our_app_popup");
        dialogsFor(broken, true);
        assertEquals(backend.address(), App.adsDomain);
        dialogsFor(broken.put("our_app_popup", new JSONObject().put("show_interval", "[]")), true);
        assertEquals("127.0.0.1:1", App.adsDomain);
    }

    /**
     * One own-ad item in the backend's field names.
     */
    static String item(int id, int nSessionsPeriod, int mShowCount, int kSessionStart) {
        return String.format("{\"id\": %d, \"n_sessions_period\": %d, \"m_show_count\": %d, \"k_session_start\": %d}",
                id, nSessionsPeriod, mShowCount, kSessionStart);
    }

    /**
     * disabledVersions is pasted raw inside the array brackets, so callers pass already-quoted
     * strings, or "" for none.
     */
    static String ownAds(int tSessionsPeriod, String disabledVersions, String... items) {
        return String.format("{\"settings\": {\"t_sessions_period\": %d, \"min_app_version\": \"1.0.0\", "
                + "\"disabled_versions\": [%s]}, \"items\": [%s]}", tSessionsPeriod, disabledVersions, String.join(",", items));
    }

    /** Runs the own-ads choice in this session; the id of the ad whose banner opens, or 0. */
    int adShownInSession(int session) {
        // Clearing the chosen item and the started activities makes any banner start seen below
        // the result of this call alone.
        App.getSp().setCountSession(session);
        App.myOwnAdsItem = null;
        shadowOf(app).clearNextStartedActivities();
        activity.mPresenter.prepareOwnAds();
        Intent banner = shadowOf(app).getNextStartedActivity();
        if (banner == null) return 0;
        assertEquals(free.vpn.proxy.secure.main.banner.ActivityView.class.getName(), banner.getComponent().getClassName());
        return App.myOwnAdsItem.getId();
    }

    @Test
    public void ownAdChoiceRules() throws Exception {
        // The start of a fresh install has shown the backend's own ad; the rules start from no record.
        runUntil(() -> App.myOwnAdsItem != null);
        // An empty show record makes every ad's count start at zero.
        App.getSp().setOwnAdsList(new HashMap<>());
        Ads ads = new Ads();
        App.ownAds = ads;
        // "[4]" makes session 4 the share popup's session.
        App.getSp().setShareInfoPeriod("[4]");
        // Trace with t_sessions_period 2: ad 1 (every 2 sessions, 2 shows, from session 1) opens
        // in 1 and 6; ad 2 (from session 8) takes over in 8.
        ads.json = ownAds(2, "", item(1, 2, 2, 1), item(2, 1, 9, 8));
        assertEquals(1, adShownInSession(1));
        assertEquals(0, adShownInSession(2)); // ad 1 waits 2 sessions, ad 2 starts in session 8
        assertEquals(0, adShownInSession(4)); // the share popup's session
        assertEquals(0, adShownInSession(5)); // not a multiple of t_sessions_period
        assertEquals(1, adShownInSession(6));
        assertEquals(2, adShownInSession(8)); // ad 1 was shown m_show_count times
        // A disabled list naming this version (the gate reads "6.0.1", jobs.md S13).
        ads.json = ownAds(2, "\"2.3.4\", \"6.0.1\"", item(3, 1, 9, 1));
        // Item 3 would qualify in session 10 (a multiple of 2, start 1), so the empty result comes
        // from the version gate alone.
        assertEquals(0, adShownInSession(10));
    }
}
