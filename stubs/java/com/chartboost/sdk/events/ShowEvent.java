// Stand-in for the Chartboost SDK 9.x (not served): the event of an ad show request or show.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ShowEvent {
    private final Ad ad;

    public ShowEvent(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
