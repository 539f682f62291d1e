// Stand-in for the Chartboost SDK 9.x (not served): the error of a failed ad show.
package com.chartboost.sdk.events;

public class ShowError {
}
