package free.vpn.proxy.secure.ads.ownmodel;

/**
 * Called with the URL once an own ad has finished loading.
 */
public interface OwnAdsListener {
    public void onAdsLoadDone(String url);
}
