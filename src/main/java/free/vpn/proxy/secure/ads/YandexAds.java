/*
 * Implements Ads on the Yandex Mobile Ads SDK with four interstitial slots. Slots 1 and 2 feed the
 * reward path, and mInterstitialAd plus slot 3 feed the internal path. The constructor starts SDK
 * initialization, and only its completion callback stores the Activity, builds the four loaders
 * with load listeners and starts the first loads. Each load listener stores its ad and attaches a
 * matching event listener, which forwards shown and dismissed events to the registered result
 * listeners and clears that slot's error flag.
 */
package free.vpn.proxy.secure.ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import free.vpn.proxy.secure.utils.LogHelper;

public class YandexAds implements Ads {
    /**
     * Interstitial slots filled by their loaders' onAdLoaded; no code in this class sets them back
     * to null, so a shown ad stays in its field until the next successful load replaces it.
     */
    public InterstitialAd mInterstitialAd;
    public InterstitialAdLoader mInterstitialAdLoader;
    public InterstitialAd mInterstitialAd2;
    public InterstitialAdLoader mInterstitialAd2Loader;
    public InterstitialAd mInterstitialAd1;
    public InterstitialAdLoader mInterstitialAd1Loader;
    public InterstitialAd mInterstitialAd3;
    public InterstitialAdLoader mInterstitialAd3Loader;
    /**
     * Description of the latest reward-slot load failure; only slots 1 and 2 write it.
     */
    public String errorText = "";
    private AdsRewardResultListener mAdsRewardResultListener;
    private AdsInnerResultListener mAdsInnerResultListener;
    /**
     * Reward slot flags: set true when that slot's load fails and false once its ad is shown;
     * starting a new load does not reset them.
     */
    private boolean isErrorLoadReward1 = false;
    private boolean isErrorLoadReward2 = false;
    /**
     * Internal slot flags start true, so they read as failed until loadInternal resets both to
     * false; a load failure sets one back to true and a shown ad clears it. showInternal reads
     * only isErrorInner1.
     */
    private boolean isErrorInner1 = true;
    private boolean isErrorInner2 = true;
    /**
     * Activity passed to every show call; set in the SDK init callback and replaceable through
     * setContext.
     */
    private Activity mContext;

    /**
     * The four getters expose the error flags above to callers outside the class.
     */
    public boolean getErrorLoadReward1() {
        return isErrorLoadReward1;
    }

    public boolean getErrorLoadReward2() {
        return isErrorLoadReward2;
    }

    public boolean getErrorInner1() {
        return isErrorInner1;
    }

    public boolean getErrorInner2() {
        return isErrorInner2;
    }

    public YandexAds(Activity context) {
        // Loader creation, mContext and the first loads all happen in this completion callback, so
        // until it runs the loader fields are null and every load or show method fails inside its
        // try block and is only logged.
        MobileAds.initialize(context, () -> {

            try {
                LogHelper.writeLog("[YandexAds][MobileAds.initialize]");
                Log.d("this", "YandexSDK initialized");
                // A setContext call made before initialization completes is overwritten here by
                // the constructor's Activity.
                mContext = context;
                mInterstitialAd1Loader = new InterstitialAdLoader(mContext);
                mInterstitialAd1Loader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Storing the ad makes slot 1 available to showAdWhenConnection, which
                        // prefers it over slot 2.
                        mInterstitialAd1 = interstitialAd;
                        interstitialAd.setAdEventListener(mInterstitialAdEventListener1);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        try {

                            // A failed load marks slot 1 in error and records the SDK's
                            // description; an ad stored by an earlier load stays in
                            // mInterstitialAd1.
                            isErrorLoadReward1 = true;
                            errorText = adRequestError.getDescription();
                            LogHelper.writeLog("Yandex [mInterstitialAdEventListener1][onAdFailedToLoad]" + adRequestError.getDescription());
                        } catch (Exception e) {
                            LogHelper.writeLog("Yandex  [mInterstitialAdEventListener1][onAdFailedToLoad] catch" + e.getMessage());
                        }
                    }
                });

                mInterstitialAd2Loader = new InterstitialAdLoader(mContext);
                mInterstitialAd2Loader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd2 = interstitialAd;
                        interstitialAd.setAdEventListener(mInterstitialAdEventListener2);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        try {
                            // Same handling as slot 1; the catch also sets the flag, so slot 2 is
                            // marked even if reading the description throws.
                            isErrorLoadReward2 = true;
                            errorText = adRequestError.getDescription();
                            LogHelper.writeLog("Yandex [mInterstitialAdEventListener2][onAdFailedToLoad]" + adRequestError.getDescription());
                        } catch (Exception e) {
                            isErrorLoadReward2 = true;
                            LogHelper.writeLog("Yandex [mInterstitialAdEventListener2][onAdFailedToLoad] catch" + e.getMessage());
                        }
                    }
                });
                mInterstitialAdLoader = new InterstitialAdLoader(mContext);
                mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        interstitialAd.setAdEventListener(mInterstitialAdEventListener);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        try {
                            // Only this loader tells the inner listener about a load failure; a
                            // failure on slot 3 just sets its flag. With no inner listener set,
                            // this call throws and the flag and log lines after it are skipped.
                            mAdsInnerResultListener.onErrorLoadInternal();
                            isErrorInner1 = true;
                            LogHelper.writeLog("Yandex [mInterstitialAdEventListener][onAdFailedToLoad] " + adRequestError.getDescription());

                        } catch (Exception e) {

                        }
                    }
                });

                mInterstitialAd3Loader = new InterstitialAdLoader(mContext);
                mInterstitialAd3Loader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd3 = interstitialAd;
                        interstitialAd.setAdEventListener(mInterstitialAdEventListener3);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        try {
                            // isErrorInner2 is not read by showInternal, which falls back to slot
                            // 3 by checking its field for null instead.
                            isErrorInner2 = true;
                            LogHelper.writeLog("Yandex [mInterstitialAdEventListener3][onAdFailedToLoad] " + adRequestError.getDescription());
                        } catch (Exception e) {

                        }
                    }
                });
                // Both paths start loading as soon as the loaders exist, so ads can be ready
                // before the first show call.
                loadAdWhenConneting();
                loadInternal();
            } catch (Exception e) {
                LogHelper.writeLog("[YandexAds][MobileAds.initialize] error:" + e.getMessage());
            }

        });
    }


    /**
     * Event listener for the first internal slot: a show clears isErrorInner1, and, unlike slot 3,
     * dismissal is not forwarded to the inner listener.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener = new InterstitialAdEventListener() {

        @Override
        public void onAdShown() {
            isErrorInner1 = false;
            LogHelper.writeLog("Yandex[mInterstitialAdEventListener] [onAdShown][onAdShown] ");
            // Called when an ad shown.


        }

        @Override
        public void onAdDismissed() {
            // Called when ad is dismissed.
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            if (impressionData == null) {
                return;
            }
        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
            // Called when ad failed to show.
        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
        }

    };
    /**
     * Slot 3 listener: a show clears isErrorInner2, and dismissal calls the inner listener's
     * onDismiss, swallowing any exception from it.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener3 = new InterstitialAdEventListener() {

        @Override
        public void onAdShown() {
            isErrorInner2 = false;

            LogHelper.writeLog("Yandex[mInterstitialAdEventListener3] [onAdShown][onAdShown] ");
            // Called when an ad shown.
        }

        @Override
        public void onAdDismissed() {
            try {
                mAdsInnerResultListener.onDismiss();
            } catch (Exception ignored) {
            }
            // Called when ad is dismissed.
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            if (impressionData == null) {
                return;
            }
        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
            // Called when ad failed to show.
        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
        }

    };
    /**
     * Reward slot 1 listener: on show it clears the slot's flag and calls onShown; on dismissal it
     * reports onDismiss(false), and every onDismiss call in this class passes false.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener1 = new InterstitialAdEventListener() {

        @Override
        public void onAdShown() {
            // The flag is cleared before the listener call, so it stays cleared even if onShown
            // throws.
            isErrorLoadReward1 = false;
            mAdsRewardResultListener.onShown();
            LogHelper.writeLog("Yandex [mInterstitialAdEventListener1][onAdShown()]");


        }

        @Override
        public void onAdDismissed() {
            // Called when ad is dismissed.
            try {
                mAdsRewardResultListener.onDismiss(false);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            if (impressionData == null) {
                return;
            }

        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
            // Called when ad failed to show.
        }

        @Override
        public void onAdClicked() {
        }

    };
    /**
     * Reward slot 2 listener, the same as slot 1 apart from the flag it clears.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener2 = new InterstitialAdEventListener() {

        @Override
        public void onAdShown() {
            isErrorLoadReward2 = false;
            mAdsRewardResultListener.onShown();
            LogHelper.writeLog("Yandex [mInterstitialAdEventListener2][onAdShown()]");
            // Called when an ad shown.
        }

        @Override
        public void onAdDismissed() {
            try {
                mAdsRewardResultListener.onDismiss(false);
            } catch (Exception ignored) {
            }
            // Called when ad is dismissed.
        }

        @Override
        public void onAdImpression(ImpressionData impressionData) {
            if (impressionData == null) {
                return;
            }

        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
            // Called when ad failed to show.
        }

        @Override
        public void onAdClicked() {

        }

    };


    @Override
    public void setRewardListener(AdsRewardResultListener adsRewardResultListener) {
        // The event and load listeners read this field when they fire, so a listener set after an
        // ad has loaded still receives that ad's events.
        mAdsRewardResultListener = adsRewardResultListener;
    }

    @Override
    public void setInnerListener(AdsInnerResultListener adsInnerResultListener) {
        mAdsInnerResultListener = adsInnerResultListener;
    }

    /**
     * Shows the loaded reward ad, slot 1 first. With none loaded, the dismiss is reported at once
     * so the connect flow goes on.
     */
    @Override
    public void showAdWhenConnection() {
        try {
            // Example: slot 1 failed to load and slot 2 loaded, so mInterstitialAd1 is null and
            // slot 2 is shown.
            if (mInterstitialAd1 != null) {
                mInterstitialAd1.show(mContext);
            } else if (mInterstitialAd2 != null) {
                mInterstitialAd2.show(mContext);
            } else {
                mAdsRewardResultListener.onDismiss(false);
            }
        } catch (Exception e) {
            LogHelper.writeLog("Yandex [showAdWhenConnection] catch " + e.getMessage());
        }
    }

    @Override
    public void loadAdWhenConneting() {
        try {
            LogHelper.writeLog("Yandex [loadAdWhenConneting]");
            // Slots 1 and 2 request different unit ids, and loadInternal reuses these same two
            // strings. Both requests share one try block, so if the first loadAd throws, the
            // second is skipped.
            mInterstitialAd1Loader.loadAd(new AdRequestConfiguration.Builder("YANDEX_INTERSTITIAL_AD_UNIT_ID_1").build());
            mInterstitialAd2Loader.loadAd(new AdRequestConfiguration.Builder("YANDEX_INTERSTITIAL_AD_UNIT_ID_2").build());
        } catch (Exception e) {
            LogHelper.writeLog("Yandex [loadAdWhenConneting] catch " + e.getMessage());
        }
    }

    @Override
    public void loadRewardWithShow() {
        // Only reloads slots 1 and 2; nothing here shows an ad, so display still goes through
        // showAdWhenConnection.
        loadAdWhenConneting();

    }

    @Override
    public void showInternal() {
        try {
            LogHelper.writeLog("Yandex [showInternal]");
            // The first internal slot is used only when it holds an ad and is not flagged;
            // otherwise slot 3 is tried if it holds an ad, and with neither nothing is shown and
            // no listener is called. Example: after loadInternal both flags are false, the first
            // loader fails so isErrorInner1 becomes true, slot 3 loads, and slot 3 is shown.
            if (mInterstitialAd != null && !isErrorInner1) {
                LogHelper.writeLog("Yandex [showInternal] mInterstitialAd.isLoaded() true");
                mInterstitialAd.show(mContext);
            } else {
                if (mInterstitialAd3 != null) {
                    LogHelper.writeLog("Yandex [showInternal3] mInterstitialAd.isLoaded() true");
                    mInterstitialAd3.show(mContext);
                }
            }
        } catch (Exception e) {
            LogHelper.writeLog("Yandex [showInternal] catch" + e.getMessage());
        }
    }

    @Override
    public void loadInternal() {

        try {
            LogHelper.writeLog("Yandex [loadInternal]");
            // Both flags are cleared before the requests go out, so while loads are pending they
            // read as no error until a failure callback sets them back.
            isErrorInner1 = false;
            isErrorInner2 = false;
            // Reuses the reward slots' unit ids through separate loaders, so internal ads land in
            // their own fields.
            mInterstitialAdLoader.loadAd(new AdRequestConfiguration.Builder("YANDEX_INTERSTITIAL_AD_UNIT_ID_1").build());
            LogHelper.writeLog("Yandex [loadInternal3]");
            mInterstitialAd3Loader.loadAd(new AdRequestConfiguration.Builder("YANDEX_INTERSTITIAL_AD_UNIT_ID_2").build());
        } catch (Exception e) {
            LogHelper.writeLog("Yandex [loadInternal] catch " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void setContext(Activity context) {
        // Replaces the Activity used by later show calls; the loaders keep the context they were
        // created with during initialization.
        this.mContext = context;
    }
}
