/*
 * Foreground notification for a VPN service. Its content comes from the current VpnStatus
 * notification listener, with the message passed through. start promotes the service to the
 * foreground under a fixed ID. updateNotification replaces the notification under that same ID.
 * stop removes the foreground state and cancels the notification. Because all three use one ID,
 * each update overwrites the shown notification.
 */
package free.vpn.proxy.secure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import com.lanlevio.notification.VpnServiceNotification;

import de.blinkt.openvpn.core.VpnStatus;

public class ShadowsocksNotification implements VpnServiceNotification {

    private static final int NOTIFICATION_ID = 99999123;

    private final Service service;
    private final NotificationManager notificationManager;

    public ShadowsocksNotification(Service service, NotificationManager notificationManager) {
        this.service = service;
        this.notificationManager = notificationManager;
    }

    @Override
    public Notification createNotification(String msg) {
        return VpnStatus.getMakeNotificationListener().getNotificationForVPN(VpnStatus.getCurrentConnectionStatus(), msg);
    }

    @Override
    public void start() {
        service.startForeground(NOTIFICATION_ID, createNotification(""));
    }

    @Override
    public void stop() {
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void updateNotification(Notification notification) {
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
