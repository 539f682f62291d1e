// Stand-in for Yandex Mobile Ads (not served): data of a recorded impression; it holds nothing here.
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
