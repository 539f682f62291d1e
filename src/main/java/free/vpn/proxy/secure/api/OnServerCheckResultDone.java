/*
 * Receives the first server that accepted a connection, or null.
 */
package free.vpn.proxy.secure.api;

import free.vpn.proxy.secure.model.Server;

public interface OnServerCheckResultDone {
    public void onServerCheckResultDone(Server server);
}
