// Stand-in for the OpenVPN engine (not served): process-wide flags the app sets.
package de.blinkt.openvpn.core;

public class App {
    public static int connection_status = 0;
    public static boolean isStart = false;
}
