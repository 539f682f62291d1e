// Stand-in for the OpenVPN engine (not served): the handle by which the app stops the running
// connection (OpenVPNService.mManagement).
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /** Stops the connection if one runs; a second call does nothing. */
    void stopVPN(boolean replaceConnection);
}
