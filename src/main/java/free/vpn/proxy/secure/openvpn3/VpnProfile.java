package free.vpn.proxy.secure.openvpn3;

import java.util.HashSet;
import java.util.UUID;

/**
 * One OpenVPN profile. ConfigParser fills the connection fields from the .ovpn text, the app adds
 * name, credentials and the app list, and ProfileManager stores it as JSON (Gson), so every field
 * is a plain value.
 */
public class VpnProfile {

    private UUID mUuid = UUID.randomUUID();

    public String mName;
    public String mUsername;
    public String mPassword;

    /**
     * With mAllowedAppsVpnAreDisallowed false only these apps use the tunnel; with true they are
     * the ones kept out of it.
     */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;

    // From the config text: the first remote, its protocol, and every other line as written.
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mCustomConfigOptions = "";

    public UUID getUUID() {
        return mUuid;
    }
}
