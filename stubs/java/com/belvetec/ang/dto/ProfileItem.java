// Stand-in for the Xray engine (not served): one imported server, as MmkvManager stores it (JSON).
package com.belvetec.ang.dto;

import java.util.HashMap;
import java.util.Map;

public class ProfileItem {
    /** "vless", "vmess", "trojan" or "shadowsocks". */
    public String configType;
    public String subscriptionId = "";
    public String remarks = "";
    public String server;
    public int serverPort;
    /** The user id (vless, vmess) or the password (trojan, shadowsocks). */
    public String password;
    /** The cipher (shadowsocks) or the security setting (vmess). */
    public String method;
    /** Transport and TLS settings as the link gives them (type, security, sni, path, ...). */
    public Map<String, String> params = new HashMap<>();
}
