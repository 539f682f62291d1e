// Stand-in for the Chartboost SDK 9.x (not served): the error of a failed ad load (cache).
package com.chartboost.sdk.events;

public class CacheError {
}
