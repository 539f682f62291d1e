/*
 * Gson model for one own-ad entry. Each field is filled from the JSON key named in its
 * SerializedName annotation. Expose only takes effect when the Gson instance is built to skip
 * unannotated fields.
 */
package free.vpn.proxy.secure.ads.ownmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    /**
     * The numeric fields are boxed Integers, so a key missing from the JSON leaves the field null.
     * Unboxing a getter's result into an int then throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("n_sessions_period")
    @Expose
    private Integer nSessionsPeriod;
    @SerializedName("m_show_count")
    @Expose
    private Integer mShowCount;
    @SerializedName("k_session_start")
    @Expose
    private Integer kSessionStart;
    /**
     * Both URLs are plain strings taken unchanged from the JSON and may be null when absent.
     */
    @SerializedName("link_url")
    @Expose
    private String linkUrl;
    @SerializedName("popup_url")
    @Expose
    private String popupUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getnSessionsPeriod() {
        return nSessionsPeriod;
    }

    public void setnSessionsPeriod(Integer nSessionsPeriod) {
        this.nSessionsPeriod = nSessionsPeriod;
    }

    public Integer getmShowCount() {
        return mShowCount;
    }

    public void setmShowCount(Integer mShowCount) {
        this.mShowCount = mShowCount;
    }

    public Integer getkSessionStart() {
        return kSessionStart;
    }

    public void setkSessionStart(Integer kSessionStart) {
        this.kSessionStart = kSessionStart;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getPopupUrl() {
        return popupUrl;
    }

    public void setPopupUrl(String popupUrl) {
        this.popupUrl = popupUrl;
    }
}
