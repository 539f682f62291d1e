/*
 * Tests the split-tunnelling list opened from the start screen's ll_tunel view, with three fake
 * installed packages: two with launcher activities and one without. Each test launches the app,
 * opens the list through openApps, then checks which rows show, that a non-VIP user cannot change
 * the switches, and how the adapter's filter matches labels. labels and switchOf read only the
 * visible rows past the header views, and assertLabels polls until the sorted labels match.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.main.server_list.ConstrainLayoutWithDisableSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Split tunnelling for a non-VIP user; the app filter. */
public class AppsTest extends AppTest {

    @Before
    public void installApps() {
        // Points both DomainChecker doc URLs at the test backend instead of their defaults.
        DomainChecker.urlsDoc = DomainChecker.urlsDoc1 = "https://" + backend.address() + "/docs/urls";
        // Notes and Camera get a launcher activity; Sync gets none, and the tests expect it to be
        // left out of the list.
        install("com.example.notes", "Notes Demo", true);
        install("com.example.camera", "Camera Demo", true);
        install("com.example.sync", "Sync Service", false);
    }

    void install(String pkg, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package manager returns nonLocalizedLabel as the app's label, so rows show these
        // exact strings.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER intent filter is what makes an app count as launchable when the package
        // manager is queried.
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    static ListView openApps(ActivityView activity) throws InterruptedException {
        activity.findViewById(R.id.ll_tunel).performClick();
        // Waits for the list, the end of loading with pb hidden, and more than one child, since
        // the header alone is one child.
        runUntil(() -> shown(activity, R.id.lv_servers) && !shown(activity, R.id.pb)
                && ((ListView) activity.findViewById(R.id.lv_servers)).getChildCount() > 1);
        return activity.findViewById(R.id.lv_servers);
    }

    /** The app labels on screen, below the header. */
    static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        // Starting after the header views skips them; getChildCount covers only children laid out
        // on screen.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_header1)).getText().toString());
        }
        // Sorted so the comparison ignores row order.
        out.sort(null);
        return out;
    }

    static void assertLabels(ListView list, String... want) throws InterruptedException {
        List<String> sorted = new ArrayList<>(List.of(want));
        sorted.sort(null);
        try {
            // runUntil throws AssertionError on timeout; catching it and asserting again gives a
            // failure that shows expected and actual labels.
            runUntil(() -> labels(list).equals(sorted));
        } catch (AssertionError e) {
            assertEquals(sorted, labels(list));
        }
    }

    static Switch switchOf(ListView list, String label) {
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_header1)).getText().toString().equals(label)) {
                return list.getChildAt(i).findViewById(R.id.sw);
            }
        }
        // Fails the test when no visible row has that label.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void listsLaunchableAppsAndIsClosedWhileConnected() throws Exception {
        ActivityView activity = launch();
        // Set after launch so the start screen loads disconnected; the tunnel click then shows the
        // split_tunneling_header alert instead of the list.
        App.isConnected = true;
        activity.findViewById(R.id.ll_tunel).performClick();
        // Runs pending main-thread work so the dialog exists before getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains(app.getString(R.string.split_tunneling_header)));
        assertFalse(shown(activity, R.id.lv_servers));
        alert.dismiss();

        App.isConnected = false;
        ListView list = openApps(activity);
        // Expects the two launchable demos plus this app's own entry, and not Sync Service.
        assertLabels(list, "Notes Demo", "Camera Demo", app.getString(R.string.app_name));
        assertEquals(app.getString(R.string.menu_vpn), text(activity, R.id.tv_title));
    }

    @Test
    public void rowsAndSearchAreLockedForNonVip() throws Exception {
        // Stored before launch as a JSON array of package names, so Camera starts switched off.
        App.getSp().setAppListDisable("[\"com.example.camera\"]");
        ActivityView activity = launch();
        ListView list = openApps(activity);
        assertFalse(shown(activity, R.id.rl_search));
        assertTrue(shown(activity, R.id.cl_open_vip_access));
        Switch notes = switchOf(list, "Notes Demo");
        assertTrue(notes.isChecked());
        assertFalse(switchOf(list, "Camera Demo").isChecked());
        // A non-VIP row is disabled both at the switch and through its
        // ConstrainLayoutWithDisableSupport parent.
        assertFalse(notes.isEnabled());
        assertTrue(((ConstrainLayoutWithDisableSupport) notes.getParent()).isDisabled());

        // A real down and up touch pair, 50 ms apart, rather than performClick, so the tap goes
        // through the disabled views' touch handling.
        long t = SystemClock.uptimeMillis();
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Neither the switch nor the stored disabled list changes after the tap.
        assertTrue(notes.isChecked());
        assertEquals("[\"com.example.camera\"]", App.getSp().getAppListDisable());
    }

    @Test
    public void appFilterNarrowsAndWidensByLabelIgnoringCase() throws Exception {
        ActivityView activity = launch();
        ListView list = openApps(activity);
        // The ListView wraps its adapter in a HeaderViewListAdapter because of the header, so the
        // filter comes from the wrapped adapter.
        Filterable adapter = (Filterable) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Filtering runs off the main thread and posts its result back, so each step is checked
        // with assertLabels, which polls.
        adapter.getFilter().filter("DEMO");
        assertLabels(list, "Notes Demo", "Camera Demo");
        // "notes d" matches only Notes Demo, so a match may span the space inside a label.
        adapter.getFilter().filter("notes d");
        assertLabels(list, "Notes Demo");
        adapter.getFilter().filter("Demo");
        assertLabels(list, "Notes Demo", "Camera Demo");
        // An empty constraint restores the full list, this app's own entry included.
        adapter.getFilter().filter("");
        assertLabels(list, "Notes Demo", "Camera Demo", app.getString(R.string.app_name));
    }
}
