package free.vpn.proxy.secure.ads.ownmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The own-ads answer of getAdsData: the show settings and the list of ads.
 */
public class MyOwnAds {

    @SerializedName("settings")
    @Expose
    private Settings settings;

    @SerializedName("items")
    @Expose
    private List<Item> items;

    public Settings getSettings() {
        return settings;
    }

    public List<Item> getItems() {
        return items;
    }
}
