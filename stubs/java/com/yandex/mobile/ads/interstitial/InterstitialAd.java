// Stand-in for Yandex Mobile Ads (not served): a loaded interstitial; a show is reported as shown,
// an impression, then dismissed.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {
    private InterstitialAdEventListener adEventListener;

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.adEventListener = listener;
    }

    /** Reports on the main thread, as the real ad shows in its own screen. */
    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdEventListener listener = adEventListener;
            if (listener == null) {
                return;
            }
            listener.onAdShown();
            listener.onAdImpression(new ImpressionData());
            listener.onAdDismissed();
        });
    }
}
