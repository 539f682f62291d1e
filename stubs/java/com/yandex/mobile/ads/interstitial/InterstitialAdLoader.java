// Stand-in for Yandex Mobile Ads (not served): loads interstitials with no network; every load succeeds.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener adLoadListener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.adLoadListener = listener;
    }

    /** Answers later on the main thread, as the real SDK does. */
    public void loadAd(AdRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdLoadListener listener = adLoadListener;
            if (listener != null) {
                listener.onAdLoaded(new InterstitialAd());
            }
        });
    }
}
