/*
 * Groups the View, Presenter and Repository interfaces for the main screen. The Presenter drives
 * the screen through View. Each Repository method except one takes a Presenter, and Presenter
 * declares matching result callbacks, such as onGetMyIpDone for getMyIp and
 * onSendRateMessageSuccess or onSendRateMessageFail for sendRateMessage.
 */
package free.vpn.proxy.secure.main;

import free.vpn.proxy.secure.model.Account;

import java.util.List;

import org.json.JSONException;

public interface Contract {

    /**
     * Screen operations the Presenter can call; besides opening dialogs and fragments, they cover
     * ads, stopping the VPN, the free timer and left-menu state.
     */
    interface View {
        void getVipFree();

        void checkUserAuth();

        void authUser();

        void logout();

        void openGooglePlayAppForRate();

        void showRateSendMessageSuccess();

        void showRateSendMessageFail();

        void showUserInfo();

        void initAds();

        void loadIntersital();

        void loadInterstitalRU();

        void loadReward();

        void loadRewardRU();

        void startFreeVPNTimer();

        void initEeaAds();

        void showOwnAds();

        void updateVipInfoInLeftMenu();

        void showProgress(boolean show);

        void showLocationTestMessage(String text);

        void stop_vpn(boolean firstLaunch);

        void showToolBar();

        void hideToolBar();

        void openDrawer();

        void openServerList(boolean connectRandom);

        void openMainStartFragment();

        void rateUs();

        void shareInfoAboutUs();

        void showGetServersListProgress(boolean show);

        void openQuestions();

        void openSettings();

        void openShare();

        void showEnableInternetDialog();

        /**
         * Declares the checked JSONException, so callers must catch or declare it;
         * showUpdateDialog and the Presenter's onUpdateClick do the same.
         */
        void openLinkInBrowser() throws JSONException;

        void showTunnelAlertDialog();

        void showDisconnectAlertDialog();

        void showHarasmentDialog();

        void showUpdateDialog() throws JSONException;

        void openAppSettings();

        void openVIPAccess();

        void openVIPAccessRU();

        void showCheckDomainError();
    }

    /**
     * User actions and asynchronous results flowing into the main screen's logic; the Done,
     * Success and Fail methods are named to pair with Repository calls.
     */
    interface Presenter {

        void onViewCreated();

        void onQuestionsClick();

        void onRateUsClick();

        void onShareClick();

        void onRateWasSet(int rate, String userName);

        void onShareInfoWasSet(int which);

        void onGetVipFree();

        void onSettingsClick();

        void onVIPAccessClick();

        void onOpenDrawerClick();

        void onOpenServerListClick(boolean showAlert);

        void onAppSettingsClick();

        void onAuthButtonClick();

        void onClickVpnStop();

        void onGetConfigDone(String config, boolean showShareInfo);

        void onResume();

        void isUserAuth(boolean connectAfterAutchClick);

        void onRegUserSuccess(Account account, boolean isUserWasAuth);

        void onRegUserFail(String message);

        void loadEeaAds();

        void onUpdateUrlsDone(List<String> urls);

        void onCheckDomainResultDoneFirst(String result, boolean isStart);

        void onCheckDomainResultDone(String result, boolean isLocalDomains);

        void onUpdateCancelClick();

        void onUpdateClick() throws JSONException;

        void onGetMyIpDone(String ip);

        void onSendRateMessageSuccess();

        void onSendRateMessageFail();
    }

    /**
     * Data operations that take the Presenter; failConnectToSupport is the only one without it.
     */
    interface Repository {

        void updateUrlsList(Presenter presenterImpl);

        void checkDomainForBan(Presenter presenterImpl, boolean isStart);

        void failConnectToSupport();

        /**
         * The second presenter type is written with its full package path because its simple name,
         * Contract.Presenter, would clash with the Presenter declared here.
         */
        void getUser(Presenter presenterImpl, String token, boolean firstStart, boolean rewardViewEarned, free.vpn.proxy.secure.main.vip_access_ru.main.Contract.Presenter presenter);

        void sendGCMTokenToServer(Presenter presenterImpl, String deviceId);

        void sendRateMessage(Presenter presenterImpl, String message);

        void getAppConfig(Presenter presenterImpl);

        void getMyIp(Presenter presenterImpl);

    }
}
