/*
 * Exercises the drawer's items and the start screen's VIP-for-free panel: opening the drawer, FAQ
 * and support message, share, rate us, the settings switches, the referral link, and the alert
 * shown instead when there is no network. Started intents are read from Robolectric's queue
 * through started, which drains it up to the first intent with the wanted action. sharedText
 * unwraps the chooser that share actions start. open clicks a drawer item and returns the fragment
 * view placed in main_content.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;

import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.model.Settings;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's actions and the start screen's "VIP for free". */
public class DrawerActionsTest extends AppTest {

    /**
     * The store page for this package; the shared text must contain it.
     */
    static final String PLAY_LINK = "https://play.google.com/store/apps/details?id=free.vpn.proxy.secure";

    /** The next activity the app started with this action. */
    Intent started(String action) {
        // Intents with other actions are consumed while searching, so a later call cannot see
        // them; if none matches, the test fails.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (action.equals(i.getAction())) return i;
        }
        throw new AssertionError("no " + action + " started");
    }

    /** The text of the ACTION_SEND that the started chooser offers. */
    String sharedText() {
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Clicks the drawer item and returns the screen it opens in main_content. */
    View open(ActivityView activity, int item) {
        activity.findViewById(item).performClick();
        // Idling runs the main-thread work the click queued, so the new fragment is in
        // main_content when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    @Test
    public void drawerOpensAndShowsGetVip() throws Exception {
        // Built by hand rather than with launch so the controller is at hand to pause and resume.
        ActivityController<ActivityView> controller = Robolectric.buildActivity(ActivityView.class).setup();
        ActivityView activity = controller.get();
        runUntil(() -> shown(activity, R.id.cl_start_stop_btn));
        ((TextView) activity.findViewById(R.id.tv_vip)).setText("");
        // The label is blanked and the activity paused and resumed, so the assertion shows that
        // resuming sets the get-VIP text again.
        controller.pause().resume();
        assertEquals(app.getString(R.string.lbl_get_to_vip), text(activity, R.id.tv_vip));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.iv_drawer).performClick();
        // Robolectric draws no frames; computeScroll is a frame's step of the drawer's slide.
        runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(shown(activity, R.id.ll_share));
    }

    @Test
    public void questionsShowFaqAndSendMessage() throws Exception {
        ActivityView activity = launch();
        View screen = open(activity, R.id.ll_questions);
        // The FAQ list must reach three rows before its text is read.
        runUntil(() -> ((ListView) screen.findViewById(R.id.lv_faq)).getChildCount() == 3);
        String faq = texts(screen.findViewById(R.id.lv_faq));
        assertTrue(faq, faq.startsWith("Is the service free?\nYes. Free servers")
                && faq.contains("Which apps go through the VPN?\nAll apps, unless"));

        // Counting first leaves messages saved by earlier sends out of the comparison.
        int before = backend.supportMessages().size();
        EditText message = screen.findViewById(R.id.et_message);
        // A blank message is sent first; the final check shows only the real one reaches the
        // backend.
        message.setText("  ");
        screen.findViewById(R.id.btn_send).performClick();
        message.setText("The Germany server is slow");
        screen.findViewById(R.id.btn_send).performClick();
        // The field is cleared once a message is sent, and success is reported as a toast.
        assertEquals("", message.getText().toString());
        runUntil(() -> app.getString(R.string.lbl_success).equals(ShadowToast.getTextOfLatestToast()));
        List<String> sent = backend.supportMessages();
        assertEquals(List.of("The Germany server is slow"), sent.subList(before, sent.size()));
    }

    @Test
    public void shareOffersThePlayLink() throws Exception {
        ActivityView activity = launch();
        activity.findViewById(R.id.ll_share).performClick();
        assertTrue(sharedText().contains(PLAY_LINK));
    }

    @Test
    public void rateUsOkOpensTheStorePage() throws Exception {
        ActivityView activity = launch();
        activity.findViewById(R.id.ll_rate_us).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK closes the dialog and opens this package's market page through ACTION_VIEW.
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=free.vpn.proxy.secure", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void settingsSwitchesAreSavedAndShownAgain() throws Exception {
        ActivityView activity = launch();
        View screen = open(activity, R.id.ll_settings);
        for (int id : new int[]{R.id.sw, R.id.sw1, R.id.sw2}) {
            // All three switches start off.
            assertFalse(((CompoundButton) screen.findViewById(id)).isChecked());
        }
        screen.findViewById(R.id.sw).performClick();
        screen.findViewById(R.id.sw2).performClick();
        // Settings are stored as JSON. After clicking sw and sw2, startAuto and noify are true and
        // update stays false, which pairs sw with startAuto, sw1 with update and sw2 with noify.
        Settings saved = new Gson().fromJson(App.getSp().getSettings(), Settings.class);
        assertTrue(saved.isStartAuto() && !saved.isUpdate() && saved.isNoify());

        // The screen's own drawer button leaves it. Reopening must build a new view whose switches
        // are restored from the saved settings.
        screen.findViewById(R.id.iv_drawer).performClick();
        View again = open(activity, R.id.ll_settings);
        assertTrue(again != screen);
        assertTrue(((CompoundButton) again.findViewById(R.id.sw)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.sw1)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw2)).isChecked());
    }

    @Test
    public void vipForFreeShowsAndSharesTheReferralLink() throws Exception {
        ActivityView activity = launch();
        activity.findViewById(R.id.cl_vip_free).performClick();
        runUntil(() -> shown(activity, R.id.tv_ref_link) && !text(activity, R.id.tv_ref_link).isEmpty());
        // The link is https on the backend's address with the guest referral path; the count must
        // show zero referrals.
        String link = "https://" + backend.address() + "/ref/guest";
        assertEquals(link, text(activity, R.id.tv_ref_link));
        assertEquals(app.getString(R.string.referals_count, 0), text(activity, R.id.tv_ref_count));
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(link, sharedText());
    }

    @Test
    public void withoutNetworkDrawerActionsShowTheAlert() throws Exception {
        ActivityView activity = launch();
        // A null active network means no connection here. Clearing the started activities lets the
        // final check see only what these clicks start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).clearNextStartedActivities();
        for (int item : new int[]{R.id.ll_share, R.id.ll_questions}) {
            activity.findViewById(item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            // Each item must show an alert carrying the connection-error title instead of acting,
            // and the start screen stays up.
            assertTrue(texts(alert.getWindow().getDecorView()).contains(app.getString(R.string.lbl_connected_error_title)));
            alert.dismiss();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shown(activity, R.id.cl_start_stop_btn));
    }
}
