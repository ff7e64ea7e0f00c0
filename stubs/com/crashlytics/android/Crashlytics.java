package com.crashlytics.android;

/** Stand-in for the Crashlytics crash-reporting kit: it reports nothing anywhere. */
public class Crashlytics {
}
