/*
 * Drives the start screen's connect flow. A connect click asks the view to prepare the VPN. Once
 * permission is granted, a server is picked, either the current one, the best by ping, or the
 * first that passes a check. Non-VIP users are then shown a rewarded ad, and its callback fetches
 * the config. VIP users fetch the config at once. The config request result either starts the VPN,
 * retries once, or shows an error. State is shared through App statics such as currentServer,
 * isConnected and the preferences.
 */
package free.vpn.proxy.secure.main.start;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.api.NewLogicConnectToServer;
import free.vpn.proxy.secure.api.OnServerCheckResultDone;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.model.ServerConfig;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Presenter implements Contract.Presenter {

    /**
     * Set true by the disconnect button and the disconnect dialog, and reset to false on each
     * permission grant.
     */
    boolean isBtnDisconnectClick;
    /**
     * Holds the config last passed to startVpn; reconnect reuses it.
     */
    ServerConfig lastServerConfig;
    Activity mContext;

    free.vpn.proxy.secure.main.server_list.Contract.Repository mRepositorySL;
    free.vpn.proxy.secure.main.app_vpn.Contract.Repository mRepositoryApp;
    Contract.Repository mRepository;
    Contract.View mView;
    /**
     * Set true on every permission grant; onRewardedShowed checks it to decide between fetching
     * the config and showing an error.
     */
    boolean isGotRewarded = true;
    boolean isConnectSuccess = true;
    private boolean isFirstConnect = true;
    /**
     * Allows one retry of a failed config fetch per connect attempt, and is reset in
     * onVpnPermissionSuccessDone.
     */
    boolean isFirstGetConfig= true;
    free.vpn.proxy.secure.main.Repository mainRepository;
    private boolean isSecondConnect;

    public Presenter(Contract.View view, Activity c) {
        mView = view;
        mRepositorySL = new free.vpn.proxy.secure.main.server_list.Repository();
        mRepository = new Repository();
        mRepositoryApp = new free.vpn.proxy.secure.main.app_vpn.Repository();
        mainRepository = new free.vpn.proxy.secure.main.Repository();
        mContext = c;
    }

    @Override
    public void onViewCreated() {
        showDotIndicator(App.isConnected);


    }

    void startTimer() {
        // The timer runs 6 s with ticks every 1 s. Integer division turns, for example, 5999 ms
        // into 5, so the dots show about 5 down to 1.
        new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mView.updateDotIndicator((millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mView.hideDotIndicator();
                mView.showHideStartStopButton(true);
                mView.invalidateServerInfo(App.currentServer);
            }
        }.start();
    }

    void showDotIndicator(boolean isConnected) {
        // Only the first call on a first run hides the button and starts the countdown. The flag
        // is cleared at the end, so later calls show the button and server at once.
        if (App.isAppRunFirst) {
            mView.showHideStartStopButton(false);
            mView.showDotIndicator(!isConnected);
            startTimer();
        } else {
            mView.showHideStartStopButton(true);
            mView.invalidateServerInfo(App.currentServer);
        }
        App.isAppRunFirst=false;
    }

    void getServerConfig() {
        try {
            // Any exception here, including one from a null current server, is only printed, and
            // no config callback follows.
            final int serverID = App.currentServer.getOpenvpn_servers_id();
            mRepository.getServerConfigById(serverID, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBtnConnectClick() {

        mView.prepareVPN();
    }

    void startVpn(ServerConfig config) {
        try {
            lastServerConfig = config;
            // If opening the VPN or reading the app lists throws, the view shows a config error.
            mView.openVPN(config, mRepositoryApp.getVPNAppList(), mRepositoryApp.getVPNAppListDisable());
        } catch (Exception e) {
            e.printStackTrace();
            mView.showVpnConfigError();
        }
    }


    @Override
    public void onBtnDisconnectClick() {
        isBtnDisconnectClick = true;
        mView.showDialogDisconnect();

    }

    @Override
    public void onVpnConnectedSuccess() {
        mView.showPB(false);
        mView.vpnConnectedSuccess();
        mView.enableStartStopButton(true);
        mView.invalidateServerInfo(App.currentServer);
        mView.addByteCounterListener();
        isConnectSuccess = true;
        App.isConnected = true;
        if (!App.getSp().isVIPEnable())
            mView.showTimeToDisconnect(true);
        // The run counter goes up on each success; the rate prompt appears when it reaches 1, 5 or
        // 20.
        App.getSp().setCountRun(App.getSp().getCountRun() + 1);
        if (App.getSp().getCountRun() == 1 || App.getSp().getCountRun() == 5 || App.getSp().getCountRun() == 20)
            mView.rateUs();
        // The first success time, and the success count bump that goes with it, are recorded only
        // while the stored time is still 0.
        if (App.getSp().getTimeLastSuccessConnect() == 0L) {
            App.getSp().setTimeLastSuccessConnect(new Date().getTime());
            App.getSp().setCountSuccessConnect(App.getSp().getCountSuccessConnect() + 1);
        }

    }

    @Override
    public void onOpenVpnDialogResult(boolean result) {
        // The dialog result is ignored, so the config fetch starts either way.
        getServerConfig();
    }

    @Override
    public void onServerConfigRequestDone(ServerConfig config) {
        // The global config is overwritten even when the request failed and config is null.
        App.lastServerConfig = config;
        if (config != null) {
            startVpn(config);
        } else {
            mView.showPB(false);
            mView.enableStartStopButton(true);
            mView.showHideStartStopButton(true);
            // The first null result triggers one more fetch. A second null in the same attempt
            // shows the config error.
            if (isFirstGetConfig)
                getServerConfig();
            else
                mView.showVpnConfigError();
            isFirstGetConfig = false;
        }
    }

    @Override
    public void onRewardedReward() {

    }

    @Override
    public void onRewardedShowed() {
        // After the rewarded ad, either the config fetch starts with a progress bar, or the button
        // comes back with an error.
        if (isGotRewarded) {
            mView.showHideStartStopButton(false);
            mView.showPB(true);
            getServerConfig();
        } else {
            mView.showHideStartStopButton(true);
            mView.showPB(false);
            mView.showRewardedError();
            mView.enableStartStopButton(true);
        }

    }

    @Override
    public void onRewardedShowedStart() {
        mView.showPB(false);
        mView.showHideStartStopButton(true);
        mView.setStatusPBLoadAds();
    }

    @Override
    public void onRewardedShowedFinish() {
        mView.showPB(false);
        mView.showHideStartStopButton(true);
    }

    @Override
    public void onVpnConnectedFail(String s) {

        mView.showHideStartStopButton(true);

        mView.showPB(false);
        mView.stopVpn(false);
        mView.enableStartStopButton(true);
        mView.showBottomStatus(true);
    }

    @Override
    public void onLostConnection() {
        mView.showPushLostConnection();
    }

    @Override
    public void onAdsShown() {
        App.getSp().setTimeLastShownAds(new Date().getTime());
    }


    @Override
    public void onDialogDisconnectClick() {
        isBtnDisconnectClick = true;
        mView.stopVpn(true);
        mView.showBottomStatus(true);
        // In auto choose mode the current server is cleared, so the next connect picks a server
        // again.
        if (App.isAutoChooseServer) {
            App.currentServer = null;

        }
        mView.invalidateServerInfo(App.currentServer);
        mView.showBottomStatus(true);

        // Outside the RU locale the interstitial shown depends on isLoadAdmobError2. Ads are then
        // reloaded, rewarded first and the interstitial one second later on the main looper.
        if (!Utils.isRuLocation()) {
            // Outside the RU locale the interstitial shown depends on isLoadAdmobError2. Ads are
            // then reloaded, the rewarded one first and the interstitial one second later on the
            // main looper.
            if (!App.isLoadAdmobError2)
                mView.showInterstitalAd();
            else
                mView.showInterstitalRu();
            mView.loadReward();
            new Handler(Looper.getMainLooper()).postDelayed(mView::loadIntersital, 1000);
        } else {
            mView.showInterstitalRu();
            mView.loadRewardRU();
            new Handler(Looper.getMainLooper()).postDelayed(mView::loadInterstitalRU, 1000);
        }


    }

    @Override
    public void onRewardLoadFail() {
        // When the rewarded ad fails to load, the connect goes ahead without it.
        mView.showHideStartStopButton(false);
        mView.showPB(true);
        getServerConfig();
    }

    @Override
    public void onInterstiticalLoadFail() {

    }

    @Override
    public void onInterstiticalLoadSuccess() {

    }

    @Override
    public void loadAllAds() {
        if (!Utils.isRuLocation()) {
            mView.loadReward();
            new Handler(Looper.getMainLooper()).postDelayed(mView::loadIntersital, 1000);
        } else {
            mView.loadRewardRU();
            new Handler(Looper.getMainLooper()).postDelayed(mView::loadInterstitalRU, 1000);
        }
    }


    @Override
    public void reconnect() {

        mView.showHideStartStopButton(false);
        mView.showPB(true);
        // Stops the VPN and starts it again with the cached config, without fetching a new one.
        App.stopVPN();
        startVpn(lastServerConfig);
    }


    @Override
    public void sendLogToServer() {
        try {
            // Timing values are written to the log before the support report is sent; any
            // exception is swallowed.
            LogHelper.writeLog("!!!time start vpn=" + App.getSp().getTimeStartVPN());
            LogHelper.writeLog("time stop vpn=" + App.getSp().getTimeReStartVPN());
            LogHelper.writeLog("time getTimeToLong =" + Utils.getTimeToLong());
            LogHelper.writeLog("time current =" + Calendar.getInstance().getTimeInMillis());
            mainRepository.failConnectToSupport();
        } catch (Exception e) {

        }
    }

    @Override
    public void onVpnPermissionSuccessDone() {
        isGotRewarded = true;


        isBtnDisconnectClick = false;
        isFirstGetConfig = true;
        isConnectSuccess = false;
        isFirstConnect = true;
        // The start time is saved before the network check, so it is recorded even when there is
        // no network.
        App.getSp().setTimeStartVPN(Calendar.getInstance().getTimeInMillis());
        if (Utils.isNetworkConnected()) {
            mView.enableStartStopButton(false);
            if (!App.useNewLogicTestVpnServers) {
                // In the legacy path a best server by ping is chosen only when none is selected
                // and the server list has loaded.
                if ((App.currentServer == null) && (App.mServerList != null))
                    App.currentServer = Utils.getBestServerByPing(null, App.isAutoChooseServer);
                start(false, App.currentServer);
            } else {

                NewLogicConnectToServer newLogicConnectToServer = new NewLogicConnectToServer();
                ArrayList<Server> serverList = new ArrayList<Server>();
                // In manual mode only the current server is checked. Auto mode checks free servers
                // only, or the list from filterServersVipFirstFive when VIP is enabled.
                if (!App.isAutoChooseServer)
                    serverList.add(App.currentServer);
                mView.showPB(true);
                mView.showHideStartStopButton(false);
                ArrayList<Server> listSortedServers;
                if (!App.getSp().isVIPEnable())
                    listSortedServers = Utils.filterServers(Server.TYPE_FREE);
                else
                    listSortedServers = Utils.filterServersVipFirstFive();
                newLogicConnectToServer.checkServersForWork(App.isAutoChooseServer ? listSortedServers : serverList, new OnServerCheckResultDone() {
                    @Override
                    public void onServerCheckResultDone(Server server) {
                        // The check result is moved to the UI thread because start calls into the
                        // view.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                start(true, server);
                            }
                        });
                    }
                });
            }
        } else {
            mView.showEnableInternetDialog();
            mView.cancelTimer();
            mView.showBottomStatus(true);
            mView.setBottomStatus();
        }
    }

    /**
     * isFromCheckServer decides what a null server means: from the legacy path the user is asked
     * to pick a server, and after a server check a connect error is shown.
     */
    void start(boolean isFromCheckServer, Server s) {
        if (s != null) {
            App.currentServer = s;
            // Without VIP, a rewarded ad is shown first, and onRewardedShowed or onRewardLoadFail
            // then fetches the config. VIP users fetch it directly.
            if (!App.getSp().isVIPEnable()) {
                mView.showPB(true);
                mView.showHideStartStopButton(false);

                // Outside the RU locale the ad network depends on isLoadAdmobError1; inside it the
                // RU rewarded ad is always used.
                if (!Utils.isRuLocation()) {
                if (!App.isLoadAdmobError1)
                    mView.showRewardedAd();
                else
                    mView.showRewardedRUAd();
                } else
                    mView.showRewardedRUAd();
            } else {
                mView.showHideStartStopButton(false);
                mView.showPB(true);
                getServerConfig();
            }
        } else {
            if (!isFromCheckServer) {
                mView.showServerChooseDialog();
            } else {
                mView.showConnectError();
                mView.showPB(false);
                mView.showHideStartStopButton(true);
                mView.showBottomStatus(true);
            }
            // Both null server paths turn the start/stop button back on.
            mView.enableStartStopButton(true);
        }


    }

    @Override
    public void reconnectVPN() {

    }


}
