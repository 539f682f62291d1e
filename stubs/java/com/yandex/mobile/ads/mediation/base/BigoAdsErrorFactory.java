// Stand-in for the Yandex Bigo mediation adapter (not served): turns a Bigo error into a mediation error.
package com.yandex.mobile.ads.mediation.base;

import com.monetization.ads.mediation.base.MediatedAdRequestError;

import sg.bigo.ads.api.AdError;

public class BigoAdsErrorFactory {

    public MediatedAdRequestError createBigoError(AdError error) {
        return new MediatedAdRequestError(error.getCode(), error.getMessage());
    }
}
