/*
 * Acts as both the banner SDK callback and the host view's attach listener. Impressions and
 * successful clicks go to the adapter listener, while show and click failures are only logged. The
 * banner is shown once its host view is attached to a window, so bannerAd must be assigned before
 * that attach for show to run.
 */
package com.yandex.mobile.ads.mediation.banner

import android.view.View

import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.monetization.ads.mediation.banner.MediatedBannerAdapter
import com.yandex.mobile.ads.mediation.base.ChartboostAdapterErrorFactory
import com.yandex.mobile.ads.mediation.base.ChartboostPublicLogger

internal class ChartboostBannerAdListener(
    private val adapterListener: MediatedBannerAdapter.MediatedBannerAdapterListener,
    private val errorFactory: ChartboostAdapterErrorFactory,
) : BannerCallback, View.OnAttachStateChangeListener {

    /**
     * Assigned from outside and read only when the host view attaches.
     */
    var bannerAd: Banner? = null

    override fun onAdLoaded(event: CacheEvent?, error: CacheError?) {
        /* no-op */
    }

    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        val location = event.ad.location
        error?.let {
            ChartboostPublicLogger.logD(
                "Banner ad failed \"$location\" to show with error: $error"
            )
        } ?: ChartboostPublicLogger.logD(
            "Banner  ad shown, location: \"$location\""
        )
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
        ChartboostPublicLogger.logD("Banner ad requested to shown $event")
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        adapterListener.onAdImpression()
    }

    /**
     * A click error is only logged, so no click or leave-application event reaches the adapter for
     * it.
     */
    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        val location = event.ad.location
        error?.let {
            ChartboostPublicLogger.logD(
                "Banner ad failed \"$location\" to click with error: $error"
            )
        } ?: run {
            adapterListener.onAdClicked()
            adapterListener.onAdLeftApplication()
        }
    }

    override fun onViewAttachedToWindow(view: View) {
       if (bannerAd != null) {
            bannerAd?.show()
        } else ChartboostPublicLogger.logD("Banner ad is null on show")
        // Removing itself means a later detach and re-attach does not show the banner again, and a
        // banner still null at the first attach is never shown by this listener.
        view.removeOnAttachStateChangeListener(this)
      }

    override fun onViewDetachedFromWindow(view: View) {
        /* no-op */
    }
}
