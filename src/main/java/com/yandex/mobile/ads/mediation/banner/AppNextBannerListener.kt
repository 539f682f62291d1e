/*
 * Forwards a banner view's events to the mediation adapter listener. Impressions and clicks pass
 * straight through, and a click also reports leaving the application. An error's message is
 * converted into a request error and reported as a failed load.
 */
package com.yandex.mobile.ads.mediation.banner

import com.appnext.banners.BannerListener
import com.appnext.banners.BannerView
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError
import com.monetization.ads.mediation.banner.MediatedBannerAdapter
import com.yandex.mobile.ads.mediation.base.AppNextAdapterErrorConverter

class AppNextBannerListener(
    private val mediatedBannerAdapterListener: MediatedBannerAdapter.MediatedBannerAdapterListener,
    private val appNextAdapterErrorConverter: AppNextAdapterErrorConverter,
    private val bannerView: BannerView
) : BannerListener() {

    /**
     * A successful load is not reported here; this listener only relays impressions, clicks and
     * errors.
     */
    override fun onAdLoaded(bannerId: String?, creativeType: AppnextAdCreativeType?) {}
    override fun adImpression() {
          mediatedBannerAdapterListener.onAdImpression()
     }

    override fun onAdClicked() {
        mediatedBannerAdapterListener.onAdClicked()
        mediatedBannerAdapterListener.onAdLeftApplication()
       }

    override fun onError(error: AppnextError?) {
         val requestError = appNextAdapterErrorConverter.convertFromAppNextError(error?.errorMessage)
        mediatedBannerAdapterListener.onAdFailedToLoad(requestError)
     }

}
