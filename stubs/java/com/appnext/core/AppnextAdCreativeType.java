// Stand-in for the AppNext SDK (not served): the kind of a loaded creative.
package com.appnext.core;

public class AppnextAdCreativeType {
}
