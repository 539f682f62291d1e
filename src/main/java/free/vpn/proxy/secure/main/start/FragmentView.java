/*
 * This fragment is the main connect screen. It inflates its layout, binds the views, creates a
 * Presenter and passes button taps and VPN-permission results to it, while the presenter calls
 * back through the Contract.View methods to change status text, the progress bar, dialogs and ads.
 * Connection events from the Xray wrapper and from updateState are packed into Message bundles
 * with "data" (state text) and "data2" (level name) and handled in handlerUpdateConnectionState,
 * which sets App.isConnected and reports success or failure to the presenter. A 90-second
 * CountDownTimer, started on a connect tap, reports failure if no connection has arrived by then.
 * The ad methods read the VIP flag and stored timestamps from App.getSp(); when they skip an ad
 * they call the same presenter methods a dismissed ad would, so the connect flow goes on.
 */
package free.vpn.proxy.secure.main.start;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.XRayWrapper;
import free.vpn.proxy.secure.XrayConnectionStatus;
import free.vpn.proxy.secure.ads.AdsInnerResultListener;
import free.vpn.proxy.secure.ads.AdsRewardResultListener;
import free.vpn.proxy.secure.ads.YandexAds;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.model.ServerConfig;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.ManagerNotifications;
import free.vpn.proxy.secure.utils.TimerTickListener;
import free.vpn.proxy.secure.utils.UIHelper;
import free.vpn.proxy.secure.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Acts as the Contract.View for Presenter; most methods catch and drop every exception, so a call
 * made while the fragment is detached does nothing.
 */
public class FragmentView extends Fragment implements Contract.View {

    View view;

    ProgressBar progressBar;
    TextView tvConnectionStatusBottom;
    TextView tvConnectionStatusTop;

    ImageView ivConnectionStatus;
    ConstraintLayout clStartStopBtn;
    ConstraintLayout clMainBg;
    /**
     * Set in onCreateView and read by setStatusDisconnect and updateTimeToDisconnect. Because the
     * field is static, the activity bound by the last created instance is the one used.
     */
    static Activity mContext;
    ImageView ivLogo;
    public Contract.Presenter mPresenter;
    ConstraintLayout clPing;
    ConstraintLayout clSpeed;
    TextView tvLeftStatus;
    TextView tvRightStatus;
    TextView tvPingTime;
    ConstraintLayout dotIndicator;
    TextView dotIndicatorText;

    /**
     * Static, so all instances share it and the most recently inflated layout's TextView is the
     * one that gets updated.
     */
    static TextView tvTimeToDisconnect;
    TextView tvIPLabelTop;
    ConstraintLayout clServerName;
    ConstraintLayout clIpAddress;

    long time = 0;
    /**
     * Registered as App.timerTickListener in onCreateView, so each tick from App refreshes the
     * time-to-disconnect text.
     */
    TimerTickListener timerTickListener = new TimerTickListener() {
        @Override
        public void onTimerTick() {
            updateTimeToDisconnect();
        }
    };
    boolean isFirstResume = true;

    /**
     * Both counters are reset to zero when the handler receives a "Connected" message.
     */
    int countAttemptConnect = 0;
    int countAttemptReconnect = 0;
    boolean isExiting = false;
    int delay = 5;

    public Contract.Presenter getPresenter() {
        return mPresenter;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_main_start, container, false);
        // Registers this instance with App so other parts of the app can reach the current screen.
        App.setFragmentView(this);

        mContext = getActivity();
        App.timerTickListener = timerTickListener;
        indicatorDot1 = view.findViewById(R.id.v_d1);
        indicatorDot2 = view.findViewById(R.id.v_d2);
        indicatorDot3 = view.findViewById(R.id.v_d3);
        indicatorDot4 = view.findViewById(R.id.v_d4);
        indicatorDot5 = view.findViewById(R.id.v_d5);
        dotIndicator = view.findViewById(R.id.cl_dotIndicator);
        dotIndicatorText = view.findViewById(R.id.tv_dot_text);
        tvTimeToDisconnect = view.findViewById(R.id.textView22);
        clSpeed = view.findViewById(R.id.cl_speed);
        tvConnectionStatusBottom = view.findViewById(R.id.textView24);
        tvConnectionStatusTop = view.findViewById(R.id.textView10);
        tvIPLabelTop = view.findViewById(R.id.textView13);
        clStartStopBtn = view.findViewById(R.id.cl_start_stop_btn);
        // The same listener object is restored or removed by enableStartStopButton, which is how
        // the button is switched on and off.
        clStartStopBtn.setOnClickListener(onClickListener);
        clMainBg = view.findViewById(R.id.cl_fragment_start_bg);
        clPing = view.findViewById(R.id.constraintLayout5);
        clServerName = view.findViewById(R.id.cl_name_server_and_logo);
        clIpAddress = view.findViewById(R.id.cl_ip_address);

        ivLogo = view.findViewById(R.id.iv_start_logo);
        ivConnectionStatus = view.findViewById(R.id.imageView19);
        tvLeftStatus = view.findViewById(R.id.textView25);
        tvRightStatus = view.findViewById(R.id.textView26);
        progressBar = view.findViewById(R.id.progressBar);
        tvPingTime=view.findViewById(R.id.tv_ping_time);
        // Created only after every view field is assigned, so any Contract.View call the presenter
        // makes reads views that are already bound.
        mPresenter = new Presenter(this, getActivity());
        mPresenter.onViewCreated();
        ((ActivityView) getActivity()).onVpnPermissionCancel =()-> mPresenter.onVpnConnectedFail("");
        ConstraintLayout clVipFree=view.findViewById(R.id.cl_vip_free);
        // VIP users never see the free-VIP block.
        clVipFree.setVisibility(App.getSp().isVIPEnable()?View.GONE:View.VISIBLE);
        clVipFree.setOnClickListener(v -> {
            try {
                ((ActivityView) requireActivity()).getVipFree();
            }catch (Exception e){}
        });
        // Xray callbacks are turned into the same Message form that updateState uses. The handler
        // is bound to the looper of the thread that built the fragment, so the UI is touched there
        // and not on the callback's thread.
        XRayWrapper.Companion.setConnectionStatus(new XrayConnectionStatus() {
            @Override
            public void onConnected() {
                Log.d("this", "onConnected");
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("data", "Connected");
                b.putString("data2", "RUNNING");
                msg.setData(b);
                handlerUpdateConnectionState.sendMessage(msg);
            }

            @Override
            public void onDisconnected() {
                // onDisconnected sends "Not running", which reaches the not-connected branch of
                // the handler even though the level is "RUNNING".
                Log.d("this", "onDisconected");
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("data", "Not running");
                b.putString("data2", "RUNNING");
                msg.setData(b);
                handlerUpdateConnectionState.sendMessage(msg);
            }
        });

        Log.d("VPN", "OnCreateView");
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void invalidateServerInfo(Server server) {
        try {
            tvTimeToDisconnect.setVisibility(View.GONE);
            ivLogo.setVisibility(server == null ? View.VISIBLE : View.INVISIBLE);
            clIpAddress.setVisibility(server == null ? View.INVISIBLE : View.VISIBLE);
            clServerName.setVisibility(server == null ? View.INVISIBLE : View.VISIBLE);
            tvConnectionStatusTop.setVisibility(server == null ? View.INVISIBLE : View.VISIBLE);
            tvConnectionStatusBottom.setVisibility(View.VISIBLE);
            if (server != null) {
                try {
                    // In auto-choose mode the text is left here, but showBottomStatus(false) at
                    // the end sets the auto prompt through setStatusDisconnect when not connected.
                    if(!App.isAutoChooseServer)
                    tvConnectionStatusBottom.setText(getActivity().getResources().getString(R.string.lbl_push_to_connect));
                }catch (Exception e){}
                try {
                    ImageView imageView = clServerName.findViewById(R.id.imageView17);
                    imageView.setVisibility(View.VISIBLE);
                    // Without a ready drawable, the flag is loaded by Picasso from
                    // NetworkService.BASE_URL_1 followed by the server's country image path.
                    if(server.getImage()==null){
                        String url=NetworkService.BASE_URL_1+server.getCountry_image();
                        Picasso.get().load(url).into(imageView);
                    }else {
                        imageView.setImageDrawable(server.getImage());
                    }

                }catch (Exception e){}
                TextView tvServerName = clServerName.findViewById(R.id.textView131);
                tvServerName.setText(server.getTitle());
                TextView tvServerIpAddress = clIpAddress.findViewById(R.id.textView14);
                tvServerIpAddress.setText(server.getIp());
                ImageView imageView = clIpAddress.findViewById(R.id.imageView18);
                // Each tap pings again. The result is parsed as an integer for the signal colour,
                // so a non-numeric result throws after the text is set, and the colour stays as it
                // was.
                clPing.setOnClickListener(view -> {
                    try {
                        String ping = Utils.ping(server.getIp());
                        tvPingTime.setText(ping + "ms");
                        imageView.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.valueOf(ping), getContext()), PorterDuff.Mode.SRC_IN);
                    } catch (Exception e) {}
                });


                // The stored ping is a string, for example "45", which becomes "45ms" plus a
                // colour from Utils. A non-numeric value throws to the outer catch, so
                // showBottomStatus is skipped.
                if (server.getPingTime() != null) {
                    imageView.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.valueOf(server.getPingTime()), getContext()), PorterDuff.Mode.SRC_IN);
                    tvPingTime.setText(server.getPingTime() + "ms");
                } else tvPingTime.setText("-ms");

                showBottomStatus(false);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addByteCounterListener, so VpnStatus stops calling this destroyed fragment.
        VpnStatus.removeByteCountListener(byteCountListener);
    }


    @Override
    public void setStatusDisconnect() {
        try {
            // The auto-choose prompt and the manual prompt are separate strings, chosen by
            // App.isAutoChooseServer.
            if (App.isAutoChooseServer) {
                tvConnectionStatusBottom.setText(mContext.getResources().getString(R.string.lbl_push_to_connect_auto));
            } else tvConnectionStatusBottom.setText(mContext.getResources().getString(R.string.lbl_push_to_connect));
        } catch (Exception e) {}
    }

    @Override
    public void openVPN(ServerConfig serverConfig, List<String> vpnApps, List<String> vpnAppsDisable) {
        ((ActivityView) getActivity()).start_vpn(serverConfig, vpnApps, vpnAppsDisable);
    }

    @Override
    public void showBottomStatus(boolean isDisconnect) {
        try {
            // Posted to the UI thread so the presenter may call this from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isDisconnect set to true forces the disconnected look even while
                    // App.isConnected is still true, as stopVpn does before the flag is cleared.
                    if (App.isConnected && !isDisconnect) {
                        tvIPLabelTop.setText(getString(R.string.lbl_your_ip));
                        tvConnectionStatusTop.setText(getString(R.string.lbl_your_current_connection));
                        clStartStopBtn.setVisibility(View.VISIBLE);
                        ivConnectionStatus.setImageResource(R.drawable.ic_green_on_vpn);
                        tvLeftStatus.setTextColor(getContext().getResources().getColor(R.color.black));
                        tvRightStatus.setTextColor(getContext().getResources().getColor(R.color.black_30));
                        tvConnectionStatusBottom.setText(R.string.lbl_connected);
                        clMainBg.setBackgroundResource(R.drawable.gradient_background_connected);
                    } else {
                        tvTimeToDisconnect.setVisibility(View.GONE);
                        tvIPLabelTop.setText(getString(R.string.lbl_servers_ip));
                        tvConnectionStatusTop.setText(getString(R.string.lbl_server_configuration));
                        ivConnectionStatus.setImageResource(R.drawable.ic_off_vpn);
                        tvLeftStatus.setTextColor(getContext().getResources().getColor(R.color.black_30));
                        tvRightStatus.setTextColor(getContext().getResources().getColor(R.color.black));
                        // A manually chosen server gets the "ready" gradient, and auto mode gets
                        // the plain one.
                        clMainBg.setBackgroundResource(!App.isAutoChooseServer ? R.drawable.gradient_background_ready : R.drawable.gradient_background);
                        setStatusDisconnect();
                    }
                }
            });
        } catch (Exception e) {
        }

    }


    @Override
    public void vpnConnectedSuccess() {
        showBottomStatus(false);
    }

    @Override
    public void stopVpn(boolean welcomeScreen) {
        // A failure in the activity's stop_vpn is dropped, but the screen still switches to the
        // disconnected look below.
        try {
            ((ActivityView) getActivity()).stop_vpn(welcomeScreen);
        } catch (Exception e) {
        }

        showBottomStatus(true);

    }

    @Override
    public void showVpnConfigError() {
        try {
            Toast.makeText(mContext, R.string.lbl_start_get_config_error, Toast.LENGTH_LONG).show();
            // Sent with LEVEL_NOTCONNECTED, so the handler also takes its not-connected branch and
            // reports a failed connection.
            updateState(null, null, R.string.lbl_start_get_config_error, ConnectionStatus.LEVEL_NOTCONNECTED);
        } catch (Exception e) {
        }
    }

    @Override
    public void showConnectError() {
        try {
            getActivity().runOnUiThread(() -> UIHelper.showAlertDialog(getContext(), R.string.lbl_connect_error_header, R.string.lbl_connect_error_text));
        } catch (Exception e) {
        }
    }

    @Override
    public void showHideStartStopButton(boolean show) {
        // INVISIBLE keeps the button's layout space, so the screen does not shift while it is
        // hidden.
        clStartStopBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPB(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void updateState(String state, String logMessage, int resId, ConnectionStatus level) {
        try {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("data", getString(resId));
            b.putString("data2", level.name());
            msg.setData(b);
            handlerUpdateConnectionState.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    @Override
    public void showServerChooseDialog() {
        UIHelper.showAlertDialog(getContext(), R.string.lbl_server_chooser, R.string.lbl_server_chooser2);

    }

    @Override
    public void rateUs() {
        try {
            ((ActivityView) getActivity()).rateUs();
        } catch (Exception e) {
        }
    }

    @Override
    public void enableStartStopButton(boolean enable) {
        // Disabling removes the listener, so taps are ignored while the button still shows.
        clStartStopBtn.setOnClickListener(enable ? onClickListener : null);
    }



    @Override
    public void showEnableInternetDialog() {
        UIHelper.showAlertDialog(getContext(), R.string.lbl_connected_error_title, R.string.lbl_connected_error_text);
    }

    @Override
    public void showRewardedError() {
        UIHelper.showAlertDialog(getContext(), R.string.lbl_rewarded_error_title, R.string.lbl_rewarded_error_text);
    }



    @Override
    public void addByteCounterListener() {
        // Each byte-count update from VpnStatus refreshes the disconnect countdown while
        // connected. The listener is removed in onDestroy.
        VpnStatus.addByteCountListener(byteCountListener);
    }


    Handler handlerUpdateConnectionState = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            String state = msg.getData().getString("data");
            String level = msg.getData().getString("data2");
            Log.d("this", "state=" + state + "level=" + level);
            // A default "connecting" text that the matching branches below replace.
            tvConnectionStatusBottom.setText(R.string.lbl_conntect_to_server);


            // Literal text for a refused VPN permission. It resets the screen so the user can tap
            // connect again.
            if (state.equals("try again and choose ok to permission")) {
                showBottomStatus(false);
                showPB(false);
                showHideStartStopButton(true);
                enableStartStopButton(true);
                tvConnectionStatusBottom.setText(R.string.lbl_push_to_connect);
                Toast.makeText(getContext(), getString(R.string.lbl_vpn_access), Toast.LENGTH_LONG).show();
                //мы не разрешили
            } else if (state.equals("Connected")) {
                countAttemptConnect = 0;
                countAttemptReconnect = 0;
                // The flag is set before calling the presenter so that presenter code sees the
                // connected state. The 90-second failure timer is cancelled so it cannot report an
                // error afterward.
                App.isConnected = true;
                mPresenter.onVpnConnectedSuccess();
                countDownTimer.cancel();
            } else if (state.equals("Not running") || level.equals("LEVEL_NOTCONNECTED")) {
                try {
                    LogHelper.writeLog("handlerUpdateConnectionState Not running");
                    tvConnectionStatusBottom.setText(getContext().getResources().getString(R.string.lbl_push_to_connect));
                    LogHelper.writeLog("handlerUpdateConnectionState Not running stop vpn");
                    mPresenter.onVpnConnectedFail("");
                } catch (Exception e){}
                // A separate try block, so a failure while reporting to the presenter still lets
                // the button, flag and timer be reset.
                try {
                    countDownTimer.cancel();
                    showHideStartStopButton(true);
                    showPB(false);
                    enableStartStopButton(true);
                    App.isConnected = false;
                    tvTimeToDisconnect.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else if (state.equals("Authentication failed")) {
                LogHelper.writeLog("handlerUpdateConnectionState Authentication failed");

            }

            // Returning false means Handler.handleMessage is also called after this callback.
            return false;
        }
    });


    @Override
    public void cancelTimer() {
        try {
            // Cancelling a timer that was never started has no effect.
            countDownTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void setBottomStatus() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (App.isAutoChooseServer)
                            tvConnectionStatusBottom.setText(getResources().getString(R.string.lbl_push_to_connect_auto));
                        else
                            tvConnectionStatusBottom.setText(getResources().getString(R.string.lbl_push_to_connect));
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e){}
    }



    @Override
    public void loadReward() {
        try {
            ((ActivityView) getActivity()).loadReward();
        } catch (Exception e) {
        }
    }


    /**
     * onDismiss calls onRewardedReward, onRewardedShowedFinish and onRewardedShowed in that order.
     * showRewardedRUAd also calls it directly to skip an ad.
     */
    AdsRewardResultListener adsRewardResultListener = new AdsRewardResultListener() {
        @Override
        public void onErrorLoadReward() {

        }





        @Override
        public void onRewarded() {
            mPresenter.onRewardedReward();
            Log.d("this", "loadRewardRU onReward");
        }


        @Override
        public void onDismiss(boolean updatedEngine) {
            mPresenter.onRewardedReward();
            mPresenter.onRewardedShowedFinish();
            mPresenter.onRewardedShowed();
            Log.d("this", "loadRewardRU onDismiss");
        }

        @Override
        public void onShown() {
            try {
                mPresenter.onAdsShown();
            } catch (Exception e) {
            }
        }
    };


    @Override
    public void showRewardedRUAd() {

        // VIP users skip the ad at once through the dismiss path.
        if (App.getSp().isVIPEnable()) {
            adsRewardResultListener.onDismiss(false);
        } else {
            // The listener is attached before any decision, so callbacks from either ad object
            // come back to this fragment.
            if (App.ads1 != null)
                App.ads1.setRewardListener(adsRewardResultListener);
            if (App.ads2 != null)
                App.ads2.setRewardListener(adsRewardResultListener);
            // Skips ads within delayAfterSuccessConnect minutes of the last successful connect, or
            // when the success count is negative. For example, with a delay of 10 and a success 5
            // minutes ago, lastSuccess plus 600000 ms is still ahead of now, so the ad is skipped.
            if (!((App.getSp().getTimeLastSuccessConnect() + (App.delayAfterSuccessConnect * 60 * 1000)) < (new Date().getTime())) || App.getSp().getCountSuccessConnect() < 0) {
                adsRewardResultListener.onDismiss(false);
            } else if ((App.getSp().getTimeLastShownAds() + (App.delayBeforeShowAds * 60 * 1000)) < new Date().getTime() || App.delayBeforeShowAds == 0 || App.getSp().getTimeLastShownAds() == 0) {

                LogHelper.writeLog("[showRewardedRUAd] App.adsTypeRu" + App.adsTypeRu);
                if (App.adsTypeRu == 1) {
                    // Both reward slots report a load error, so there is nothing to show and the
                    // flow continues without an ad.
                    if ((App.ads1 == null || (((YandexAds) App.ads1).getErrorLoadReward1() && ((YandexAds) App.ads1).getErrorLoadReward2()))) {
                        adsRewardResultListener.onDismiss(false);
                    } else if (App.ads1 != null) {
                        App.ads1.showAdWhenConnection();
                        // Returns after starting the ad so the listener's callbacks drive the next
                        // step of the flow.
                        return;
                    }
                } else adsRewardResultListener.onDismiss(false);

            } else adsRewardResultListener.onDismiss(false);

        }
    }



    @Override
    public void loadInterstital() {
        try {

            // Interstitial loading is skipped for VIP users and when isRuLocation is true.
            if (!App.getSp().isVIPEnable() && !Utils.isRuLocation()) {
                ((ActivityView) getActivity()).loadIntersital();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void showInterstitalAd() {
        try {
            // With inner ads disabled or VIP, the method returns without calling the presenter, so
            // no fallback callback is made.
            if (App.disableInnerAds != 0 || App.getSp().isVIPEnable()) return;
            // Without a loaded interstitial, the presenter is told the load failed so it can go on
            // without one.
            if (((ActivityView) requireActivity()).interstitialAd != null) {
                ((ActivityView) getActivity()).interstitialAd.show(getActivity());
            } else mPresenter.onInterstiticalLoadFail();

        } catch (Exception e) {
        }
    }


    /**
     * Every method has an empty body, so the onDismiss calls in showInterstitalRu only end that
     * call.
     */
    AdsInnerResultListener adsInnerResultListener = new AdsInnerResultListener() {
        @Override
        public void onRewarded() {

        }


        @Override
        public void onDismiss() {
        }

        @Override
        public void onErrorLoadInternal() {

        }
    };

    @Override
    public void showInterstitalRu() {
        if (App.getSp().isVIPEnable()) {
            adsInnerResultListener.onDismiss();
        } else {
            if (App.ads1 != null)
                App.ads1.setInnerListener(adsInnerResultListener);

            // With adsTypeRu 1 the ad is shown without checking its load state. Other types
            // require no inner error flag and a non-null mInterstitialAd.
            if (App.adsTypeRu == 1) {
                // With no ad object, the dismiss path is used.
                if (App.ads1 != null)
                    App.ads1.showInternal();
                else adsInnerResultListener.onDismiss();
            } else if (App.ads1 != null && !((YandexAds) App.ads1).getErrorInner1())
                if (((YandexAds) App.ads1).mInterstitialAd != null) {
                    App.ads1.showInternal();
                } else adsInnerResultListener.onDismiss();
            else adsInnerResultListener.onDismiss();
        }
    }

    @Override
    public void setStatusPBLoadAds() {

    }


    @Override
    public void showPushLostConnection() {
        // The fixed ID 123 makes a later post replace the earlier notification.
        NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = ManagerNotifications.createNotification("VPN", getString(R.string.lbl_connection_lost), getContext());
        mNotifyMgr.notify(123, notification);
    }

    @Override
    public void showDialogDisconnect() {
        // Yes disconnects through the presenter, and No only closes the dialog.
        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.lbl_disconnect)).setPositiveButton(R.string.lbl_yes, (d, w) -> {
            mPresenter.onDialogDisconnectClick();
        }).setNegativeButton(R.string.lbl_no, (d, w) -> {
            d.dismiss();
        }).show();

    }


    @Override
    public void showTimeToDisconnect(boolean show) {
        try {
            // When shown, the text is filled at once, without waiting for the next tick or
            // byte-count update.
            tvTimeToDisconnect.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) updateTimeToDisconnect();
        } catch (Exception e) {
        }
    }


    /**
     * Called from the timer tick, the byte-count listener and showTimeToDisconnect. It does
     * nothing for VIP users or when not connected.
     */
    public void updateTimeToDisconnect() {
        try {
            mContext.runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    if (App.getSp().isVIPEnable()) return;
                    if (!App.isConnected) return;
                    tvTimeToDisconnect.setVisibility(View.VISIBLE);
                    tvTimeToDisconnect.setText(String.format(mContext.getString(R.string.lbl_start_time_to_disconnect), Utils.getTimeToDisconnect(mContext.getString(R.string.lbl_time_to_disconnect))));
                    // A negative remaining time means the free session is over. The VPN is
                    // disconnected through the same presenter call as the dialog's Yes button.
                    if (Utils.getTimeToLong() < 0) {
                        mPresenter.onDialogDisconnectClick();
                        // Only when Utils.isRuLanguage() returns true, a notification is posted
                        // with its own ID 123457, separate from the lost-connection notice.
                        if(Utils.isRuLanguage()){
                            NotificationManager mNotifyMgr = (NotificationManager) App.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            Notification notification =  ManagerNotifications.getVPNNotification(App.appContext, null, "VPN отключен","Переподключитесь пожалуйста!");
                            mNotifyMgr.notify(123457, notification);
                        }
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void showRewardedAd() {
        try {

            // Uses the same last-shown gate as showRewardedRUAd but without the success-connect
            // delay.
            if ((App.getSp().getTimeLastShownAds() + (App.delayBeforeShowAds * 60 * 1000)) < new Date().getTime() || App.delayBeforeShowAds == 0 || App.getSp().getTimeLastShownAds() == 0) {

                if (((ActivityView) getActivity()).rewardedAd == null) {
                    // No loaded rewarded ad, so the presenter continues as if loading failed.
                    mPresenter.onRewardLoadFail();
                } else {
                    ((ActivityView) getActivity()).rewardedAd.show(getActivity());
                    ((ActivityView) getActivity()).rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // As with no loaded ad, the connection goes on without it.
                            mPresenter.onRewardLoadFail();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            // Records the time shown, which feeds the delayBeforeShowAds gate on
                            // the next call.
                            App.getSp().setTimeLastShownAds(new Date().getTime());
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // A dismissed ad calls finish and showed but not onRewardedReward,
                            // unlike the skip path below.
                            mPresenter.onRewardedShowedFinish();
                            mPresenter.onRewardedShowed();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    });

                }
            } else {
                // The skip path calls all three presenter methods, in the same order as the RU
                // listener's onDismiss.
                mPresenter.onRewardedReward();
                mPresenter.onRewardedShowedFinish();
                mPresenter.onRewardedShowed();
            }
        } catch (Exception e) {
        }
    }




    /**
     * Shows the progress bar, waits 4 000 ms on the main looper, then runs the task and hides the
     * bar on that same thread.
     */
    @Override
    public void freezeUi(Runnable runnable) {
        showPB(true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task runs before the bar is hidden, so the spinner stays visible while the
                // task works.
                runnable.run();
                showPB(false);
            }
        }, 4000);
    }






    @Override
    public void loadRewardRU() {
        try {
            ((ActivityView) getActivity()).loadRewardRU();
        } catch (Exception e) {
        }
    }

    @Override
    public void loadInterstitalRU() {
        try {
            ((ActivityView) getActivity()).loadInterstitalRU();
        } catch (Exception e) {
        }

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_gauth) {
                ((ActivityView) getActivity()).authUser();
            } else if (id == R.id.cl_start_stop_btn) {
                // A tap toggles: when not connected it starts a connection, otherwise it asks the
                // presenter to disconnect.
                if (!App.isConnected) {
                    LogHelper.writeLog("Нажата кнопка подключить ВПН...");
                    mPresenter.onBtnConnectClick();
                    // The 90-second failure timer starts only when a network is present, so a tap
                    // with no network does not end in the connect-error dialog.
                    if (Utils.isNetworkConnected()) {
                        countDownTimer.start();

                        tvConnectionStatusBottom.setText(R.string.lbl_conntect_to_server);
                    }
                } else {
                    LogHelper.writeLog("Нажата кнопка отключить ВПН...");
                    mPresenter.onBtnDisconnectClick();
                }
            }
        }
    };

    View indicatorDot1;
    View indicatorDot2;
    View indicatorDot3;
    View indicatorDot4;
    View indicatorDot5;

    @Override
    public void hideDotIndicator() {
        dotIndicator.setVisibility(View.GONE);
    }

    @Override
    public void updateDotIndicator(long count) {
        Log.d(  "this","[updateDotIndicator]="+count);
        // The count picks which dot to grey out: 0 through 4 map to dots 1 through 5, for example
        // count 2 greys the third dot. Any other value changes nothing.
        switch ((int)count) {
            case 0: {
                indicatorDot1.setBackgroundResource(R.drawable.main_indicator_unactive);
                break;
            }
            case 1: {
                indicatorDot2.setBackgroundResource(R.drawable.main_indicator_unactive);
                break;
            }
            case 2: {
                indicatorDot3.setBackgroundResource(R.drawable.main_indicator_unactive);
                break;
            }
            case 3: {
                indicatorDot4.setBackgroundResource(R.drawable.main_indicator_unactive);
                break;
            }
            case 4: {
                indicatorDot5.setBackgroundResource(R.drawable.main_indicator_unactive);
                break;
            }
        }
    }

    @Override
    public void loadIntersital() {
        try {
            ((ActivityView) getActivity()).loadIntersital();
        } catch (Exception e) {
        }

    }

    @Override
    public void showDotIndicator(boolean notConnected) {
        // The notConnected flag picks between the two indicator captions before the indicator is
        // shown.
        dotIndicatorText.setText(notConnected ? R.string.lbl_main_dot_indicator_text : R.string.lbl_main_dot_indicator_text1);
        dotIndicator.setVisibility(View.VISIBLE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1022 matches the request code used in prepareVPN. A cancelled result does nothing here.
        if (requestCode == 1022 && resultCode == Activity.RESULT_OK) {
            mPresenter.onVpnPermissionSuccessDone();
        }
    }

    @Override
    public void prepareVPN() {
        // VpnService.prepare returns null when permission is already granted, so the presenter is
        // told at once without showing the system dialog.
        Intent intent = VpnService.prepare(getActivity());
        if (intent != null) {
            startActivityForResult(intent, 1022);
        } else {
            mPresenter.onVpnPermissionSuccessDone(); 
        }
    }

    VpnStatus.ByteCountListener byteCountListener = new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long in, long out, long diffIn, long diffOut) {
            if (App.isConnected) updateTimeToDisconnect();
        }
    };



    /**
     * A single 90000 ms timer with 1000 ms ticks. onTick is empty, so only onFinish matters. It is
     * started on a connect tap and cancelled on the connected and not-connected messages.
     */
    CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // If the connection succeeded in time, nothing happens. Otherwise the presenter gets a
            // failure, the status resets and the error dialog appears.
            if (!App.isConnected) {
                mPresenter.onVpnConnectedFail("");
                countDownTimer.cancel();
                setBottomStatus();
                showBottomStatus(true);
                showConnectError();
                LogHelper.writeLog("StartTimer finish");

            }
        }
    };

}
