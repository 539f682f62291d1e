/*
 * Builds the app's notifications on App.CHANNEL_ID. getVPNNotification wraps
 * getVPNNotificationBuilder for the VPN status notification, whose title falls back to a state
 * label from stateText and which gains a Disconnect action only when a status is given.
 * createNotification makes a one-off push that clears itself when tapped. Both open ActivityView
 * on tap through openAppIntent.
 */
package free.vpn.proxy.secure.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import de.blinkt.openvpn.core.ConnectionStatus;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.ActivityView;

/**
 * Notifications on channel App.CHANNEL_ID: the VPN status notification and plain pushes.
 */
public class ManagerNotifications {

    /**
     * A notification posted again with the same id replaces the one shown, so status updates stay
     * one entry.
     */
    public static final int VPN_NOTIFICATION_ID = 1;

    public static Notification getVPNNotification(Context context, ConnectionStatus status, String title, String text) {
        return getVPNNotificationBuilder(context, status, title, text).build();
    }

    /**
     * The title is the given one, or else the state read from the status. A notification with a
     * status also gets a Disconnect action, which broadcasts App.VPN_DISCONNECT to this app.
     */
    public static NotificationCompat.Builder getVPNNotificationBuilder(Context context, ConnectionStatus status, String title, String text) {
        // With a null title and a null status the title becomes the not-running label, since
        // stateText maps null to state_noprocess.
        if (title == null) {
            title = context.getString(stateText(status));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_green_on_vpn)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setContentIntent(openAppIntent(context));
        if (status != null) {
            // setPackage makes the broadcast explicit, so only receivers in this app get it.
            Intent disconnect = new Intent(App.VPN_DISCONNECT).setPackage(context.getPackageName());
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android; FLAG_UPDATE_CURRENT
            // keeps one PendingIntent for request code 0 and refreshes its intent.
            PendingIntent disconnectIntent = PendingIntent.getBroadcast(context, 0, disconnect,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_off_vpn, context.getString(R.string.lbl_action_disconnect), disconnectIntent);
        }
        return builder;
    }

    public static Notification createNotification(String title, String text, Context context) {
        return new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_green_on_vpn)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(openAppIntent(context))
                .build();
    }

    /**
     * Maps a status to one of three labels: connected, not running, or connecting for every other
     * level.
     */
    private static int stateText(ConnectionStatus status) {
        // The == comparisons are null-safe, so a null status falls through to the next test and
        // gets state_noprocess.
        if (status == ConnectionStatus.LEVEL_CONNECTED) return R.string.state_connected;
        if (status == null || status == ConnectionStatus.LEVEL_NOTCONNECTED || status == ConnectionStatus.UNKNOWN_LEVEL) {
            return R.string.state_noprocess;
        }
        return R.string.state_connecting;
    }

    private static PendingIntent openAppIntent(Context context) {
        // SINGLE_TOP with CLEAR_TOP reuses a running ActivityView and closes activities above it
        // instead of stacking a new copy.
        Intent intent = new Intent(context, ActivityView.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both notification kinds use request code 0 with the same intent, so they share one
        // PendingIntent.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
