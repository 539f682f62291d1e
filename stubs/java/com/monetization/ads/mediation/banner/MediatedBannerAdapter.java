// Stand-in for the Yandex mediation base (not served): a banner adapter and the listener it reports to.
package com.monetization.ads.mediation.banner;

import com.monetization.ads.mediation.base.MediatedAdRequestError;

public abstract class MediatedBannerAdapter {

    public interface MediatedBannerAdapterListener {
        void onAdImpression();

        void onAdClicked();

        void onAdLeftApplication();

        void onAdFailedToLoad(MediatedAdRequestError error);
    }
}
