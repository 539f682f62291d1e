/*
 * Contract for an ad provider: callers set reward and inner listeners plus an Activity, then
 * request loading and showing of two ad kinds.
 */
package free.vpn.proxy.secure.ads;

import android.app.Activity;

public interface Ads {
    void setRewardListener(AdsRewardResultListener adsRewardResultListener);

    void setInnerListener(AdsInnerResultListener adsInnerResultListener);

    void showAdWhenConnection();

    void loadAdWhenConneting();

    void loadRewardWithShow();

    void showInternal();

    void loadInternal();

    void setContext(Activity context);
}
