package free.vpn.proxy.secure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of multi-metric/add-to-log: one event (for example "show" or "click") of an own ad.
 */
public class BannerBody {

    @SerializedName("ads_id")
    @Expose
    private int adsId;

    @SerializedName("event")
    @Expose
    private String event;

    public BannerBody(int adsId, String event) {
        this.adsId = adsId;
        this.event = event;
    }
}
