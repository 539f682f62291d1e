/*
 * Exercises the VIP screens for a user the backend never grants VIP: the billing plans, the
 * privacy options form, and the RU screen with its code field and web shop. openVip waits for a
 * non-RU location, then sets App.isRuLocation to pick which VIP fragment the drawer opens.
 * assertVipOff checks the stored VIP flag, the account and the screen title. Before each test, the
 * backend's url documents are set and App.isShowEeaAds is cleared.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;

import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.main.vip_access.main.FragmentView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The VIP screens, Play and RU by code; the backend refuses purchases and codes. */
public class VipTest extends AppTest {

    /**
     * This is the exact toast text the RU screen shows for a refused code, compared character for
     * character.
     */
    static final String WRONG_CODE = "Неверный или недействительный код!";

    @Before
    public void reset() {
        DomainChecker.urlsDoc = DomainChecker.urlsDoc1 = "https://" + backend.address() + "/docs/urls";
        // Clearing the flag lets the privacy test wait for the app itself to turn it on.
        App.isShowEeaAds = false;
    }

    /** Opens the VIP screen from the drawer, once the location is known (ru: as if it were Russia). */
    static Fragment openVip(ActivityView activity, boolean ru) throws InterruptedException {
        // Waiting first stops a late location answer from overwriting the value set next.
        runUntil(() -> !App.isRuLocation);
        App.isRuLocation = ru;
        activity.findViewById(R.id.ll_open_vip_access).performClick();
        // The RU flag decides which FragmentView class the wait expects.
        Class<?> type = ru ? free.vpn.proxy.secure.main.vip_access_ru.main.FragmentView.class : FragmentView.class;
        runUntil(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_content)));
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    static void assertVipOff(ActivityView activity) {
        assertFalse(App.getSp().isVIPEnable());
        assertNull(App.userAccount);
        assertEquals(App.getAppContext().getString(R.string.lbl_get_to_vip), text(activity, R.id.tv_title));
    }

    @Test
    public void plansShowTheirPricesAndATapOnOneEndsUnpaid() throws Exception {
        ActivityView activity = launch();
        openVip(activity, false);
        runUntil(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.srl)).isRefreshing());
        int[] ids = {R.id.tv_one_month_price, R.id.tv_one_month_currency, R.id.tv_six_month_price, R.id.tv_six_month_currency,
                R.id.tv_six_month_discount_percent, R.id.tv_twelve_month_price, R.id.tv_twelve_month_currency,
                R.id.tv_twelve_month_discount_percent};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) shown[i] = text(activity, ids[i]);
        // The per-month texts equal the plan price divided by its months: 23.94 / 6 = 3.99 and
        // 35.88 / 12 = 2.99.
        assertArrayEquals(new String[]{"$4.99", "4.99 USD/month", "$23.94", "3.99 USD/month", "Save 21%",
                "$35.88", "2.99 USD/month", "Save 41%"}, shown);
        assertFalse(shown(activity, R.id.tv_six_month_discount));

        // The purchases list is taken before the tap; an unpaid flow ends in the fail toast and
        // must report nothing.
        List<String> reported = backend.purchases();
        activity.findViewById(R.id.cl_one_month_subscribe).performClick();
        runUntil(() -> app.getString(R.string.lbl_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reported, backend.purchases());
        assertVipOff(activity);
    }

    @Test
    public void paidPurchaseIsConsumedReportedAndRefused() throws Exception {
        ActivityView activity = launch();
        openVip(activity, false);
        View sixMonths = activity.findViewById(R.id.cl_six_month_subscribe);
        runUntil(() -> sixMonths.getTag() != null);
        int reported = backend.purchases().size();
        // payNextFlow makes the next purchase flow end paid, so the six-month plan is reported
        // once to the backend.
        BillingClient.payNextFlow();
        sixMonths.performClick();
        runUntil(() -> app.getString(R.string.lbl_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reported + 1, backend.purchases().size());
        assertTrue(backend.purchases().get(reported).contains("\"product_id\":\"vpn.free.6.vpn\""));
        // The consume step is detected from its log line under the app's log tag.
        assertTrue(ShadowLog.getLogsForTag("VPNCheetah").stream().anyMatch(l -> l.msg.startsWith("[onPurchasesUpdated] [onConsumeResponse]")));
        assertVipOff(activity);
    }

    @Test
    public void privacyOptionsFormOpensFromTheVipScreen() throws Exception {
        ActivityView activity = launch();
        runUntil(() -> App.isShowEeaAds);
        openVip(activity, false);
        assertTrue(shown(activity, R.id.tv_eea_privacy));
        activity.findViewById(R.id.tv_eea_privacy).performClick();
        // The form is up until the main looper runs its completion.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // Running the posted completion closes the form, and the VIP screen is still there with
        // its privacy link.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.tv_eea_privacy));
    }

    @Test
    public void ruCodeOfWrongLengthIsRejectedAndEightCharactersAreRefused() throws Exception {
        ActivityView activity = launch();
        openVip(activity, true);
        EditText code = activity.findViewById(R.id.et_promocode);
        // Seven characters are rejected on the spot: the refusal toast shows at once and no
        // progress bar appears.
        code.setText("ABC1234");
        activity.findViewById(R.id.button3).performClick();
        assertEquals(WRONG_CODE, ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, R.id.progressBar2));

        // Eight characters sent with the IME done action start a backend check, shown by the
        // checking toast and the progress bar.
        code.setText("ABCD1234");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Проверяем код ...", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity, R.id.progressBar2));
        // The backend refuses the code, so code entry returns without progress and VIP stays off.
        runUntil(() -> WRONG_CODE.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity, R.id.cl_enter_code));
        assertFalse(shown(activity, R.id.progressBar2));
        assertVipOff(activity);
    }

    @Test
    public void ruWebShopSendsTheCodeAndHandsBankLinksOut() throws Exception {
        ActivityView activity = launch();
        openVip(activity, true);
        activity.findViewById(R.id.button4).performClick();
        WebView web = activity.findViewById(R.id.webView);
        assertTrue(web.isShown());
        assertFalse(shown(activity, R.id.cl_enter_code));
        assertEquals("https://vpn-shop.example/#/buy-code", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A success-payment address ending in a code makes the screen send that code, ABCD1234,
        // which the backend refuses.
        client.shouldOverrideUrlLoading(web, "https://vpn-shop.example/#/success-paymant/ABCD1234");
        runUntil(() -> WRONG_CODE.equals(ShadowToast.getTextOfLatestToast()));
        assertVipOff(activity);

        // A link with a non-web scheme must leave the app as an ACTION_VIEW intent rather than
        // load in the WebView.
        String bank = "bankapp://pay?order=17";
        client.shouldOverrideUrlLoading(web, bank);
        Intent out;
        // Started activities are skipped until one carries the bank link; out is null if the queue
        // empties first.
        do {
            out = shadowOf(app).getNextStartedActivity();
        } while (out != null && !bank.equals(out.getDataString()));
        assertNotNull("the bank link did not go out", out);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertFalse(bank.equals(shadowOf(web).getLastLoadedUrl()));
    }
}
