/*
 * Calls code from the embedded modules directly: VpnTools' ping and chunked logging, the Xray
 * module's generated view binding, three ad mediation banner listeners, and App.startXray's write
 * of per-app proxy settings into MMKV. It then checks the SP preference store, where values
 * written through one SP are read back through a fresh one. That covers favourites, the own-ads
 * counter map, the share-info period list and the server token. Log output is read through
 * ShadowLog by tag, and mediation events through Recorder.
 */
package free.vpn.proxy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.belreren.xray.databinding.WidgetSwitchBinding;
import com.belvetec.ang.service.V2RayVpnService;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.monetization.ads.mediation.banner.MediatedBannerAdapter;
import com.monetization.ads.mediation.base.MediatedAdRequestError;
import com.tencent.mmkv.MMKV;
import com.yandex.mobile.ads.mediation.banner.AppNextBannerListener;
import com.yandex.mobile.ads.mediation.banner.BigoAdsBannerListener;
import com.yandex.mobile.ads.mediation.banner.ChartboostBannerAdListener;
import com.yandex.mobile.ads.mediation.base.AppNextAdapterErrorConverter;
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory;
import com.yandex.mobile.ads.mediation.base.ChartboostAdapterErrorFactory;

import de.blinkt.openvpn.VpnTools;

import free.vpn.proxy.secure.ads.ownmodel.AdsInfo;
import free.vpn.proxy.secure.utils.SP;
import free.vpn.proxy.secure.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import sg.bigo.ads.api.AdError;

/** The embedded modules' calls; then the preference rules the screens rest on. */
public class EmbeddedModulesTest extends AppTest {

    /** Records what a mediation banner listener reports, one line an event. */
    static class Recorder implements MediatedBannerAdapter.MediatedBannerAdapterListener {
        /**
         * Events in arrival order. The tests compare the whole list, so an extra or missing event
         * fails.
         */
        final List<String> events = new ArrayList<>();

        public void onAdImpression() {
            events.add("impression");
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdLeftApplication() {
            events.add("left");
        }

        public void onAdFailedToLoad(MediatedAdRequestError error) {
            events.add("failed " + error.getDescription());
        }
    }

    @Test
    public void vpnToolsPingsAndLogsInChunks() throws Throwable {
        // A loopback host answers with a non-negative result; an empty host gives -1.
        assertTrue(VpnTools.ping("127.0.0.11") >= 0);
        assertEquals(-1, VpnTools.ping(""));

        // 4,500 characters are split into chunks of at most 2,000: 2000, 2000 and 500. These
        // rejoin to the message in order, each logged at the level of the method called.
        String msg = "a".repeat(2000) + "b".repeat(2000) + "c".repeat(500);
        VpnTools.log("chunk.d", msg);
        VpnTools.logI("chunk.i", msg);
        VpnTools.logE("chunk.e", msg);
        int[] levels = {Log.DEBUG, Log.INFO, Log.ERROR};
        String[] tags = {"chunk.d", "chunk.i", "chunk.e"};
        for (int t = 0; t < 3; t++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tags[t]);
            assertEquals(List.of(2000, 2000, 500), logs.stream().map(l -> l.msg.length()).collect(Collectors.toList()));
            assertEquals(msg, logs.stream().map(l -> l.msg).collect(Collectors.joining()));
            for (ShadowLog.LogItem l : logs) assertEquals(levels[t], l.type);
        }
        Throwable cause = new IllegalStateException("cause");
        // With a throwable, the first chunk carries none and the last carries the cause.
        VpnTools.logE("chunk.th", msg, cause);
        List<ShadowLog.LogItem> withCause = ShadowLog.getLogsForTag("chunk.th");
        assertEquals(3, withCause.size());
        assertNull(withCause.get(0).throwable);
        assertSame(cause, withCause.get(2).throwable);
        // A null tag makes VpnTools log under its own tag, and its last line reads Method
        // log(null, null) although a message was passed.
        VpnTools.log(null, "lost");
        List<ShadowLog.LogItem> own = ShadowLog.getLogsForTag("VpnTools");
        assertEquals("Method log(null, null)", own.get(own.size() - 1).msg);
    }

    @Test
    public void widgetSwitchBindingInflatesAndBinds() {
        LinearLayout parent = new LinearLayout(app);
        // Inflating with attach set adds the root to parent, and the root is layoutSwitch itself.
        WidgetSwitchBinding binding = WidgetSwitchBinding.inflate(LayoutInflater.from(app), parent, true);
        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertSame(binding.getRoot(), binding.layoutSwitch);
        assertEquals(com.belreren.xray.R.id.image_switch, binding.imageSwitch.getId());
        assertSame(binding.imageSwitch, WidgetSwitchBinding.bind(binding.getRoot()).imageSwitch);
        // bind on a view lacking image_switch throws a NullPointerException whose message ends
        // with that id's name.
        NullPointerException missing = assertThrows(NullPointerException.class, () -> WidgetSwitchBinding.bind(new LinearLayout(app)));
        assertTrue(missing.getMessage(), missing.getMessage().endsWith("id/image_switch"));
    }

    @Test
    public void mediationBannerListenersForwardEvents() {
        Recorder appNext = new Recorder();
        AppNextBannerListener a = new AppNextBannerListener(appNext, new AppNextAdapterErrorConverter(), new BannerView(app));
        // A click is forwarded as both clicked and left, and an error as failed plus its
        // description.
        a.adImpression();
        a.onAdClicked();
        a.onError(new AppnextError("No Ads"));
        assertEquals(List.of("impression", "clicked", "left", "failed No Ads"), appNext.events);

        Recorder bigo = new Recorder();
        BigoAdsBannerListener b = new BigoAdsBannerListener(bigo, new BigoAdsErrorFactory());
        b.onAdImpression();
        b.onAdClicked();
        // The error's message becomes the failure description; the code is not part of what is
        // checked.
        b.onAdError(new AdError(1001, "no fill"));
        assertEquals(List.of("impression", "clicked", "left", "failed no fill"), bigo.events);

        Recorder chartboost = new Recorder();
        ChartboostBannerAdListener c = new ChartboostBannerAdListener(chartboost, new ChartboostAdapterErrorFactory());
        Banner banner = new Banner("default");
        c.onImpressionRecorded(new ImpressionEvent());
        // A click with a null error reports clicked and left; a click that carries a ClickError
        // reports nothing.
        c.onAdClicked(new ClickEvent(banner), null);
        c.onAdClicked(new ClickEvent(banner), new ClickError());
        assertEquals(List.of("impression", "clicked", "left"), chartboost.events);
    }

    @Test
    public void xrayStartStoresPerAppSettings() {
        // The comma-separated DNS list must be copied unchanged into pref_remote_dns.
        App.appconfigDnsServers = "127.0.0.53,127.0.1.1";
        Set<String> apps = Set.of("org.example.browser", "org.example.mail");
        App.startXray("vless://6f1c2a3e-8b4d-4e5f-9a0b-1c2d3e4f5a6b@127.0.0.13:443?encryption=none&security=none&type=tcp#US", apps);
        // Starting V2RayVpnService is the host's part once App.startXray has been called. The
        // settings are then read from the SETTING store in multi-process mode.
        hostStartsService(V2RayVpnService.class);
        MMKV settings = MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
        assertEquals(apps, settings.decodeStringSet("pref_per_app_proxy_set"));
        assertEquals("127.0.0.53,127.0.1.1", settings.decodeString("pref_remote_dns"));
        // Defaults opposite to the expected values make a missing key fail the check.
        assertTrue(settings.decodeBool("pref_per_app_proxy", false));
        assertFalse(settings.decodeBool("pref_bypass_apps", true));
    }

    @Test
    public void preferencesKeepWhatTheAppSaves() {
        SP sp = App.getSp();
        Set<String> favourites = sp.getFavList();
        // Removing 11 from the set after setFavList leaves the stored set unchanged, as a fresh SP
        // still returns both.
        favourites.add("13");
        favourites.add("11");
        sp.setFavList(favourites);
        favourites.remove("11");
        Set<String> kept = new SP().getFavList();
        assertEquals(Set.of("11", "13"), kept);
        kept.remove("11");
        sp.setFavList(kept);
        assertEquals(Set.of("13"), new SP().getFavList());

        // App.onCreate stores an empty map; the presenter adds counters under the item id.
        HashMap<Integer, AdsInfo> ads = sp.getOwnAdsList();
        assertTrue(ads.isEmpty());
        AdsInfo info = new AdsInfo();
        info.setCountShown(2);
        info.setSessionLastShowAd(7);
        // Counters are stored by item id and come back through a fresh SP.
        ads.put(5, info);
        sp.setOwnAdsList(ads);
        assertEquals(7, new SP().getOwnAdsList().get(5).getSessionLastShowAd());
        assertEquals(2, new SP().getOwnAdsList().get(5).getCountShown());

        // The default share period does not contain 0. After storing [3, 7], 7 is found and 5 is
        // not.
        assertFalse(Utils.arrayListContainValue(sp.getShareInfoPeriod(), 0));
        sp.setShareInfoPeriod("[3, 7]");
        assertTrue(Utils.arrayListContainValue(new SP().getShareInfoPeriod(), 7));
        assertFalse(Utils.arrayListContainValue(new SP().getShareInfoPeriod(), 5));

        sp.saveServerToken("token-1");
        assertEquals("token-1", new SP().getServerToken());
        // Saving null clears the token, so reading gives null.
        sp.saveServerToken(null);
        assertNull(new SP().getServerToken());
    }
}
