// Stand-in for the OpenVPN engine (not served): reads the .ovpn text the backend sends. It takes
// the first "remote" (host, port, protocol) and a "port"/"proto" line; every other line, inline
// blocks such as <ca>...</ca> included, is kept as written.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import free.vpn.proxy.secure.openvpn3.VpnProfile;

public class ConfigParser {

    private String host;
    private String remotePort;
    private String remoteProto;
    private String port;
    private String proto;
    private final StringBuilder rest = new StringBuilder();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader br = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        String block = null;
        String line;
        while ((line = br.readLine()) != null) {
            String trimmed = line.trim();
            if (block == null && trimmed.startsWith("<") && !trimmed.startsWith("</") && trimmed.endsWith(">")) {
                block = trimmed.substring(1, trimmed.length() - 1);
            } else if (block != null && trimmed.equals("</" + block + ">")) {
                block = null;
            } else if (block == null && !trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith(";")) {
                String[] words = trimmed.split("\\s+");
                if (words[0].equals("remote") && words.length > 1) {
                    if (host == null) {
                        host = words[1];
                        if (words.length > 2) remotePort = words[2];
                        if (words.length > 3) remoteProto = words[3];
                    }
                    continue;
                }
                if (words[0].equals("port") && words.length > 1) {
                    port = words[1];
                    continue;
                }
                if (words[0].equals("proto") && words.length > 1) {
                    proto = words[1];
                    continue;
                }
            }
            rest.append(line).append('\n');
        }
    }

    /** A profile from what was read; with nothing read it has no server. */
    public VpnProfile convertProfile() {
        VpnProfile profile = new VpnProfile();
        profile.mServerName = host;
        // The remote line's own port and protocol win over the "port" and "proto" lines.
        String p = remotePort != null ? remotePort : port;
        String pr = remoteProto != null ? remoteProto : proto;
        if (p != null) profile.mServerPort = p;
        if (pr != null) profile.mUseUdp = pr.startsWith("udp");
        profile.mCustomConfigOptions = rest.toString();
        return profile;
    }
}
