// Stand-in for the Chartboost SDK 9.x (not served): the event of a recorded impression.
package com.chartboost.sdk.events;

public class ImpressionEvent {
}
