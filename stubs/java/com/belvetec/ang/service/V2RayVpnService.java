// Stand-in for the Xray engine (not served): its VPN service. On start it stores the app list and
// DNS through setVpnSettings and takes the selected server from MmkvManager: with a server it goes
// foreground (XrayNotification) and broadcasts CONNECTED (no tunnel device is opened), without one
// it broadcasts DISCONNECTED and stops. ACTION_STOP (Utils.stopVService), a revoke or the
// service's end stop it and broadcast DISCONNECTED.
package com.belvetec.ang.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

import androidx.core.content.ContextCompat;

import com.belvetec.ang.XRayCoreDependencyInitializerKt;
import com.belvetec.ang.XrayNotification;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.MmkvManager;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class V2RayVpnService extends VpnService {

    /** Sent (to this package only) on every state change, with EXTRA_STATE. */
    public static final String ACTION_STATE = "com.belvetec.ang.action.SERVICE_STATE";
    public static final String EXTRA_STATE = "state";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_DISCONNECTED = "DISCONNECTED";
    /** Asks the running service to stop. */
    public static final String ACTION_STOP = "com.belvetec.ang.action.STOP_SERVICE";

    static final String EXTRA_APPS = "com.belvetec.ang.extra.APPS";
    static final String EXTRA_DNS = "com.belvetec.ang.extra.DNS";
    private static final int NOTIFICATION_ID = 1;

    private boolean running;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopV2Ray();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.registerReceiver(this, stopReceiver, new IntentFilter(ACTION_STOP),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<String> apps = intent.getStringArrayListExtra(EXTRA_APPS);
        XRayCoreDependencyInitializerKt.setVpnSettings(this, apps != null ? new HashSet<>(apps) : new HashSet<>(),
                intent.getStringExtra(EXTRA_DNS));
        String guid = MmkvManager.INSTANCE.getSelectServer();
        ProfileItem server = guid != null ? MmkvManager.INSTANCE.decodeServerConfig(guid) : null;
        if (server == null) {
            broadcastState(STATE_DISCONNECTED);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Notification notification = XrayNotification.INSTANCE.getBuildNotification().invoke();
        startForeground(NOTIFICATION_ID, notification);
        running = true;
        broadcastState(STATE_CONNECTED);
        return START_NOT_STICKY;
    }

    private void stopV2Ray() {
        if (!running) {
            return;
        }
        running = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        Function0<Unit> cancel = XrayNotification.INSTANCE.getCancelNotification();
        if (cancel != null) cancel.invoke();
        broadcastState(STATE_DISCONNECTED);
        stopSelf();
    }

    private void broadcastState(String state) {
        sendBroadcast(new Intent(ACTION_STATE).setPackage(getPackageName()).putExtra(EXTRA_STATE, state));
    }

    @Override
    public void onRevoke() {
        stopV2Ray();
    }

    @Override
    public void onDestroy() {
        stopV2Ray();
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }
}
