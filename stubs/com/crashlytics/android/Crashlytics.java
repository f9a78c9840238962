/*
 * Stand-in for Crashlytics (a crash-reporting service, not served by any registry here): a kit that
 * Fabric.with takes and that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
