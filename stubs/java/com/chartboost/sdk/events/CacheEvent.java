// Stand-in for the Chartboost SDK 9.x (not served): the event of an ad load (cache).
package com.chartboost.sdk.events;

public class CacheEvent {
}
