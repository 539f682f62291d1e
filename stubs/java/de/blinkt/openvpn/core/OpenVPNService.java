// Stand-in for the OpenVPN engine (not served): its VPN service. It loads the profile named by the
// start intent and reports through VpnStatus; a profile that names a remote server reaches
// CONNECTED (no tunnel device is opened), one without fails with NOPROCESS. Stopping, through
// mManagement, a revoke or the service's end, reports NOPROCESS and leaves the foreground.
package de.blinkt.openvpn.core;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;

import de.blinkt.openvpn.R;
import free.vpn.proxy.secure.openvpn3.VpnProfile;

public class OpenVPNService extends VpnService {

    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    public static OpenVPNManagement mManagement;
    public static boolean abortConnectionVPN;

    private final OpenVPNManagement management = replaceConnection -> stopConnection();
    private boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent != null ? intent.getStringExtra(EXTRA_PROFILE_UUID) : null;
        VpnProfile profile = uuid != null ? ProfileManager.get(this, uuid) : null;
        if (profile == null || profile.mServerName == null || profile.mServerName.isEmpty()) {
            VpnStatus.updateStateString("NOPROCESS", "No server in the profile", R.string.state_noprocess,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        mManagement = management;
        running = true;
        VpnStatus.updateStateString("CONNECTING", profile.mServerName + ":" + profile.mServerPort,
                R.string.state_connecting, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.IMakeNotificationListener notifications = VpnStatus.getMakeNotificationListener();
        int notificationId = notifications.getNotificationIdForVPN();
        startForeground(notificationId, notifications.getNotificationForVPN(VpnStatus.getCurrentConnectionStatus(), uuid));
        VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
        ProfileManager.setConnectedVpnProfile(this, profile);
        getSystemService(NotificationManager.class).notify(notificationId,
                notifications.getNotificationForVPN(ConnectionStatus.LEVEL_CONNECTED, uuid));
        return START_NOT_STICKY;
    }

    private void stopConnection() {
        if (!running) {
            return;
        }
        running = false;
        VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onRevoke() {
        stopConnection();
    }

    @Override
    public void onDestroy() {
        stopConnection();
        if (mManagement == management) {
            mManagement = null;
        }
        super.onDestroy();
    }
}
