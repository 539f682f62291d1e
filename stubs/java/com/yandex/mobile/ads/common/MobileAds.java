// Stand-in for Yandex Mobile Ads (not served): there is no SDK to start; initialization completes at once.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    /** Answers later on the main thread, as the real SDK does. */
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
