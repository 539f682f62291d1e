// Stand-in for Yandex Mobile Ads (not served): the request for one ad unit; with no network, the
// stand-in needs nothing from it.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
