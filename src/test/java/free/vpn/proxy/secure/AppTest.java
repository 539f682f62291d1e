package free.vpn.proxy.secure;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.main.start.FragmentView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import backend.StubBackend;

/**
 * Runs the app as Android would under Robolectric, against the stand-in backend. Each test class
 * runs in its own JVM (see the pom); the app's static state is put back before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public abstract class AppTest {

    protected static StubBackend backend;
    protected App app;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) backend = StubBackend.start(new File(System.getProperty("storage.folder")));
    }

    @Before
    public void startApp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers with the process.
        Robolectric.setupContentProvider(PicassoProvider.class, "free.vpn.proxy.secure.com.squareup.picasso");
        // The user granted VPN consent before.
        ShadowVpnService.setPrepareResult(null);
        App.setFragmentView(null);
        VpnStatus.updateStateString("NOPROCESS", null, R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
        App.isConnected = false;
        App.mServerList = null;
        App.currentServer = null;
        App.isAutoChooseServer = true;
        App.userAccount = null;
        App.ads1 = null;
        App.myOwnAds = null;
        App.myOwnAdsItem = null;
        App.useNewLogicTestVpnServers = false;
        App.lastServerConfig = null;
        DomainChecker.domain = null;
        // Storage answers before any screen is opened.
        App.domainListStorage = null;
        runUntil(() -> App.domainListStorage != null);
    }

    /** Runs the main looper (its clock ten times faster than real time) until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(25)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and waits for the start screen with its button. */
    protected ActivityView launch() throws InterruptedException {
        ActivityView activity = Robolectric.buildActivity(ActivityView.class).setup().get();
        runUntil(() -> shown(activity, R.id.cl_start_stop_btn));
        return activity;
    }

    protected static FragmentView startScreen(ActivityView activity) {
        return (FragmentView) activity.getSupportFragmentManager().findFragmentByTag("main_fragment");
    }

    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown()) {
            if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Does Android's part for the activity of this class that the app started, and returns it. */
    protected <T extends Activity> T hostStartsActivity(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Does Android's part for the next service the app started, and returns it. */
    protected <T extends Service> T hostStartsService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Registers the service that Android would bind for this class. */
    protected <T extends Service> T hostBindsService(Class<T> type) {
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }
}
