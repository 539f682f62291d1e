// Stand-in for the ShadowsocksR engine (not served): a ShadowsocksR server as a tunnel
// configuration.
package com.lanlevio.shadowsocksr;

import com.lanlevio.basevpn.configuration.VpnConfiguration;

public class ShadowsocksRVpnConfig extends VpnConfiguration {

    public ShadowsocksRVpnConfig(String name, String host, int localPort, int remotePort, String password,
                                 String protocol, String protocolParam, String obfs, String obfsParam,
                                 String method, String dns, String dnsPort) {
        super(name, host, localPort, remotePort, password, protocol, protocolParam, obfs, obfsParam,
                method, dns, dnsPort);
    }
}
