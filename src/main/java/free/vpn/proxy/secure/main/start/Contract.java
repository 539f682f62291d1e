/*
 * Defines the start screen's contract. The View side holds what the presenter calls to drive the
 * UI, starting and stopping the VPN, the countdown dots and ads. The Presenter side holds what the
 * view, ad callbacks and the repository call back into. The Repository fetches a server config
 * without blocking and reports the result through Presenter.onServerConfigRequestDone.
 */
package free.vpn.proxy.secure.main.start;

import de.blinkt.openvpn.core.ConnectionStatus;

import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.model.ServerConfig;

import java.io.IOException;
import java.util.List;

public interface Contract {

    interface View {

        void enableStartStopButton(boolean enable);

        /**
         * The two app lists come from the app_vpn repository and are passed along with the config
         * when a VPN is opened.
         */
        void openVPN(ServerConfig lastServerConfig, List<String> vpnApps, List<String> vpnAppsDisable);

        void stopVpn(boolean welcomeScreen);

        /**
         * The presenter's countdown passes whole seconds left, for example 5 down to 1.
         */
        void updateDotIndicator(long count);

        void hideDotIndicator();

        void showHideStartStopButton(boolean show);

        void invalidateServerInfo(Server currentServer);

        void showVpnConfigError();

        void showTimeToDisconnect(boolean show);

        void loadInterstital();

        void loadReward();

        void loadRewardRU();

        void showInterstitalAd();

        void showInterstitalRu();

        void showDialogDisconnect();

        void showPushLostConnection();

        void cancelTimer();

        void showEnableInternetDialog();

        void setBottomStatus();

        void showConnectError();

        void loadIntersital();

        void showRewardedError();

        void setStatusPBLoadAds();

        void setStatusDisconnect();

        void rateUs();

        void showPB(boolean show);

        /**
         * Takes a Runnable to run with the UI frozen.
         */
        void freezeUi(Runnable runnable);

        /**
         * Mirrors a connection state change with its log message, resource id and status level.
         */
        void updateState(String state, String logMessage, int resId, ConnectionStatus level);

        void vpnConnectedSuccess();

        void addByteCounterListener();

        void showDotIndicator(boolean notConnected);

        void showBottomStatus(boolean isDisconnect);

        void loadInterstitalRU();

        void showRewardedAd();

        void prepareVPN();

        void showServerChooseDialog();

        void showRewardedRUAd();
    }

    interface Presenter {

        void onVpnConnectedSuccess();

        void onOpenVpnDialogResult(boolean result);

        /**
         * A null config means the request failed or returned a non-200 code.
         */
        void onServerConfigRequestDone(ServerConfig lastServerConfig);

        void onRewardedShowed();

        void onRewardedShowedStart();

        void onRewardedShowedFinish();

        void onVpnConnectedFail(String msg);

        void onLostConnection();

        void onViewCreated();

        void onAdsShown();

        void onDialogDisconnectClick();

        void onRewardLoadFail();

        void sendLogToServer();

        void loadAllAds();

        void reconnect();

        void onVpnPermissionSuccessDone();

        void onBtnDisconnectClick();

        void reconnectVPN();

        void onBtnConnectClick();

        void onInterstiticalLoadFail();

        void onInterstiticalLoadSuccess();

        void onRewardedReward();
    }

    interface Repository {
        /**
         * The result arrives through the presenter callback rather than as a return value.
         */
        void getServerConfigById(int openvpn_servers_id, Presenter presenter) throws IOException;
    }

}
