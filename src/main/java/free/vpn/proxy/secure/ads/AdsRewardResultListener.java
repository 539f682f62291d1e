/*
 * Callbacks an ad provider fires while showing the reward ad kind.
 */
package free.vpn.proxy.secure.ads;

public interface AdsRewardResultListener {
    void onRewarded();

    void onDismiss(boolean isRewarded);

    void onShown();

    void onErrorLoadReward();
}
