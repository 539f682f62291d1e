// Stand-in for the Chartboost SDK 9.x (not served): an ad at a named location.
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();
}
