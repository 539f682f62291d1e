/*
 * Holds two ad-display counters as plain get/set fields: how many times an ad was shown, and the
 * session number of the last showing.
 */
package free.vpn.proxy.secure.ads.ownmodel;

public class AdsInfo {
    int countShown;


    int sessionLastShowAd;

    public int getSessionLastShowAd() {
        return sessionLastShowAd;
    }

    public void setSessionLastShowAd(int sessionLastShowAd) {
        this.sessionLastShowAd = sessionLastShowAd;
    }

    public int getCountShown() {
        return countShown;
    }

    public void setCountShown(int countShown) {
        this.countShown = countShown;
    }
}
