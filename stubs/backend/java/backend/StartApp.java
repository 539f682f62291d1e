// The start: runs the app as Android would, under Robolectric (its host here), against the
// stand-in backend. It starts the backend, lets Robolectric create App from the manifest, launches
// the launcher main.ActivityView, runs the main looper until the start screen shows, then opens
// the drawer's server list and chooses a server, then opens the VIP screen and taps a plan, like a
// user. Each screen's visible texts are printed and a screenshot is written under target/.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.ActivityView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static StubBackend backend;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StubBackend.start(new File(System.getProperty("storage.folder")));
        System.out.println("Backend on " + backend.address());
    }

    @Test
    public void start() throws Exception {
        // Android creates the manifest's content providers with the process.
        Robolectric.setupContentProvider(PicassoProvider.class, "free.vpn.proxy.secure.com.squareup.picasso");
        // The domain list from storage arrives as on a phone, before the launcher is tapped.
        runUntil(() -> App.domainListStorage != null, 10);
        ActivityView activity = Robolectric.buildActivity(ActivityView.class).setup().get();
        runUntil(() -> shown(activity, R.id.cl_start_stop_btn), 60);
        show(activity, "start-screen");
        startAskedActivities();

        activity.findViewById(R.id.ll_open_server_list).performClick();
        runUntil(() -> rowsWithPing(activity) > 0 && rowsWithPing(activity) == serverRows(activity), 30);
        show(activity, "server-list");

        // Chooses the first server of the list (row 0 is the automatic choice).
        ListView list = activity.findViewById(R.id.lv_servers);
        list.getChildAt(1).performClick();
        runUntil(() -> shown(activity, R.id.cl_name_server_and_logo), 30);
        show(activity, "start-screen-server");

        // Opens the VIP screen from the drawer once the plans' prices are in, and taps the 1-month plan.
        runUntil(() -> !App.isRuLocation, 30);
        activity.findViewById(R.id.ll_open_vip_access).performClick();
        runUntil(() -> shown(activity, R.id.cl_one_month_subscribe) && activity.findViewById(R.id.cl_one_month_subscribe).getTag() != null
                && !((SwipeRefreshLayout) activity.findViewById(R.id.srl)).isRefreshing(), 30);
        show(activity, "vip-screen");
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.cl_one_month_subscribe).performClick();
        runUntil(() -> ShadowToast.shownToastCount() > toasts, 30);
        System.out.println("Toast after the tap on the 1-month plan: " + ShadowToast.getTextOfLatestToast());
        System.out.println("VIP: " + App.getSp().isVIPEnable());
        backend.stop();
    }

    /** Runs the main looper, in real time, until the condition holds. */
    static void runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Starts the activities the app asked Android for, as the host would, and shows each. */
    static void startAskedActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("The app asked Android for: " + intent);
                continue;
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            runUntil(() -> true, 1);
            show(started, type.getName());
        }
    }

    static boolean shown(ActivityView activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    static int serverRows(ActivityView activity) {
        ListView list = activity.findViewById(R.id.lv_servers);
        return list == null ? -1 : list.getChildCount() - list.getHeaderViewsCount();
    }

    /** Rows that show their ping and their flag. */
    static int rowsWithPing(ActivityView activity) {
        ListView list = activity.findViewById(R.id.lv_servers);
        int count = 0;
        for (int i = list == null ? 0 : list.getHeaderViewsCount(); list != null && i < list.getChildCount(); i++) {
            TextView ping = list.getChildAt(i).findViewById(R.id.tv_server_ping_time);
            ImageView flag = list.getChildAt(i).findViewById(R.id.iv_server_image);
            if (ping.isShown() && ping.getText().toString().endsWith("ms") && flag.getDrawable() != null) count++;
        }
        return count;
    }

    static void show(Activity activity, String name) throws Exception {
        // Lets running animations (e.g. Picasso's fade-in) end before the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + name + " ==");
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
