// Stand-in for the ShadowsocksR engine's notification module (not served): the handle through
// which a VPN service shows and updates its foreground notification.
package com.lanlevio.notification;

import android.app.Notification;

public interface VpnServiceNotification {
    Notification createNotification(String msg);

    /** Puts the service in the foreground. */
    void start();

    /** Takes the service out of the foreground and removes the notification. */
    void stop();

    void updateNotification(Notification notification);
}
