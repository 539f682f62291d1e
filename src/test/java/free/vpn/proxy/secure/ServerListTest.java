/*
 * Drives the server list fragment of a non-VIP user through ActivityView under Robolectric, with
 * server lists and pings from the test backend that AppTest provides. openList taps the drawer
 * entry and waits until the fragment is replaced and the ListView has a row beyond its header.
 * titles, row and pingsShown read only the laid-out rows below that header, and assertTitles polls
 * until the titles match. The tests then tap the free and favorites tabs, the header, a row's
 * favorite icon, the VIP pane, or pull to refresh, or they call the adapter's filter. They check
 * titles, pings, the empty label and App state.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.model.Server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** The server list of a non-VIP user; its ordering, tabs and filter. */
public class ServerListTest extends AppTest {

    @Before
    public void pointDocsAtBackend() {
        // Both url documents point at the backend before each test, so DomainChecker resolves the
        // API there.
        DomainChecker.urlsDoc = DomainChecker.urlsDoc1 = "https://" + backend.address() + "/docs/urls";
    }

    static ListView openList(ActivityView activity) throws InterruptedException {
        // The current fragment is remembered so that the wait ends only after the click has
        // replaced it, not on a list left from an earlier opening.
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        activity.findViewById(R.id.ll_open_server_list).performClick();
        // More than one child is required because child 0 is the automatic-server header, so at
        // least one server row must be laid out.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) != before
                && shown(activity, R.id.lv_servers) && ((ListView) activity.findViewById(R.id.lv_servers)).getChildCount() > 1);
        return activity.findViewById(R.id.lv_servers);
    }

    /** The titles of the server rows on screen, below the automatic-server header. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off screen are not counted.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_server_name)).getText().toString());
        }
        return out;
    }

    static void assertTitles(ListView list, String... want) throws InterruptedException {
        try {
            // If polling fails with an AssertionError, the assertEquals below repeats the
            // comparison so that the failure shows both the expected and the actual list.
            runUntil(() -> titles(list).equals(List.of(want)));
        } catch (AssertionError e) {
            assertEquals(List.of(want), titles(list));
        }
    }

    static View row(ListView list, String title) {
        // A missing title gives indexOf -1; with one header this is getChildAt(1 - 1), which is
        // the header row itself.
        return list.getChildAt(list.getHeaderViewsCount() + titles(list).indexOf(title));
    }

    /** What typing does in the (VIP-only) search field. */
    static void filter(ListView list, String text) {
        ((Filterable) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getFilter().filter(text);
    }

    /** Every server row shows its own server's ping ("" for a server that does not answer). */
    static boolean pingsShown(ListView list) {
        // Index 1 assumes a single header row. Each row's tag is its Server: a null ping must show
        // an empty text, and a ping of "42" must show "42ms".
        for (int i = 1; i < list.getChildCount(); i++) {
            String ping = ((Server) list.getChildAt(i).getTag()).getPingTime();
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_server_ping_time);
            if (!shown.isShown() || !shown.getText().toString().equals(ping == null ? "" : ping + "ms")) return false;
        }
        return true;
    }

    @Test
    public void listShowsPingsAndTabs() throws Exception {
        ActivityView activity = launch();
        // Clearing the shared list means this opening loads the backend's five servers anew.
        App.mServerList = null;
        ListView list = openList(activity);
        assertTitles(list, "Germany", "Netherlands", "Japan", "United Kingdom", "United States");
        runUntil(() -> pingsShown(list));

        // The free tab keeps three of the five, so Japan and United Kingdom are VIP servers here.
        activity.findViewById(R.id.tv_free).performClick();
        assertTitles(list, "Germany", "Netherlands", "United States");
        assertFalse(shown(activity, R.id.tv_empty_list));

        // No favorite has been set yet, so the list is empty and the empty label shows its text.
        activity.findViewById(R.id.tv_favorites).performClick();
        assertTitles(list);
        assertEquals(app.getString(R.string.lbl_empty_list), text(activity, R.id.tv_empty_list));
        assertTrue(shown(activity, R.id.tv_empty_list));
    }

    @Test
    public void favouriteIsKeptAcrossReopeningAndCanBeRemoved() throws Exception {
        ActivityView activity = launch();
        ListView list = openList(activity);
        // The same icon toggles the favorite: this click adds Netherlands, and the click on the
        // reopened list removes it.
        row(list, "Netherlands").findViewById(R.id.iv_add_fav).performClick();
        activity.findViewById(R.id.tv_favorites).performClick();
        assertTitles(list, "Netherlands");

        // Reopening builds a new fragment, so the favorite must come from storage rather than from
        // the old adapter.
        ListView reopened = openList(activity);
        activity.findViewById(R.id.tv_favorites).performClick();
        assertTitles(reopened, "Netherlands");

        row(reopened, "Netherlands").findViewById(R.id.iv_add_fav).performClick();
        activity.findViewById(R.id.tv_favorites).performClick();
        assertTitles(reopened);
        assertTrue(shown(activity, R.id.tv_empty_list));
    }

    @Test
    public void headerRowSwitchesToAutomaticServer() throws Exception {
        ActivityView activity = launch();
        // Germany is chosen first, so the header tap must clear that choice: currentServer becomes
        // null, automatic choice turns on, and the start screen shows the logo in place of the
        // server name block.
        ConnectTest.chooseServer(activity, "Germany");
        ListView list = openList(activity);
        list.getChildAt(0).performClick();
        runUntil(() -> shown(activity, R.id.iv_start_logo));
        assertFalse(shown(activity, R.id.cl_name_server_and_logo));
        assertTrue(App.isAutoChooseServer);
        assertNull(App.currentServer);
    }

    @Test
    public void searchFieldStaysHiddenForNonVip() throws Exception {
        ActivityView activity = launch();
        openList(activity);
        assertFalse(shown(activity, R.id.rl_search_server_list));
        assertFalse(shown(activity, R.id.et_search));
    }

    @Test
    public void pullToRefreshShowsTheListAgainWithPings() throws Exception {
        ActivityView activity = launch();
        ListView list = openList(activity);
        activity.findViewById(R.id.tv_favorites).performClick();
        assertTitles(list);

        SwipeRefreshLayout srl = activity.findViewById(R.id.srl);
        // A drag is simulated: down at y 10, then a move every 30 px up to 900, with each move's
        // time offset equal to its y in ms, then up at 1000 ms. This travel exceeds the refresh
        // trigger, so refreshing turns on.
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) srl.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(srl.isRefreshing());
        // The spinner's animation, which Robolectric does not run, ends by calling the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();

        // The refresh brings back all five servers in their order, even though the favorites tab
        // was showing before.
        assertTitles(list, "Germany", "Netherlands", "Japan", "United Kingdom", "United States");
        runUntil(() -> pingsShown(list) && !srl.isRefreshing());
    }

    @Test
    public void vipPaneOpensThePlayVipScreen() throws Exception {
        ActivityView activity = launch();
        // This requires a non-RU location, under which the list shows the pane that opens the
        // billing VIP screen.
        runUntil(() -> !App.isRuLocation);
        openList(activity);
        assertTrue(shown(activity, R.id.cl_open_vip_access));
        assertFalse(shown(activity, R.id.cl_vip_pane));
        activity.findViewById(R.id.cl_open_vip_access).performClick();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content)
                instanceof free.vpn.proxy.secure.main.vip_access.main.FragmentView);
        assertEquals(app.getString(R.string.lbl_get_to_vip), text(activity, R.id.tv_title));
    }

    @Test
    public void nonVipOrderTabsAndPingRows() throws Exception {
        ActivityView activity = launch();
        // Type 1 is free and type 2 is VIP; favorites are ids 2 (mike) and 4 (alpha). The expected
        // order puts the free Delta and Echo first, then alpha, Bravo, mike and Zulu, compared
        // without regard to case.
        App.mServerList = new ArrayList<>(List.of(
                new Server(1, 2, "Zulu", 10, "Z", "flags/de.png", "127.0.0.11", 0),
                new Server(2, 1, "mike", 10, "M", "flags/de.png", "127.0.0.12", 0),
                new Server(3, 1, "Delta", 10, "D", "flags/de.png", "127.0.0.13", 0),
                new Server(4, 2, "alpha", 10, "A", "flags/de.png", "127.0.0.14", 0),
                new Server(5, 1, "Echo", 10, "E", "flags/de.png", "255.255.255.255", 0),
                new Server(6, 2, "Bravo", 10, "B", "flags/de.png", "127.0.0.11", 0)));
        // Favorites are stored as id strings, not as titles.
        App.getSp().setFavList(Set.of("2", "4"));
        ListView list = openList(activity);
        assertTitles(list, "Delta", "Echo", "alpha", "Bravo", "mike", "Zulu");
        // Echo does not answer its ping: its row shows none, the next row's ping stays there.
        runUntil(() -> pingsShown(list));
        // Echo has no ping, and clicking it chooses nothing: after the looper runs, the list is
        // still shown and currentServer stays null.
        row(list, "Echo").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.lv_servers));
        assertNull(App.currentServer);
        // The free tab lists Delta, Echo and mike, and the favorites tab lists alpha and mike,
        // each in that order.
        activity.findViewById(R.id.tv_free).performClick();
        assertTitles(list, "Delta", "Echo", "mike");
        activity.findViewById(R.id.tv_favorites).performClick();
        assertTitles(list, "alpha", "mike");

        // A single free server alone goes on top.
        App.mServerList = new ArrayList<>(List.of(
                new Server(1, 2, "Zulu", 10, "Z", "flags/de.png", "127.0.0.11", 0),
                new Server(3, 1, "Delta", 10, "D", "flags/de.png", "127.0.0.13", 0),
                new Server(4, 2, "alpha", 10, "A", "flags/de.png", "127.0.0.14", 0)));
        // With Delta the only free server, it comes first, ahead of the VIP servers alpha and
        // Zulu.
        assertTitles(openList(activity), "Delta", "alpha", "Zulu");
    }

    @Test
    public void serversFilterNarrowsAndWidensIgnoringCase() throws Exception {
        ActivityView activity = launch();
        ListView list = openList(activity);
        // The filter matches substrings without regard to case: "NITED" keeps both United entries,
        // "nited k" keeps only the Kingdom, and a shorter text widens the list again.
        filter(list, "NITED");
        assertTitles(list, "United Kingdom", "United States");
        filter(list, "nited k");
        assertTitles(list, "United Kingdom");
        filter(list, "Nited");
        assertTitles(list, "United Kingdom", "United States");
        // An empty filter brings back all five servers in their original order.
        filter(list, "");
        assertTitles(list, "Germany", "Netherlands", "Japan", "United Kingdom", "United States");
    }
}
