/*
 * Stand-in for the Crashlytics kit (crash reporting is not served); it reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
