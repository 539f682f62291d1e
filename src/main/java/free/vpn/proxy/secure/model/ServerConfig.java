/*
 * Mutable holder for the connection settings of one server: a host, a group of ss_ prefixed
 * values, a raw config text with a username and password, an xray string and the name of the
 * default protocol. Every field except xray has a getter and a setter, so callers can fill or
 * adjust it one field at a time.
 */
package free.vpn.proxy.secure.model;

public class ServerConfig {

    String host;
    /**
     * Port for the ss_ settings; an object that was never given one holds 0.
     */
    int ss_port;
    String ss_protocol;
    String ss_password;
    String ss_obfs;
    String ss_encryption_method;
    String default_protocol;
    /**
     * Stored as an int rather than a boolean; this class attaches no meaning to its values, and an
     * unset object holds 0.
     */
    int ss_enable;
    String config;
    String username;
    String password;
    String xray;

    /**
     * xray has no setter, so it can only be set from this package or by reflection.
     */
    public String getXray() {
        return xray;
    }

    public void setDefault_protocol(String default_protocol) {
        this.default_protocol = default_protocol;
    }

    public String getDefault_protocol() {
        return default_protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getSs_port() {
        return ss_port;
    }

    public void setSs_port(int ss_port) {
        this.ss_port = ss_port;
    }

    public String getSs_protocol() {
        return ss_protocol;
    }

    public void setSs_protocol(String ss_protocol) {
        this.ss_protocol = ss_protocol;
    }

    public String getSs_password() {
        return ss_password;
    }

    public void setSs_password(String ss_password) {
        this.ss_password = ss_password;
    }

    public String getSs_obfs() {
        return ss_obfs;
    }

    public void setSs_obfs(String ss_obfs) {
        this.ss_obfs = ss_obfs;
    }

    public String getSs_encryption_method() {
        return ss_encryption_method;
    }

    public void setSs_encryption_method(String ss_encryption_method) {
        this.ss_encryption_method = ss_encryption_method;
    }

    public int getSs_enable() {
        return ss_enable;
    }

    public void setSs_enable(int ss_enable) {
        this.ss_enable = ss_enable;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
