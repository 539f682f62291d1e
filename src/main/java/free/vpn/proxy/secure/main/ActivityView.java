/*
 * Main screen of the VPN client. It holds a side drawer and one content container, and a Presenter
 * created in onCreate swaps fragments into that container: the start screen, server list, VIP
 * pages, per-app tunnelling, questions, settings and referrals. Drawer clicks and lifecycle events
 * are forwarded to the Presenter. To connect, start_vpn turns a ServerConfig into an OpenVPN
 * profile stored through ProfileManager, then starts ShadowsocksR, Xray or the OpenVPN launcher.
 * When the system VPN consent has to be shown first, the allowed-app set waits in mListApp and the
 * start resumes in onActivityResult. The activity also loads interstitial ads with fallbacks,
 * shows update, rating and share dialogs, and stops the tunnel on a local "VPN_DISCONNECT"
 * broadcast.
 */
package free.vpn.proxy.secure.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnConfig;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.ProfileManager;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.BuildConfig;
import free.vpn.proxy.secure.OnVpnPermissionCancel;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.XRayWrapper;
import free.vpn.proxy.secure.ads.EaaAdsResponse;
import free.vpn.proxy.secure.ads.YandexAds;
import free.vpn.proxy.secure.dialogs.DialogRate;
import free.vpn.proxy.secure.dialogs.DialogRateFeedback;
import free.vpn.proxy.secure.dialogs.RateUs;
import free.vpn.proxy.secure.dialogs.ShareInfoAboutUs;
import free.vpn.proxy.secure.main.start.FragmentView;
import free.vpn.proxy.secure.model.ServerConfig;
import free.vpn.proxy.secure.openvpn3.VpnProfile;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.UIHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Implements Contract.View, so the Presenter drives all screen changes through these methods. It
 * is also the click listener for the drawer rows.
 */
public class ActivityView extends AppCompatActivity implements Contract.View, View.OnClickListener {
    /**
     * Assigned near the end of onCreate. The click lambdas attached earlier read this field only
     * when tapped, which happens after the assignment.
     */
    Presenter mPresenter;

    private static final int MSG_UPDATE_TIME = 0;

    public DrawerLayout mDrawerLayout;
    LinearLayout llOpenVpnList;
    ImageView ivOpenDrawer;

    LinearLayout llUpdate;

    LinearLayout llVpnAppSettings;

    LinearLayout llFeedback;

    LinearLayout llShare;

    LinearLayout llOpenServersList;

    LinearLayout llSettings;

    LinearLayout llVipAccess;

    LinearLayout llRateUs;

    public LinearLayout llActionBar;

    ImageView ivAvatar;

    TextView tvName;

    TextView tvEmail;

    TextView tvVip;

    TextView tvUpdateVIP;

    FragmentView startFragment;

    ServiceReceiver serviceReceiver;

    ProgressDialog progress;

    Context context;

    public long out;

    public long in;

    Activity activity;

    ConstraintLayout speedLayout;

    IOpenVPNServiceInternal mService;
    /**
     * Deny list from the latest start_vpn call. Its entries were already filtered out of the
     * profile's allowed apps.
     */
    List<String> mListDeniedApp;

    /**
     * Allowed-app set taken from the saved profile in start_vpn. onActivityResult reads it after
     * the user grants VPN consent, so start_vpn must run before that result arrives.
     */
    Set<String> mListApp;
    ProgressDialog pingProgress;
    ProgressDialog serverListProgress;

    private boolean serviceBound;

    /**
     * Parses the config text as an OpenVPN file and builds a profile named after the device model.
     * The allowed apps are listApp minus listDeniedApp. The profile replaces any stored ones, and
     * then one engine is started. Every exception is caught inside, so the caller gets no error
     * signal.
     */
    public void start_vpn(ServerConfig config, List<String> listApp, List<String> listDeniedApp) {
        try {
            this.mListDeniedApp = listDeniedApp;
            VpnProfile vp = null;
            ByteArrayInputStream bais = null;
            try {
                // The config string goes through UTF-8 bytes and back into a reader, because
                // ConfigParser reads line input.
                bais = new ByteArrayInputStream(config.getConfig().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(bais));
            } catch (Exception ignored) {

            }
            ConfigParser cp = new ConfigParser();
            try {
                cp.parseConfig(br);
            } catch (Exception ignored) {

            }
            // Parse errors above are swallowed, so the conversion runs on whatever the parser
            // collected before it stopped.
            vp = cp.convertProfile();
            // With this flag false, mAllowedAppsVpn is treated as the apps routed through the VPN,
            // not as apps excluded from it.
            vp.mAllowedAppsVpnAreDisallowed = false;

//set apps for vpn
            try {
                // A null listApp throws here. The exception is logged and execution goes on, and
                // the loop below is then skipped.
                LogHelper.writeLog("listAllowed size =" + listApp.size());
            } catch (Exception e) {
                LogHelper.writeLog("listAllowed size exception =" + e.getMessage());
                e.printStackTrace();
            }

            if (listApp != null) {

                // Example: listApp [a, b, c] and deny list [b] add a and c. mAllowedAppsVpn is a
                // Set, so a package listed twice is stored once.
                for (String app : listApp) {
                    //skip apps on the deny list
                    if (listDeniedApp != null) {
                        if (listDeniedApp.contains(app)) continue;
                    }

                    vp.mAllowedAppsVpn.add(app);
                }
            }


//end set apps for vpn

            try {
                // The device model is the profile name, and the same value is used below to fetch
                // the saved profile back.
                vp.mName = Build.MODEL;

            } catch (Exception ignored) {
            }
            vp.mUsername = config.getUsername();
            vp.mPassword = config.getPassword();
            try {
                // All stored profiles are cleared before the new one is added and saved, so the
                // lookup by model name below finds this profile.
                ProfileManager vpl = ProfileManager.getInstance(this);
                vpl.removeAllProfiles(App.getAppContext());
                vpl.addProfile(vp);
                vpl.saveProfileList(this);
                vpl.saveProfile(this, vp);
                VpnProfile startProfile = vpl.getProfileByName(Build.MODEL);
                // The app's own package is taken out of the allowed set before the set reaches any
                // engine or mListApp.
                startProfile.mAllowedAppsVpn.remove(BuildConfig.APPLICATION_ID);
                mListApp = startProfile.mAllowedAppsVpn;
                // Engine choice: "ss" with ss_enable 1 starts ShadowsocksR, and "xray" starts
                // Xray. A null protocol also starts ShadowsocksR, and any other value goes to
                // OpenVPN. Example: protocol "ss" with ss_enable 0 is not "xray", so the OpenVPN
                // launcher runs.
                if (config.getDefault_protocol() != null) {
                    if (config.getSs_enable() == 1 && config.getDefault_protocol().equals("ss")) {

                        // VpnService.prepare returns an Intent when the user still has to consent,
                        // or null when consent is already held. Request code 1001 leads back to
                        // ShadowsocksR in onActivityResult.
                        Intent vpnIntent = VpnService.prepare(this);

                        if (vpnIntent != null) {
                            startActivityForResult(vpnIntent, 1001);
                        } else {
                            startShadowSocks(config, startProfile.mAllowedAppsVpn);
                        }

                    } else if (config.getDefault_protocol().equals("xray")) {
                        //prepare vpn
                        Intent vpnIntent = VpnService.prepare(this);
                        if (vpnIntent != null) {
                            // Request code 1002 makes onActivityResult start Xray once the user
                            // grants consent.
                            startActivityForResult(vpnIntent, 1002);
                        } else {
                            App.startXray(config.getXray(), startProfile.mAllowedAppsVpn);
                        }
                        //end
                    } else {
                        // For OpenVPN only the profile UUID is passed, and LaunchVPN loads that
                        // stored profile itself. App.isStart in the OpenVPN library is reset to
                        // false after launching.
                        Intent launchVPN = new Intent(App.getAppContext(), LaunchVPN.class);


                        launchVPN.putExtra(LaunchVPN.EXTRA_KEY, startProfile.getUUID().toString());
                        launchVPN.setAction(Intent.ACTION_MAIN);
                        startActivity(launchVPN);
                        de.blinkt.openvpn.core.App.isStart = false;
                    }
                } else {
                    Intent vpnIntent = VpnService.prepare(this);

                    if (vpnIntent != null) {
                        startActivityForResult(vpnIntent, 1001);
                    } else {
                        startShadowSocks(config, startProfile.mAllowedAppsVpn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the ShadowsocksR settings from the server's ss_* fields, the host, a fixed local port
     * and a fixed DNS server and port. A non-numeric ss_port makes Integer.valueOf throw, which is
     * swallowed, so nothing starts.
     */
    void startShadowSocks(ServerConfig config, Set<String> listApp) {
        try {
            App.startShadowsocksR(new ShadowsocksRVpnConfig("ShadowsockR configuration",
                    config.getHost(),
                    1080,
                    Integer.valueOf(config.getSs_port()),
                    config.getSs_password(),
                    config.getSs_protocol(),
                    "",
                    config.getSs_obfs(),
                    "",
                    config.getSs_encryption_method(),
                    "8.8.8.8",
                    "53"
            ), listApp);
        } catch (Exception ignored) {
        }
    }


    public IOpenVPNServiceInternal getVPNService() {
        return mService;
    }

    /**
     * The pause flag does not change anything here. Every engine is stopped through App.stopVPN.
     */
    @Override
    public void stop_vpn(boolean pause) {


        App.stopVPN();
    }


    /**
     * Registered in onCreate for the two actions as not exported, so it only gets this app's own
     * broadcasts. It is unregistered in onDestroy.
     */
    private class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter admits only these two actions. "VPN_TIME_TICK" is matched but does
            // nothing.
            if (intent.getAction().equals("VPN_DISCONNECT")) {
                stop_vpn(false);
            }
            if (intent.getAction().equals("VPN_TIME_TICK")) {

            }


        }
    }

    /**
     * Loads an interstitial into rewardedAd. The load is asynchronous, so rewardedAd stays as it
     * was until a callback runs. On failure it clears the ad, falls back to loadRewardRU and sets
     * App.isLoadAdmobError1.
     */
    @Override
    public void loadReward() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.lbl_ad_key), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        rewardedAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        rewardedAd = null;
                        loadRewardRU();
                        App.isLoadAdmobError1 = true;
                        LogHelper.writeLog("[loadReward] fail" + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Same pattern with the second ad unit key. It fills interstitialAd, and on failure it falls
     * back to loadInterstitalRU and sets App.isLoadAdmobError2.
     */
    @Override
    public void loadIntersital() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.lbl_ad_key_1), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        LogHelper.writeLog("[loadIntersital] fail" + loadAdError.getMessage());
                        interstitialAd = null;
                        loadInterstitalRU();
                        App.isLoadAdmobError2 = true;
                    }
                });
    }

    @Override
    public void initAds() {
        if (!App.getSp().isVIPEnable()) {
            try {
                if (App.ads1 == null) App.ads1 = new YandexAds(this);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Both are filled by the load callbacks. Null means nothing has loaded yet or the latest load
     * failed.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAd rewardedAd;

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions skip the
     * request.
     */
    void requestNotifyPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasPostNotification =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!hasPostNotification) {
                // Permission results go to onRequestPermissionsResult, not onActivityResult, so
                // sharing code 1002 with the Xray consent request does not trigger Xray.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1002);
            }
        }
    }

    /**
     * Checked only on API 31 and above, where SCHEDULE_EXACT_ALARM exists.
     */
    void requestScheduleExactAlarmPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean hasPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.SCHEDULE_EXACT_ALARM) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SCHEDULE_EXACT_ALARM}, 1002);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The order matters: views are found and wired, the receiver is registered and the session
        // counter is bumped. The Presenter is created and notified last, so its first calls find
        // every view in place.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        activity = this;
        // Set on every creation of this activity, not just the first launch of the process.
        App.isAppRunFirst = true;


        context = this;

        mDrawerLayout = findViewById(R.id.drawer_layout);
        llVipAccess = findViewById(R.id.ll_open_vip_access);


        llOpenServersList = findViewById(R.id.ll_open_server_list);

        llOpenServersList.setOnClickListener(this);

        llVipAccess.setOnClickListener(this);
        llVpnAppSettings = findViewById(R.id.ll_tunel);
        llVpnAppSettings.setOnClickListener(this);

        llFeedback = findViewById(R.id.ll_questions);
        llFeedback.setOnClickListener(this);
        llShare = findViewById(R.id.ll_share);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llSettings = findViewById(R.id.ll_settings);
        llSettings.setOnClickListener(this);
        llRateUs = findViewById(R.id.ll_rate_us);
        llRateUs.setOnClickListener(this);

        //left_menu
        ivAvatar = findViewById(R.id.imageView2);
        tvName = findViewById(R.id.tv_name);
        tvEmail = findViewById(R.id.tv_email);

        speedLayout = findViewById(R.id.cl_speed);
        tvVip = findViewById(R.id.tv_vip);
        tvUpdateVIP = findViewById(R.id.tv_vip);
        llActionBar = findViewById(R.id.action_bar1);

        //service receiver
        serviceReceiver = new ServiceReceiver();
        //Add intents
        IntentFilter afilter = new IntentFilter();
        afilter.addAction("VPN_DISCONNECT");
        afilter.addAction("VPN_TIME_TICK");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        ContextCompat.registerReceiver(this, serviceReceiver, afilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //end


        ivOpenDrawer = findViewById(R.id.iv_drawer);

        // This row bypasses onClick, so the drawer is not closed for it.
        ivOpenDrawer.setOnClickListener(view -> mPresenter.onOpenDrawerClick());
        llOpenVpnList = findViewById(R.id.ll_open_vpn_list);
        llOpenVpnList.setOnClickListener(view -> mPresenter.onOpenServerListClick(true));

        //set count session
        App.getSp().setCountSession(App.getSp().getCountSession() + 1);
        // The counter grows on every onCreate, so a recreation such as a configuration change also
        // counts as a session.
        Log.d("this", "count_session=" + App.getSp().getCountSession());

        mPresenter = new Presenter(this);
        mPresenter.onViewCreated();
        requestNotifyPermission();
        requestScheduleExactAlarmPermission();

        XRayWrapper xRayWrapper = new XRayWrapper();

        // Starts Xray's broadcast listening with this activity as context. The wrapper is not kept
        // in a field.
        xRayWrapper.startListenBroadcast(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (Log.isLoggable("this", Log.VERBOSE)) Log.v("this", "Starting and binding service");
    }


    @Override
    public void showUpdateDialog() throws JSONException {
        UIHelper.showAlertDialogUpdate(this,
                App.update.getInt("type") == 1 ? getString(R.string.text_message_important_update_dialog) : getString(R.string.text_message_not_important_update_dialog),
                getString(R.string.text_btn_ok_update_dialog),
                getString(R.string.btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The activity finishes before the link opens. A JSONException from
                            // reading the update data is only printed.
                            finish();
                            openLinkInBrowser();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onUpdateCancelClick();
                    }
                }, App.update.getInt("type"));
    }

    @Override
    public void loadRewardRU() {

        // Both fallback ad objects share one try, so if App.ads1 throws, App.ads2 is never asked
        // to load.
        try {
            App.ads1.loadAdWhenConneting();
            App.ads2.loadAdWhenConneting();
        } catch (Exception e) {
        }
    }

    @Override
    public void openLinkInBrowser() throws JSONException {
        if (App.update.getInt("url_is_app") == 0) {
            String url = App.update.getString("url");

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));

            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.update.getString("url"))));
        }
    }

    @Override
    public void hideToolBar() {
        llActionBar.setVisibility(View.GONE);
    }

    @Override
    public void showToolBar() {
        llActionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void authUser() {

    }

    @Override
    public void openVIPAccessRU() {
        // Added to the back stack, so Back returns to the previous content.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new free.vpn.proxy.secure.main.vip_access_ru.main.FragmentView())
                .addToBackStack("vip_access_ru")
                .commit();
    }


    @Override
    public void logout() {

    }

    @Override
    public void loadInterstitalRU() {
        try {
            // Loads only after delayAfterSuccessConnect minutes have passed since the last
            // successful connect. Example: a delay of 5 gives 300000 ms, so a connect at time T
            // allows loading only after T + 300000. disableInnerAds must also be 0. A null or
            // non-Yandex ads1 throws, and the exception is swallowed.
            if (App.getSp().getTimeLastSuccessConnect() + (App.delayAfterSuccessConnect * 60000) < new Date().getTime()) {
                if (App.getSp().getCountSuccessConnect() >= 0) {
                    if (App.disableInnerAds == 0) {
                        ((YandexAds) App.ads1).loadInternal();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showDisconnectAlertDialog() {
        // Wrapped in runOnUiThread so the Presenter can call it from worker threads. The same
        // applies to the other dialog and toast methods here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.showAlertDialog(context, R.string.lbl_server_chooser, R.string.lbl_server_chooser1);
            }
        });
    }

    @Override
    public void showTunnelAlertDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIHelper.showAlertDialog(context, R.string.split_tunneling_header, R.string.tunneling_can_only_be_managed_with_disabled_vpn);
            }
        });
    }

    @Override
    public void checkUserAuth() {

    }

    @Override
    public void startFreeVPNTimer() {


    }

    @Override
    public void showEnableInternetDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UIHelper.showAlertDialog(context,
                            R.string.lbl_connected_error_title,
                            R.string.lbl_connected_error_text);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void showCheckDomainError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the variant of the dialog that cannot be dismissed by touching outside
                    // it.
                    UIHelper.showAlertDialogAutoCancelFalse(activity,
                            R.string.lbl_check_domain_error_title,
                            R.string.lbl_check_domain_error_text);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void openServerList(boolean isFree) {
        // The "free" flag is passed to the server list fragment. commitAllowingStateLoss avoids an
        // exception after state is saved. There is no back stack entry, so Back does not return to
        // the previous content.
        Bundle data = new Bundle();
        data.putBoolean("free", isFree);
        free.vpn.proxy.secure.main.server_list.FragmentView serverListFragment = new free.vpn.proxy.secure.main.server_list.FragmentView();
        serverListFragment.setArguments(data);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, serverListFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void openMainStartFragment() {
        // The toolbar is installed as the action bar before the start screen is shown under the
        // tag "main_fragment".
        Toolbar tool_bar = findViewById(R.id.tool_bar);


        setSupportActionBar(tool_bar);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new FragmentView(),
                        "main_fragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void showGetServersListProgress(boolean show) {
        runOnUiThread(() -> {
            try {
                if (show) {
                    serverListProgress = UIHelper.showProgressDialog(context, R.string.lbl_get_server_list);
                } else {
                    serverListProgress.dismiss();
                }
            } catch (Exception ignored) {
            }
        });
    }

    @Override
    public void showProgress(boolean show) {
        // Same show/dismiss pairing as the server-list progress. A second show replaces the
        // reference, so only the newest dialog can be dismissed.
        runOnUiThread(() -> {
            try {
                if (show) {
                    progress = UIHelper.showProgressDialog(context);
                } else {
                    progress.dismiss();
                }
            } catch (Exception ignored) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        // FragmentView here is the imported start-screen class. Server list, VIP and other pages
        // are different classes with the same simple name and do not match.
        if (fragment instanceof FragmentView) startFragment = (FragmentView) fragment;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 with OK starts ShadowsocksR, and 1002 with OK starts Xray. Both use
        // App.lastServerConfig, not the config given to start_vpn. Any other result, including a
        // refused consent, calls onVpnPermissionCancel without a null check, so that field has to
        // be set first.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            startShadowSocks(App.lastServerConfig, mListApp);
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            App.startXray(App.lastServerConfig.getXray(), mListApp);
        } else {
            onVpnPermissionCancel.onPermissionCancel();
        }

    }

    @Override
    public void showUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // VIP users see the update label and others the get-VIP label. The same pair is
                // used in updateVipInfoInLeftMenu.
                tvUpdateVIP.setText(getString(App.getSp().isVIPEnable() ?
                        R.string.lbl_update_to_vip : R.string.lbl_get_to_vip));
            }
        });

    }

    @Override
    public void openDrawer() {
        try {
            // Gravity.START is the side where the drawer menu sits in this layout.
            mDrawerLayout.openDrawer(Gravity.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openVIPAccess() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new free.vpn.proxy.secure.main.vip_access.main.FragmentView())
                .addToBackStack("vip_access")
                .commit();
    }

    @Override
    public void showRateSendMessageSuccess() {
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), R.string.lbl_success, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void showRateSendMessageFail() {
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), R.string.lbl_fail, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void openAppSettings() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new free.vpn.proxy.secure.main.app_vpn.FragmentView())
                .addToBackStack("vpn_apps")
                .commit();
    }

    @Override
    public void rateUs() {
        // Any click reported by the RateUs dialog counts as a rating of 5 with no message.
        new RateUs().showDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresenter.onRateWasSet(5, null);
            }
        });
    }


    @Override
    public void shareInfoAboutUs() {
        new ShareInfoAboutUs().showDialog(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog buttons carry Integer tags: 1 shares, 2 opens the store page and 3
                // opens the iOS listing. Any other tag does nothing.
                int buttonId = (int) v.getTag();
                switch (buttonId) {
                    case 1:
                        openShare();
                        break;
                    case 2:
                        openGooglePlayAppForRate();
                        break;
                    case 3:
                        openIosLinkForView();

                }
            }
        });
    }

    @Override
    public void showHarasmentDialog() {
        new DialogRate().showDialog(this, view -> {
            // Tag 1 tries the in-app review and tag 2 opens the feedback dialog.
            int buttonId = (int) view.getTag();
            switch (buttonId) {
                case 1:
                    openGoogleDialog();
                    break;


                case 2:
                    openFeedBackDialog();
                    break;


            }
        });
    }

    private void openFeedBackDialog() {
        // The click listener given to the feedback dialog does nothing.
        new DialogRateFeedback().showDialog(this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Tries the Play in-app review first, when Play Services are available. Every
     * failure path ends on the store page.
     */
    private void openGoogleDialog() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // The one-element array lets the lambdas set the flag, so the store page opens at most
            // once from the delayed check.
            boolean[] opened = new boolean[]{false};
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // Cleared before the review flow launches, so the check three seconds later
                    // sees only a value written after this point.
                    App.lastCreatedActivity = "";
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);

                    flow.addOnCompleteListener(flowTask -> {
                        if (flowTask.isSuccessful()) {
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Example: App.lastCreatedActivity still "" after 3000 ms has
                                    // length 0, which is under 5, so the store page opens. A name
                                    // of 5 or more characters skips it.
                                    if (App.lastCreatedActivity.length() < 5) {
                                        if (!opened[0]) {
                                            opened[0] = true;
                                            openGP(1);
                                        }
                                    }
                                }
                            }, 3000);

                        } else {
                            openGP(1);
                        }
                    });
                } else {
                    openGP(2);
                }
            });
        } else {
            openGP(3);
        }
    }

    /**
     * The code argument is ignored. Every caller ends on the same store page.
     */
    private void openGP(int code) {
        openGooglePlayAppForRate();
    }


    void openIosLinkForView() {
        // Opens a fixed web page with ACTION_VIEW. It is not caught if no app can handle the
        // Intent.
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.apple.com/ru/app/id6443951277")));
    }

    @Override
    public void openQuestions() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new free.vpn.proxy.secure.main.feedback.FragmentView())
                .addToBackStack("vpn_question")
                .commit();
    }

    @Override
    public void openShare() {
        // The message is the recommendations string followed by both store links. Any failure,
        // including no share target, is swallowed.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "VPN");

            String recomendations = getString(R.string.lbl_recomendations);
            String messageToSend = recomendations + "Android:  https://play.google.com/store/apps/details?id=free.vpn.proxy.secure\n\n" + "IOS:  https://apps.apple.com/ru/app/id6443951277\n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageToSend);

            startActivity(Intent.createChooser(sendIntent, ""));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showOwnAds() {
        try {
            // Opens the banner activity only when App.myOwnAdsItem is set.
            if (App.myOwnAdsItem != null) {
                startActivity(new Intent(this, free.vpn.proxy.secure.main.banner.ActivityView.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSettings() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new free.vpn.proxy.secure.main.settings.main.FragmentView())
                .addToBackStack("vpn_sttings")
                .commit();
    }

    @Override
    public void getVipFree() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, new free.vpn.proxy.secure.main.referals.FragmentView())
                .addToBackStack("get_vip_free")
                .commit();
    }

    @Override
    public void openGooglePlayAppForRate() {
        // The market scheme is tried first. If no app handles it, ActivityNotFoundException
        // switches to the web store address.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back history. NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }

    }


    @Override
    public void updateVipInfoInLeftMenu() {
        try {
            if (App.getSp().isVIPEnable()) {
                tvVip.setText(R.string.lbl_update_to_vip);
            } else {
                tvVip.setText(R.string.lbl_get_to_vip);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Shown again after Back because fragments can hide the toolbar through hideToolBar.
        super.onBackPressed();
        llActionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The drawer closes before every click is routed to the Presenter.
        mDrawerLayout.closeDrawer(Gravity.START);
        switch (view.getId()) {
            case R.id.btn_auth:
                mPresenter.onAuthButtonClick();
                break;
            case R.id.ll_open_server_list:
                mPresenter.onOpenServerListClick(true);
                break;
            case R.id.ll_open_vip_access:
                mPresenter.onVIPAccessClick();
                break;
            case R.id.ll_tunel:
                mPresenter.onAppSettingsClick();
                break;
            case R.id.ll_questions:
                mPresenter.onQuestionsClick();
                break;
            case R.id.ll_share:
                mPresenter.onShareClick();
                break;
            case R.id.ll_settings:
                mPresenter.onSettingsClick();
                break;
            case R.id.ll_rate_us:
                mPresenter.onRateUsClick();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. This is the only place it is removed.
        unregisterReceiver(serviceReceiver);
    }

    @Override
    public void showLocationTestMessage(String location) {

        // The title and button texts are literals, not string resources. The button only dismisses
        // the dialog.
        new AlertDialog
                .Builder(context)
                .setTitle("You are from .. ")
                .setMessage(location)
                .setPositiveButton("Ok", (dialog, id) -> {

                }).show();
    }

    @Override
    public void initEeaAds() {
        // The Presenter loads EEA ads only after consent info updates successfully. Exceptions
        // from that load are swallowed, and onFail takes no action.
        App.eeaHelper.requestConsentInfoUpdate(this, new EaaAdsResponse() {
            @Override
            public void onSuccess() {
                try {
                    mPresenter.loadEeaAds();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Assigned from outside this class. onActivityResult calls it for every result that does not
     * start ShadowsocksR or Xray.
     */
    public OnVpnPermissionCancel onVpnPermissionCancel;
}
