// Stand-in for the Yandex Chartboost mediation adapter (not served): its error factory; the banner
// listener only holds it.
package com.yandex.mobile.ads.mediation.base;

public class ChartboostAdapterErrorFactory {
}
