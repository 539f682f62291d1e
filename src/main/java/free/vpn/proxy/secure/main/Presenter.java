/*
 * Runs the main screen's startup and menu logic, and handles the callbacks its repositories
 * deliver. At start it checks the API domain: first the saved domain, then a cached or downloaded
 * domain list checked in parallel, then two built-in mirrors. The first domain that answers "ok"
 * fixes the base URL and leads to the server-list request. A successful server list pings the
 * servers in the background, asks for location and remote config, and opens the main fragment
 * after two seconds; when no tunnel is up, that step then resolves the VIP status by saved token
 * or purchase history and falls back to the app's own ads. State is shared through static fields
 * on App and DomainChecker and the store returned by App.getSp(), plus this object's result list
 * and found-domain flag.
 */
package free.vpn.proxy.secure.main;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.BuildConfig;
import free.vpn.proxy.secure.ads.ownmodel.AdsInfo;
import free.vpn.proxy.secure.ads.ownmodel.Item;
import free.vpn.proxy.secure.ads.ownmodel.MyOwnAds;
import free.vpn.proxy.secure.ads.ownmodel.OwnAdsListener;
import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.main.server_list.OnServerListCallback;
import free.vpn.proxy.secure.model.Account;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.Utils;
import free.vpn.proxy.secure.utils.UtilsKt;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the callback object to every repository call, so all network results come back through
 * the methods below.
 */
public class Presenter implements Contract.Presenter, OnServerListCallback {

    Contract.View mView;
    Contract.Repository mRepository;
    free.vpn.proxy.secure.main.app_vpn.Contract.Repository mAppRepository;
    free.vpn.proxy.secure.main.server_list.Contract.Repository mServerListRepository;
    /**
     * Always this instance; it is kept so that the anonymous billing listeners inside isUserAuth
     * can hand the presenter to the repository, since this refers to the listener there.
     */
    Contract.Presenter mPresenter;

    /**
     * Set to true once a downloaded domain list has been handed to the parallel check.
     */
    boolean isDomainFromUrlLoaded = false;
    /**
     * Set once by the first "ok" result and not cleared here; later "ok" results from the same
     * parallel round are ignored, and no fallback runs.
     */
    boolean isFoundDomain = false;

    /**
     * Holds one entry per finished domain check, null and failed results included; its size is
     * compared with DomainChecker.domains.size() to tell when a round is over.
     */
    List<String> resultWorked = new ArrayList<>();

    public Presenter(Contract.View view) {
        this.mView = view;
        mRepository = new Repository();
        mAppRepository = new free.vpn.proxy.secure.main.app_vpn.Repository();
        mServerListRepository = new free.vpn.proxy.secure.main.server_list.Repository();
        mPresenter = this;
    }

    @Override
    public void onAuthButtonClick() {
        mView.authUser();
    }

    @Override
    public void onClickVpnStop() {
    }

    @Override
    public void onUpdateClick() throws JSONException {
    }

    /**
     * Dismissing the update dialog continues the normal startup path.
     */
    @Override
    public void onUpdateCancelClick() {
        startMainScreen();
    }


    /**
     * Nothing happens for VIP users. The listener is set before getAdsData so that the load result
     * reaches it, and a null result shows no ad.
     */
    void  prepareOwnAds() {
        Log.d("this", "prepare own ads");
        //prepare own ads
        if (!App.getSp().isVIPEnable()) {
            App.ownAds.setOwnAdsListener(new OwnAdsListener() {

                @Override
                public void onAdsLoadDone(String result) {
                    if (result != null) {
                        showOwnAds();
                    }
                }
            });
            App.ownAds.getAdsData();
        }
    }

    /**
     * Clears the VIP flag first, so it stays false unless onRegUserSuccess sets it again. With a
     * saved token the user is fetched with that token. Otherwise the token of the first
     * purchase-history record is used, and when there is no purchase the code sets the
     * notification time to now and prepares the own ads. If billing setup does not return OK,
     * nothing further happens.
     */
    @Override
    public void isUserAuth(boolean needOpenScreen) {
        mView.showUserInfo();

        String token = App.getSp().getServerToken();

        App.getSp().setISVipEnable(false);
        if (token != null) {

            App.getSp().setLastTimeShowNotification(0);
            // The token is read a second time from the store rather than taken from the local
            // variable; both give the same value at this point.
            mRepository.getUser(mPresenter, App.getSp().getServerToken(), true, false, null);
        } else {
            App.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.

                        App.billingClient.queryPurchaseHistoryAsync(
                                BillingClient.SkuType.INAPP,
                                new PurchaseHistoryResponseListener() {
                                    @Override
                                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> queryPurchasesResult) {
                                        // Only the first record's purchase token is sent, whatever
                                        // the number of records.
                                        if (queryPurchasesResult != null && queryPurchasesResult.size() > 0) {
                                            String purchaseInfo = queryPurchasesResult.get(0).getPurchaseToken();
                                            mRepository.getUser(mPresenter, purchaseInfo, false, false, null);
                                        } else {
                                            App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
                                            prepareOwnAds();
                                        }
                                    }
                                }
                        );
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A lost billing connection is only logged, with no retry and no ad fallback.
                    Log.d("VPNCheetah", "[onBillingSetupFinished] FAIL");
                }
            });
        }
    }

    @Override
    public void onViewCreated() {
        // Without a network only the dialog is shown and no domain check starts, so startup stops
        // here until this method runs again.
        if (Utils.isNetworkConnected()) {
            mView.hideToolBar();
            DomainChecker.currentIndex = 0;
            mRepository.checkDomainForBan(this, true);
        } else {
            mView.showEnableInternetDialog();
        }
    }

    @Override
    public void onVIPAccessClick() {
        if (Utils.isNetworkConnected()) {
            // Users located in Russia get a separate VIP screen.
            if (!Utils.isRuLocation()) {
                mView.openVIPAccess();
            } else {
                mView.openVIPAccessRU();
            }
        } else {
            mView.showEnableInternetDialog();
        }
    }

    @Override
    public void onOpenDrawerClick() {
        mView.openDrawer();
    }


    @Override
    public void onAppSettingsClick() {
        if (Utils.isNetworkConnected()) {
            // While the tunnel is up, app settings are blocked and an alert is shown instead.
            if (!App.isConnected) {
                mView.openAppSettings();
            } else {
                mView.showTunnelAlertDialog();
            }
        } else {
            mView.showEnableInternetDialog();
        }
    }

    public void onRateUs() {
        mView.rateUs();
    }

    @Override
    public void onQuestionsClick() {
        if (Utils.isNetworkConnected()) {
            mView.openQuestions();
        } else {
            mView.showEnableInternetDialog();
        }
    }


    @Override
    public void onShareClick() {
        if (Utils.isNetworkConnected()) {
            mView.openShare();
        } else {
            mView.showEnableInternetDialog();
        }
    }


    @Override
    public void onSettingsClick() {
        mView.openSettings();
    }

    @Override
    public void onRateWasSet(int mark, String message) {
        mView.openGooglePlayAppForRate();
    }

    @Override
    public void onResume() {
        // Any exception thrown by the view is ignored, so the menu may simply stay stale.
        try {
            mView.updateVipInfoInLeftMenu();
            if (App.userAccount != null) {
                mView.showUserInfo();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRegUserSuccess(Account accountInfo, boolean need_open_screen) {
        try {
            App.userAccount = accountInfo;
        mView.showProgress(false);

        App.getSp().setLastTimeShowNotification(0);
        App.getSp().setISVipEnable(Long.parseLong(accountInfo.getVpn_plan_exp_date()) * 1000L  > Calendar.getInstance().getTimeInMillis());

        App.checkTimeLeftFreeVPN();

        // The expiry test is repeated here: an active plan keeps the access token, and an expired
        // one clears the token and the account and goes to own ads.
        if (Long.parseLong(accountInfo.getVpn_plan_exp_date()) * 1000L > Calendar.getInstance().getTimeInMillis()) {
            App.getSp().setLastTimeShowNotification(0);
            App.getSp().saveServerToken(accountInfo.getAccess_token());
        } else {
            App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());
            App.getSp().saveServerToken(null);
            App.userAccount = null;

            prepareOwnAds();

        }
        mView.updateVipInfoInLeftMenu();

        } catch (Exception e) {
            App.getSp().setISVipEnable(false);
            App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());

        }
    }

    @Override
    public void onRegUserFail(String error) {
        App.userAccount = null;
        App.getSp().setLastTimeShowNotification(Calendar.getInstance().getTimeInMillis());

        prepareOwnAds();
    }

    @Override
    public void onSendRateMessageFail() {
        mView.showRateSendMessageFail();
    }

    @Override
    public void onSendRateMessageSuccess() {
        mView.showRateSendMessageSuccess();
    }

    @Override
    public void onRateUsClick() {
        mView.rateUs();
    }

    @Override
    public void onGetVipFree() {
        mView.getVipFree();
    }

    @Override
    public void onOpenServerListClick(boolean showAlert) {
        if (Utils.isNetworkConnected()) {
            if (!App.isConnected) {
                mView.openServerList(false);
            } else {
                if (showAlert)
                    mView.showDisconnectAlertDialog();
            }
        } else {
            mView.showEnableInternetDialog();
        }
    }

    /**
     * The toolbar is shown at once, but the fragment opens only after the 2000 ms delay. The user
     * check runs only when no tunnel is up, because isUserAuth resets the VIP flag.
     */
    void startMainScreen() {
        mView.showToolBar();

        if (Utils.isNetworkConnected()) {

            // The main fragment opens 2 seconds later, without blocking the calling thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                mView.openMainStartFragment();


                VpnStatus.getCurrentConnectionStatus();

                if (!App.isConnected) {
                    isUserAuth(false);
                }
            }, 2000);
        } else {
            mView.showEnableInternetDialog();
        }
    }

    /**
     * The first three parts count two digits each, missing ones as 0, so "6.0.1" gives 60001 and
     * "7.0" gives 70000. Null or unparsable input gives 0.
     */
    int getVersionInt(String version) {
        Integer vers = 0;
        try {
            String[] parts = (version + ".0.0").split("\\.");
            vers = (Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1])) * 100 + Integer.parseInt(parts[2]);
        } catch (Exception e) {

        }
        return vers;
    }

    @Override
    public void onGetConfigDone(String config, boolean showShareInfo) {

        if (config != null) {
            JSONObject json = null;

            try {
                json = new JSONObject(config);

                long t = json.getLong("time_reconnect");

                // The value is in minutes and is stored in milliseconds; 5 becomes 300000. Because
                // t is a long, the multiplication does not overflow int.
                App.getSp().setTimeReStartVPN(t * 60 * 1000);

                App.update = json.getJSONObject("update");

                App.bannerImageUrl = json.getString("banner_image_url");
                App.bannerForwardUrl = json.getString("banner_forward_url");
                App.adsTypeRu = json.getInt("ads_type_ru");
                App.disableInnerAds = json.getInt("disable_inner_ads");
                App.delayBeforeShowAds = json.getInt("delay_ads_show");
                App.showInnerYandexAdsOnStart = json.getInt("show_inner_yandex_ads_on_start");
                App.delayAfterSuccessConnect = json.getInt("delay_ads_after_success_connect");

                try {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    // The dns array is parsed with Gson, passed through UtilsKt.takeRandom with 2,
                    // and joined with commas. Any failure leaves App.appconfigDnsServers as it
                    // was.
                    List<String> list = new Gson().fromJson(json.getJSONArray("dns").toString(), listType);

                    list = UtilsKt.takeRandom(list, 2);

                    App.appconfigDnsServers =  String.join(",", list);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only 1 enables the flag; any other number disables it, and a missing key
                    // keeps the previous value.
                    App.useNewLogicTestVpnServers = (json.getInt("enable_local_cheker") == 1) ? true : false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    App.portNewLogic = json.getInt("local_cheker_port");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // current app version code
                Integer currentVersionCode = BuildConfig.VERSION_CODE;

                // The update dialog appears only when the version code lies within [version_min,
                // version_max] and is_enable is 1: 136 with min 130 and max 140 shows it.
                if (currentVersionCode >= App.update.getInt("version_min") && currentVersionCode <= App.update.getInt("version_max") && App.update.getInt("is_enable") == 1) {
                    // If update has no version_min, version_max or is_enable key, the exception
                    // aborts the rest of the config handling.
                    mView.showUpdateDialog();
                }

                try {
                    // Optional key; when it is missing, App.popUpStartShow keeps its earlier
                    // value.
                    App.popUpStartShow = json.getInt("pop_star_show");
                } catch (Exception ex){

                }

                // our_app_popup.show_interval is required, and the string is stored as it is, to
                // be matched against session counts later.
                String shareInfoPeriod = json.getJSONObject("our_app_popup").getString("show_interval");

                App.getSp().setShareInfoPeriod(shareInfoPeriod);

                // The dialog fires only in the session whose count is exactly 10, and only when
                // the popup flag is 1 and the language check passes.
                if (App.popUpStartShow == 1 && Utils.isRuLanguage() && App.getSp().getCountSession() == 10) {
                    //harasment
                    mView.showHarasmentDialog();
                }

                // Utils.arrayListContainValue tests the stored show_interval against the current
                // session count; the same test is used in showOwnAds.
                boolean confirmShowShareInfo = Utils.arrayListContainValue(App.getSp().getShareInfoPeriod(), App.getSp().getCountSession());

                // The share popup is suppressed in the session where the harassment dialog shows,
                // and also needs showShareInfo.
                if (Utils.isRuLanguage() && confirmShowShareInfo && !(App.popUpStartShow == 1 && Utils.isRuLanguage() && App.getSp().getCountSession() == 10) && showShareInfo) {
                    mView.shareInfoAboutUs();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            try {
                // Read only when the block above finished without an exception; a missing key
                // leaves App.adsDomain unchanged.
                App.adsDomain = json.getString("ads_domain");
            } catch (Exception ex){

            }

        }
    }

    private void showOwnAds() {
        // Own ads are skipped in any session where the share popup is due, so the two never
        // compete.
        boolean confirmShowShareInfo = Utils.arrayListContainValue(App.getSp().getShareInfoPeriod(), App.getSp().getCountSession());

        if (!confirmShowShareInfo) {

            try {
                // Shows in session 1 or whenever the session count is a multiple of the period;
                // with a period of 3 that means sessions 1, 3, 6, 9. A period of 0 throws
                // ArithmeticException from the modulo, so nothing is shown, except in session 1,
                // where the first test short-circuits.
                if (((App.myOwnAds != null && App.getSp().getCountSession() == 1) || (App.myOwnAds != null && App.getSp().getCountSession() % App.myOwnAds.getSettings().gettSessionsPeriod() == 0))) {

                    App.myOwnAdsItem = chooseAdsForShow(App.myOwnAds);
                    if (App.myOwnAds != null && App.myOwnAdsItem != null) {

                        // getVersionInt returns 0 for a null or unparsable minimum, and that value
                        // counts as no limit in the test below.
                        Integer minVer = getVersionInt(App.myOwnAds.getSettings().getMinAppVersion());
                        // The ad is allowed when the minimum version is absent, zero, or at most
                        // 6.0.1, and "6.0.1" is not listed as disabled.
                        if ((App.myOwnAds.getSettings().getMinAppVersion() == null || minVer == 0 || getVersionInt("6.0.1") >= minVer) && (App.myOwnAds.getSettings().getDisabledVersions() == null || (App.myOwnAds.getSettings().getDisabledVersions() != null && !App.myOwnAds.getSettings().getDisabledVersions().contains("6.0.1")))) {

                            // The chosen item's entry is updated in place: its shown count goes up
                            // by one and its last-show session is set to the current one, with a
                            // save after each change. When the entry is missing, the ad is still
                            // shown but not counted.
                            HashMap<Integer, AdsInfo> adsList = App.getSp().getOwnAdsList();

                            if (adsList != null && adsList.containsKey(App.myOwnAdsItem.getId())) {
                                adsList.get(App.myOwnAdsItem.getId()).setCountShown(adsList.get(App.myOwnAdsItem.getId()).getCountShown() + 1);
                                App.getSp().setOwnAdsList(adsList);

                                adsList.get(App.myOwnAdsItem.getId()).setSessionLastShowAd(App.getSp().getCountSession());
                                App.getSp().setOwnAdsList(adsList);
                            }

                            mView.showOwnAds();
                        }
                    }

                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Goes through the items in list order and returns the first eligible one; items seen for the
     * first time get a fresh AdsInfo that is saved before the check. An item qualifies when it has
     * been shown fewer times than its maximum, the session has reached its start session, and it
     * has either never been shown or the session is at least lastShow + period: shown once in
     * session 4 with period 3, it is eligible again from session 7. Any exception, or no match,
     * gives null.
     */
    private Item chooseAdsForShow(MyOwnAds ownAds) {

        try {

            for (Item adsItem : ownAds.getItems()) {

                if (!App.getSp().getOwnAdsList().containsKey(adsItem.getId())) {

                    HashMap<Integer, AdsInfo> adsList = App.getSp().getOwnAdsList();
                    AdsInfo adsInfo = new AdsInfo();
                    adsList.put(adsItem.getId(), adsInfo);
                    App.getSp().setOwnAdsList(adsList);
                }

                AdsInfo adsInfo = App.getSp().getOwnAdsList().get(adsItem.getId());

                if (adsInfo.getCountShown() < adsItem.getmShowCount() && App.getSp().getCountSession() >= adsItem.getkSessionStart() && (adsInfo.getCountShown() == 0 || (App.getSp().getCountSession() >= adsInfo.getSessionLastShowAd() + adsItem.getnSessionsPeriod()))) {
                    return adsItem;
                }

            }
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public void onGetMyIpDone(String ip) {
        try {
            App.isRuLocation = ip.equals("Russia");
            if (!App.isConnected) {
                if (Utils.isRuLocation()) {
                    mView.initAds();
                } else {
                    // This branch is reached only when Utils.isRuLocation() was false, and it
                    // additionally requires App.isRuLocation to be false before the EEA ads start.
                    if (!App.isRuLocation) {
                        mView.initEeaAds();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void loadEeaAds() {

        // The reward ad is requested first, and the interstitial is requested one second later on
        // the main looper.
        mView.loadReward();

        // Keeps 1 second between the reward load and the interstitial load, without blocking the
        // calling thread.
        new Handler(Looper.getMainLooper()).postDelayed(mView::loadIntersital, 1000);

    }

    @Override
    public void onCheckDomainResultDone(String result, boolean isLocalDomains) {
        String domain = DomainChecker.domain;

        Log.d("this", "count run=");

        resultWorked.add(result);

        if (!isFoundDomain && result != null && result.equals("ok")) {

            LogHelper.writeLog(domain + " worked");

            // The domain is saved so that onCheckDomainResultDoneFirst applies it on the next
            // launch; the base URL is then rebuilt from the new domain before the server list is
            // requested.
            App.getSp().setLastSuccessDomain(domain);
            DomainChecker.setDomain(domain);
            NetworkService.updateBaseUrl();

            mServerListRepository.getServerList(this);
            isFoundDomain = true;
        } else {
            // Runs once the number of collected results reaches the number of domains.
            // resultWorked is cleared when the local round starts, so only its results count then.
            if (!isFoundDomain && resultWorked.size() == DomainChecker.domains.size()) {
                if (!isLocalDomains) {
                    checkLocalDomains(true);
                } else {
                    mView.showCheckDomainError();
                    mRepository.failConnectToSupport();
                }

            }
        }
    }

    /**
     * resultWorked is cleared before the domain list is replaced, so the end-of-round count
     * compares against the two mirrors only. The flag is passed unchanged to
     * checkDomainInParallel.
     */
    void checkLocalDomains(boolean needRepeatEmptyDomainsState) {

        resultWorked.clear();
        DomainChecker.domains.clear();
        DomainChecker.domains.add("primary-mirror.example");
        DomainChecker.domains.add("backup-mirror.example");

        App.domainChecker.checkDomainInParallel(this, DomainChecker.domains, needRepeatEmptyDomainsState);
    }

    @Override
    public void onCheckDomainResultDoneFirst(String result, boolean isStart) {
        Log.d("this", "saved domain=" + App.getSp().getLastSuccessDomain());
        if (App.getSp().getLastSuccessDomain() != null) {
            DomainChecker.setDomain(App.getSp().getLastSuccessDomain());
            NetworkService.updateBaseUrl();
        }

        if (result != null && result.equals("ok")) {
            mView.showProgress(false);
            Log.d("this", "[onCheckDomainResultDoneFirst]" + result);
            mServerListRepository.getServerList(this);
        } else {
            Log.d("this", "[onCheckDomainResultDoneFirst] else" + result);

            // A domain list already held in App.domainListStorage is reused through the same path
            // as a freshly downloaded one, and no request is made.
            if (App.domainListStorage != null) {
                onUpdateUrlsDone(App.domainListStorage);
            } else
                mRepository.updateUrlsList(this);
        }
    }

    @Override
    public void onUpdateUrlsDone(List<String> data) {
        if (data != null) {
            isDomainFromUrlLoaded = true;

            DomainChecker.domains.clear();
            DomainChecker.domains.addAll(data);
            App.domainChecker.checkDomainInParallel(this, DomainChecker.domains, false);
        } else {
            checkLocalDomains(true);
        }
    }

    @Override
    public void onServerListDoneSuccess(List<Server> mServers) {
        // The servers are stored before pinging, and the ping thread writes ping times into these
        // same objects.
        App.mServerList = mServers;

        pingServers(App.mServerList);

        // Russia is assumed until the location answer in onGetMyIpDone overwrites the flag.
        App.isRuLocation = true;

        //check location
        mRepository.getMyIp(this);
        //get config
        mRepository.getAppConfig(this);

        // startMainScreen runs without waiting for the location or config replies, which arrive
        // through their own callbacks.
        startMainScreen();
    }

    void pingServers(List<Server> servers) {

        // Each call starts one background thread that pings the servers one after another; an
        // exception stops the remaining pings, and servers not yet reached keep their previous
        // ping time.
        new Thread(() -> {
            try {
                for (Server server: servers) {
                    server.setPingTime(Utils.ping(server.getIp()));
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }).start();
    }

    @Override
    public void onServerListDoneWithError(String error) {
        mView.showCheckDomainError();
    }

    @Override
    public void onShareInfoWasSet(int resultSet) {
    }
}
