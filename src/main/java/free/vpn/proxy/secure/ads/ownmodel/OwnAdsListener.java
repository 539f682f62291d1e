package free.vpn.proxy.secure.ads.ownmodel;

/**
 * Called with "ok" once the own ads have loaded, or with null when loading failed.
 */
public interface OwnAdsListener {
    public void onAdsLoadDone(String result);
}
