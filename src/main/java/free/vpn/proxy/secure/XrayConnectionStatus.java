/*
 * Declares two no-argument callbacks, onConnected and onDisconnected, for implementers to supply.
 */
package free.vpn.proxy.secure;

public interface XrayConnectionStatus {
    void onConnected();
    void onDisconnected();
}
