/*
 * Application class that, at process start, fills the static state the rest of the app reads:
 * context, preferences, billing client, domain checker, country and locale. It registers itself as
 * a VPN status and activity listener, creates two notification channels and starts a timer that
 * calls timerTickListener every 10 seconds. Static methods start and stop three tunnel backends:
 * OpenVPN through OpenVPNService, ShadowsocksR through a wrapper, and Xray through the V2Ray
 * service manager. stopVPN stops each backend whose flag marks it as running. onCreate must run
 * before these static methods, because they read appContext and shadowsocksRWrapper, which it
 * assigns.
 */
package free.vpn.proxy.secure;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;
import com.lanlevio.shadowsocksr.ShadowsocksRVpnConfig;
import com.belvetec.ang.XRayCoreDependencyInitializerKt;
import com.belvetec.ang.XrayNotification;
import com.belvetec.ang.util.AngConfigManager;
import com.belvetec.ang.util.MmkvManager;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.IServiceStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import free.vpn.proxy.secure.ads.Ads;
import free.vpn.proxy.secure.ads.EeaHelper;
import free.vpn.proxy.secure.ads.OwnAds;
import free.vpn.proxy.secure.ads.ownmodel.Item;
import free.vpn.proxy.secure.ads.ownmodel.MyOwnAds;
import free.vpn.proxy.secure.ads.ownmodel.Settings;
import free.vpn.proxy.secure.api.DomainChecker;
import free.vpn.proxy.secure.main.app_vpn.Repository;
import free.vpn.proxy.secure.main.start.FragmentView;
import free.vpn.proxy.secure.model.Account;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.model.ServerConfig;
import free.vpn.proxy.secure.openvpn3.VpnProfile;
import free.vpn.proxy.secure.utils.LogHelper;
import free.vpn.proxy.secure.utils.ManagerNotifications;
import free.vpn.proxy.secure.utils.SP;
import free.vpn.proxy.secure.utils.TimerTickListener;
import free.vpn.proxy.secure.utils.Utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Implements the VpnStatus listener interfaces so that onCreate can register this instance for
 * state, byte-count and notification callbacks. It also receives the lifecycle of every activity.
 */
public class App extends Application implements VpnStatus.ByteCountListener, VpnStatus.StateListener, VpnStatus.IMakeNotificationListener, Application.ActivityLifecycleCallbacks {

    public static final String SIX_MONTH_OFFER = "vpn.free.6.vpn";
    public static final String TWELVE_MONTH_OFFER = "vpn.free.12.vpn";
    public static final String ONE_MONTH_OFFER = "vpn.free.1.vpn";
    public static final String CHANNEL_ID = "free.vpn.proxy.secure";
    public static final String CHANNEL_ID_1 = "free.vpn.proxy.secure.1";
    public static final String LOG_TAG = "VPNCheetah";
    public static final String VPN_TIME_TICK = "VPN_TIME_TICK";
    public static boolean isAppRunFirst = true;
    public static Integer popUpStartShow = 0;
    public static TimerTickListener timerTickListener;
    public static final String VPN_DISCONNECT = "VPN_DISCONNECT";
    /**
     * Shared connection flag. It becomes true on a CONNECTED state in updateState and in
     * startXray, and becomes false only in stopShadowsocksR and stopXray.
     */
    public static boolean isConnected = false;
    public static boolean isLoadAdmobError1 = false;
    public static boolean isLoadAdmobError2 = false;
    public static boolean isShowEeaAds = false;
    public static boolean isConnectedStart = false;
    public static ArrayList domainListStorage;
    static public List<Server> mServerList;
    public static Server currentServer;
    public static Server currentServerTmp;

    public static ServerConfig lastServerConfig;
    public static DomainChecker domainChecker;
    static public IOpenVPNServiceInternal mServiceApp;
    public static boolean isAutoChooseServer = true;
    public static FragmentManager fm;
    public static String countryCodeValue = "ru";
    public static int disableInnerAds = 0;
    /**
     * Assigned in onCreate. startShadowsocksR and stopShadowsocksR dereference it, so they need
     * onCreate to have run.
     */
    private static ShadowsocksRWrapper shadowsocksRWrapper;
    /**
     * Set by startShadowsocksR and cleared by stopShadowsocksR. stopVPN reads it to decide whether
     * the ShadowsocksR backend needs stopping.
     */
    private static boolean isShadowsocksRConnected;
    public static String packageName;

    public static void setAccount(GoogleSignInAccount account) {
        App.account = account;
    }
    public static Context getAppContext() {
        return appContext;
    }
    /**
     * DNS servers handed to the V2Ray service by startXray. Nothing here assigns it beyond the
     * empty default.
     */
    public static String appconfigDnsServers = "";

    FirebaseStorage storage;
    TimerTask timerTaskObj;
    /**
     * Created with the instance, so the first startTimer call has a timer to cancel before it
     * replaces it.
     */
    Timer timerObj = new Timer();
    public boolean isConnected() {
        return isConnected;
    }

    public static int delayBeforeShowAds;
    public static int delayAfterSuccessConnect;
    public static JSONObject update;
    public static SP getSp() {
        return sp;
    }
    public static Context appContext;

    public static String bannerImageUrl;
    public static String bannerForwardUrl;
    public static boolean urlIsApp;
    public static Bitmap bannerBitmap;
    static SP sp;
    static GoogleSignInAccount account;
    public static Account userAccount;

    static FragmentView startFragment;

    public static void setFragmentView(FragmentView fragment) {
        startFragment = fragment;
    }

    /**
     * Starts again from scratch each time. A cancelled java.util.Timer cannot accept new tasks, so
     * a fresh Timer and TimerTask are built after the old ones are stopped. Ticks run on the
     * timer's own background thread, not the main thread. The listener is read at every tick, so
     * it can be set or changed after the timer starts.
     */
    void startTimer() {
        //cancel timer
        try {
            // The catch lets startTimer proceed after an earlier stopTimer has already set the
            // timer to null.
            stopTimer();
        } catch (Exception e) {

        }
        timerObj = new Timer();
        timerTaskObj = new TimerTask() {
            public void run() {
                Log.d("this", "timer tick");
                if (timerTickListener != null) {
                    timerTickListener.onTimerTick();
                }
            }
        };
        // The first tick fires immediately (delay 0), then one every 10000 ms.
        timerObj.schedule(timerTaskObj, 0, 10000);
    }

    /**
     * Needs the timer non-null, so calling it twice in a row throws NullPointerException. Before
     * the first startTimer there is no task yet, and only the timer is cancelled.
     */
    void stopTimer() {
        if (timerTaskObj != null) timerTaskObj.cancel();
        timerObj.cancel();
        timerObj = null;
        timerTaskObj = null;
    }

    public static boolean useNewLogicTestVpnServers = false;


    public static int portNewLogic = 3237;

    public static boolean isRuLocation = false;
    public static String locale = "en";
    public static String adsDomain = "ads.example";


    /**
     * Resets the shared status flags and marks the connected profile as disconnected. It then
     * stops OpenVPN, ShadowsocksR and Xray, each in its own try, so a failure in one step does not
     * skip the rest. Finally it removes the profile named after the device model.
     */
    public static void stopVPN() {
        try {
            LogHelper.writeLog("App stopVPN call =");
        } catch (Exception e) {

        }
        // 0 here pairs with the 1 that updateState writes on CONNECTED.
        de.blinkt.openvpn.core.App.connection_status = 0;
        OpenVPNService.abortConnectionVPN = false;
        ProfileManager.setConntectedVpnProfileDisconnected(getAppContext());
        try {
            OpenVPNService.mManagement.stopVPN(true);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (isShadowsocksRConnected) stopShadowsocksR();
        } catch (Exception ignored) {

        }
        try {
            // isConnected is the guard for Xray, and it is also true after any backend reported
            // CONNECTED through updateState. In that case stopXray runs too.
            if (isConnected) stopXray();
        } catch (Exception ignored) {

        }
        try {
            ProfileManager vpl = ProfileManager.getInstance(App.getAppContext());
            // The profile is looked up by Build.MODEL. Any exception from the lookup or the
            // removal is only printed.
            VpnProfile vp = vpl.getProfileByName(Build.MODEL);
            vpl.removeProfile(App.getAppContext(), vp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//  ---------------------------------------------------------------------------------------

    public static void startShadowsocksR(ShadowsocksRVpnConfig shadowsocksData, Set<String> excludePackages) {
        // The flag is set only after startVpn returns. If startVpn throws, the flag stays false,
        // and stopVPN will not try to stop ShadowsocksR.
        shadowsocksRWrapper.startVpn(shadowsocksData, excludePackages);
        isShadowsocksRConnected = true;
    }

    public static void stopShadowsocksR() {
        shadowsocksRWrapper.stopVpn();
        isShadowsocksRConnected = false;
        // Also clears the shared isConnected flag, even if another backend had set it.
        isConnected = false;
    }

    //  -------------------------------------------------------------------------------------
    public static boolean isXRayConnected;

    /**
     * Removes every stored server first, so the imported link becomes the only configuration.
     * V2Ray then starts with the excluded packages and appconfigDnsServers. Both flags are set as
     * soon as the start call returns, not when a connection is actually reported.
     */
    public static void startXray(String link, Set<String> excludePackages) {
        MmkvManager.INSTANCE.removeAllServer();
        AngConfigManager.INSTANCE.importBatchConfig(link, "", true);
        com.belvetec.ang.service.V2RayServiceManager.INSTANCE.startV2Ray(getAppContext(), excludePackages, appconfigDnsServers);
        isXRayConnected = true;
        isConnected = true;
    }

    public static void stopXray() {
        com.belvetec.ang.util.Utils.INSTANCE.stopVService(getAppContext());
        MmkvManager.INSTANCE.removeAllServer();
        try {
            // After the service stops, the "sock_path" file in the app's files directory is
            // removed if present. Any error doing so is ignored.
            File sockPath = new File(appContext.getFilesDir(), "sock_path");

            if (sockPath.exists()) {
                sockPath.delete();
            }
        } catch (Exception ignored) {

        }
        isXRayConnected = false;
        isConnected = false;
    }
//=======================================================================================

    private void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        LogHelper.writeLog(stackTrace.toString() + "\n\n---------------\n\n" + BuildConfig.VERSION_NAME);
    }

    /**
     * Lists every object under "test2" in the storage bucket and downloads each one, capped at
     * 10000 bytes. Each object is decrypted with decryptStr and split into lines in
     * domainListStorage. All of this is asynchronous: domainListStorage stays null until a
     * download succeeds. Each later success replaces the list, so with several objects the last
     * download to finish wins.
     */
    void initStorageFile() {
        try {
            storage = FirebaseStorage.getInstance("gs://storage-bucket.example");

            StorageReference listRef = storage.getReference().child("test2");

            listRef.listAll()
                    .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                        @Override
                        public void onSuccess(ListResult listResult) {

                            for (StorageReference prefix : listResult.getPrefixes()) {
                            }

                            for (StorageReference item : listResult.getItems()) {
                                item.getBytes(10000).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {

                                        String result = new String(bytes);

                                        String decryptString = DecryptInterceptorKt.decryptStr(result);

                                        // Splits on newlines, so a decrypted "a\nb" gives the list
                                        // [a, b].
                                        domainListStorage = new ArrayList<>(Arrays.asList(decryptString.split("\n")));
                                        Log.d("this", "load data from storage" + result);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        Log.d("this", "load data fault from storage");
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the binder into an IServiceStatus and unbinds itself as soon as the service connects.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            IServiceStatus.Stub.asInterface(iBinder);

            unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("Service connected", "[LaunchVPN]" + className);

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the helpers called below, and the static methods, read appContext.
        appContext = this;
        try {
            // sp must exist before the cache check and the own-ads map setup further down, which
            // both read it.
            sp = new SP();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("this", "[App][onCreate] App has created/recreated");
        Thread.setDefaultUncaughtExceptionHandler(this::handleUncaughtException);
        registerActivityLifecycleCallbacks(this);
        try {
            initStorageFile();
        } catch (Exception e) {

        }

        startTimer();

        try {
            TelephonyManager tm = (TelephonyManager)
                    getSystemService(TELEPHONY_SERVICE);
            // Replaces the "ru" default with the network's country code, when one can be read.
            countryCodeValue = tm.getNetworkCountryIso();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The purchase listener ignores every update, so purchases are not handled through this
        // callback.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            }
        }).build();

        domainChecker = new DomainChecker();

        packageName = appContext.getPackageName();

        //==============================Controls app locale===================
        locale = Utils.getCurrentLocale(this).toString();
        //====================================================================
        //clean cache
        if (!sp.isCacheClean()) {
            // Clears the saved last successful domain once, then records that the cache was
            // cleaned. Later launches skip this step.
            sp.setLastSuccessDomain(null);
            sp.setCacheWasClean(true);
        }

        ownAds = new OwnAds();


        try {
            new Repository().getAppList(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        createNotificationChannel();

        createNotificationChannel1();

        // Registering this instance makes VpnStatus call updateState, updateByteCount and
        // getNotificationForVPN below.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        VpnStatus.setMakeNotificationListener(this);

        { //init yandex metric
            initYaMetric();
        }
        if (getSp().getOwnAdsList() == null) {
            getSp().setOwnAdsList(new HashMap<>());
        }
        
          // переводит статус ShadowsocksR в статус VPN на главном потоке
          shadowsocksRWrapper = new ShadowsocksRWrapper(appContext, state -> {
            new Handler(Looper.getMainLooper()).post(() -> {
              // Any state other than the three named ones keeps UNKNOWN_LEVEL with the
              // state_noprocess text. For example, "CONNECTING" maps to
              // LEVEL_CONNECTING_NO_SERVER_REPLY_YET with state_connecting.
              ConnectionStatus level = ConnectionStatus.UNKNOWN_LEVEL;
              int stateResId = R.string.state_noprocess;

              if (Objects.equals(state, "CONNECTED")) {
                level = ConnectionStatus.LEVEL_CONNECTED;
                stateResId = R.string.state_connected;
              } else if (Objects.equals(state, "CONNECTING")) {
                level = ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET;
                stateResId = R.string.state_connecting;
              } else if (Objects.equals(state, "DISCONNECTED")) {
                level = ConnectionStatus.LEVEL_NOTCONNECTED;
                stateResId = R.string.state_noprocess;
              }

              // Updates only when the level changes, so a repeated state is dropped.
              if (VpnStatus.getCurrentConnectionStatus() != level) {
                VpnStatus.updateStateString(state, null, stateResId, level);
              }
            });
            return null;
          });

        // Initializes the Xray core before its notification providers are installed on the next
        // two lines.
        XRayCoreDependencyInitializerKt.initXrayCore(this);
        setupXRayNotification();
        setTimeToDisconnectProvider();
    }




    /**
     * Deletes everything under the app's data directory except the "lib" entry. deleteFile removes
     * the files only, so the directories stay in place.
     */
    public void clearApplicationData() {
        getCacheDir();
        File applicationDirectory = new File("/data/data/free.vpn.proxy.secure/");
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Recursively deletes the files under a directory, leaving the directories themselves in
     * place. It returns true only if every delete succeeded, and true for null. The recursive call
     * comes first in the && expression, so it runs for every child even after a failure.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * Stops the VPN only for a user without VIP, and only while connected with a negative
     * remaining time from Utils.getTimeToLong. The inputs are logged before the decision is made.
     */
    public static void checkTimeLeftFreeVPN() {
        LogHelper.writeLog("checkTimeLeftFreeVPN getSp().isVIPEnable()=" + getSp().isVIPEnable() + ", VpnStatus.isVPNConnected()=" + VpnStatus.isVPNConnected() + ", Utils.getTimeToLong() < 0 = " + (Utils.getTimeToLong() < 0 ? "ture" : "false"));
        if (!getSp().isVIPEnable()) {
            if ((VpnStatus.isVPNConnected()) && (Utils.getTimeToLong() < 0)) {
               try {
                   LogHelper.writeLog("checkTimeLeftFreeVPN stop vpn");
                   App.stopVPN();
               } catch (Exception ignored) {
               }
            }
        }
    }

    void initYaMetric() {
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
// Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);
    }

    private void createNotificationChannel() {
        try {
            // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // High-importance channel, kept silent: the sound is null and vibration is off. The lights
        // are on.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);
        channel.enableLights(true);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
        } catch (Exception e) {

        }
    }

    /**
     * A second channel, with importance NONE and no badge. onCreate calls it second.
     */
    private void createNotificationChannel1() {
        try {
            // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_1, CHANNEL_ID_1, NotificationManager.IMPORTANCE_NONE);
        channel.enableVibration(false);
        channel.enableLights(true);
        channel.setSound(null, null);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setShowBadge(false);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
        } catch (Exception e) {

        }
    }

    //===================pay res==================

    public static BillingClient billingClient;
    public static List<PurchaseHistoryRecord> list;

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    @Override
    public void updateState(String state, String logmessage, int localized, ConnectionStatus level) {
        // Every VpnStatus state arrives here. Only CONNECTED changes shared state, setting both
        // connected flags. No other state clears them.
        Log.d("VPNChetah", state);
        LogHelper.writeLog("App updateState " + state);
        LogHelper.writeLog("APP state=" + state);
        if (state.equals("CONNECTED")) {
            App.isConnected = true;
            de.blinkt.openvpn.core.App.connection_status = 1;
        }
        if (state.equals("NOPROCESS")) LogHelper.writeLog("APP NOPROCESS");
        if (state.equals("DISCONNECTED")) LogHelper.writeLog("APP NOPROCESS");
        try {
            // startFragment is null until setFragmentView is called. The exception that results is
            // caught, so states arriving before then are dropped.
            startFragment.updateState(state, logmessage, localized, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    public Notification getNotificationForVPN(ConnectionStatus status, String currentProfileId) {
        // currentProfileId is passed as the fourth argument. ShadowsocksNotification and the Xray
        // provider pass notification text in this slot.
        return ManagerNotifications.getVPNNotification(appContext, status, null, currentProfileId);
    }

    public static String lastCreatedActivity;

    @Override
    public Integer getNotificationIdForVPN() {
        return ManagerNotifications.VPN_NOTIFICATION_ID;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // Records the local class name of the most recently created activity.
        lastCreatedActivity = activity.getLocalClassName();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    private void setupXRayNotification() {
        // Xray's notification is built by whichever listener VpnStatus currently holds, from the
        // connection status at the moment it is built, with empty text.
        XrayNotification.INSTANCE.setBuildNotification(new Function0<Notification>() {
            @Override
            public Notification invoke() {
                return VpnStatus.getMakeNotificationListener().getNotificationForVPN(
                        VpnStatus.getCurrentConnectionStatus(), "");
            }
        });
    }

    public static void setTimeToDisconnectProvider() {
        // Lets Xray refresh its notification with a builder for the current status. The given text
        // is passed through as the fourth argument.
        XrayNotification.INSTANCE.setUpdateNotification(new Function1<String, NotificationCompat.Builder>() {
            @Override
            public NotificationCompat.Builder invoke(String text) {
                return ManagerNotifications.getVPNNotificationBuilder(appContext, VpnStatus.getCurrentConnectionStatus(), null, text);
            }
        });
    }

    public static int showInnerYandexAdsOnStart = 1;
    public static int adsTypeRu = 1;
    public static Ads ads1, ads2;
    public static Settings OwnAdsSettings;
    public static Item myOwnAdsItem;
    public static MyOwnAds myOwnAds;
    public static OwnAds ownAds;
    public static EeaHelper eeaHelper = new EeaHelper();


}
