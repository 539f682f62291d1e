/*
 * Gson model for global own-ad settings: a sessions-period number, a minimum app version string
 * and a list of disabled version strings, each read from its SerializedName key.
 */
package free.vpn.proxy.secure.ads.ownmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Settings {

    @SerializedName("t_sessions_period")
    @Expose
    private Integer tSessionsPeriod;
    @SerializedName("min_app_version")
    @Expose
    private String minAppVersion;
    /**
     * Stays null unless the JSON carries this key, so callers must check it before iterating.
     */
    @SerializedName("disabled_versions")
    @Expose
    private List<String> disabledVersions = null;

    public Integer gettSessionsPeriod() {
        return tSessionsPeriod;
    }

    public void settSessionsPeriod(Integer tSessionsPeriod) {
        this.tSessionsPeriod = tSessionsPeriod;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public List<String> getDisabledVersions() {
        return disabledVersions;
    }
}
