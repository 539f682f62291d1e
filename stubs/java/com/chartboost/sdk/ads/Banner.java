// Stand-in for the Chartboost SDK 9.x (not served): a banner ad; with no ad network there is
// nothing to show.
package com.chartboost.sdk.ads;

public class Banner implements Ad {
    private final String location;

    public Banner(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void show() {
    }
}
