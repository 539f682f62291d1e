/*
 * Callbacks an ad provider fires for the inner ad kind.
 */
package free.vpn.proxy.secure.ads;

public interface AdsInnerResultListener {
    void onRewarded();

    void onDismiss();

    void onErrorLoadInternal();
}
