/*
 * Relays banner ad interactions to the mediation adapter listener, turning an SDK AdError into a
 * mediated request error through the error factory; open, close and onAdLoaded events do nothing.
 */
package com.yandex.mobile.ads.mediation.banner

import android.view.View

import com.monetization.ads.mediation.banner.MediatedBannerAdapter
import com.monetization.ads.mediation.base.MediatedAdRequestError
import com.yandex.mobile.ads.mediation.base.BigoAdsErrorFactory

import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener

internal class BigoAdsBannerListener(
    private val mediatedBannerAdapterListener: MediatedBannerAdapter.MediatedBannerAdapterListener,
    private val errorFactory: BigoAdsErrorFactory
) : AdInteractionListener {

    fun onAdLoaded(banner: View?) {}

    /**
     * The SDK onAdError override converts its AdError and ends here, so both error entry points
     * reach onAdFailedToLoad the same way.
     */
    fun onAdError(error: MediatedAdRequestError) {
        mediatedBannerAdapterListener.onAdFailedToLoad(error)
    }

    override fun onAdError(error: AdError) {
        onAdError(errorFactory.createBigoError(error))
    }

    override fun onAdImpression() {
        mediatedBannerAdapterListener.onAdImpression()
    }

    override fun onAdClicked() {
        mediatedBannerAdapterListener.onAdClicked()
        mediatedBannerAdapterListener.onAdLeftApplication()
    }

    override fun onAdOpened() {}
    override fun onAdClosed() {}
}
