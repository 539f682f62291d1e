// Stand-in for the Yandex Chartboost mediation adapter (not served): its debug logger.
package com.yandex.mobile.ads.mediation.base;

import android.util.Log;

public class ChartboostPublicLogger {
    private static final String TAG = "ChartboostAdapter";

    public static void logD(String message) {
        Log.d(TAG, message);
    }
}
