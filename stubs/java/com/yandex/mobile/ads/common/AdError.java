// Stand-in for Yandex Mobile Ads (not served): the error of a failed ad show.
package com.yandex.mobile.ads.common;

public class AdError {
}
