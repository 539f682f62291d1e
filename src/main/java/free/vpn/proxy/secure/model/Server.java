/*
 * Describes one server entry with its id, type, title, load, country, image name, address and
 * auto-connect flag, plus display state: a Drawable image, a measured ping string and a flag
 * marking that ping as changed. The descriptive fields are fixed at construction, and only the
 * image and ping fields change afterwards.
 */
package free.vpn.proxy.secure.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Server implements Serializable {

    int openvpn_servers_id;
    int type;
    String title;
    int load;
    String country;
    String country_image;
    String ip;
    int use_for_auto_connect;
    /**
     * Values expected in type, distinguishing free servers from VIP ones.
     */
    public static final int TYPE_FREE = 1;
    public static final int TYPE_VIP = 2;
    Drawable image;
    String pingTime;
    /**
     * Set to true by setPingTime and stays true until a caller clears it with
     * setPingHasChanged(false).
     */
    boolean isPingHasChanged;

    public boolean isPingHasChanged() {
        return isPingHasChanged;
    }

    public void setPingHasChanged(boolean pingHasChanged) {
        isPingHasChanged = pingHasChanged;
    }

    public String getPingTime() {
        return pingTime;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
        setPingHasChanged(true);
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public Server(int openvpn_servers_id, int type, String title, int load, String country, String country_image, String ip, int use_for_auto_connect) {
        this.openvpn_servers_id = openvpn_servers_id;
        this.type = type;
        this.title = title;
        this.load = load;
        this.country = country;
        this.country_image = country_image;
        this.ip = ip;
        this.use_for_auto_connect = use_for_auto_connect;
    }

    public int getOpenvpn_servers_id() {
        return openvpn_servers_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getLoad() {
        return load;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_image() {
        return country_image;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Returns the raw int flag; this class does not interpret it, so callers decide which values
     * mean enabled.
     */
    public int getUseForAutoConnect() {
        return use_for_auto_connect;
    }
}
