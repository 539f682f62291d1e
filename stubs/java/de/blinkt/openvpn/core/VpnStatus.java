// Stand-in for the OpenVPN engine (not served): its status hub. The engine reports its state here,
// and the app listens for state, byte counts and supplies the service notification.
package de.blinkt.openvpn.core;

import android.app.Notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public interface IMakeNotificationListener {
        Notification getNotificationForVPN(ConnectionStatus status, String currentProfileId);

        Integer getNotificationIdForVPN();
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static IMakeNotificationListener makeNotificationListener;
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void setMakeNotificationListener(IMakeNotificationListener listener) {
        makeNotificationListener = listener;
    }

    public static IMakeNotificationListener getMakeNotificationListener() {
        return makeNotificationListener;
    }

    /** Records the level and passes the state to every state listener, on the caller's thread. */
    public static void updateStateString(String state, String msg, int resId, ConnectionStatus newLevel) {
        level = newLevel;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, msg, resId, newLevel);
        }
    }

    public static ConnectionStatus getCurrentConnectionStatus() {
        return level;
    }

    public static boolean isVPNConnected() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }
}
