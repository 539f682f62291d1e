// Stand-in for the Chartboost SDK 9.x (not served): the event of an ad click.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ClickEvent {
    private final Ad ad;

    public ClickEvent(Ad ad) {
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
