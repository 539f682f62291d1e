// Stand-in for the OpenVPN engine (not served): the connection levels it reports.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NOTCONNECTED,
    UNKNOWN_LEVEL
}
