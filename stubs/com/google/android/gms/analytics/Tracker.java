/* Stand-in for Google Play Services analytics (an analytics service, sends nothing): a tracker that records nothing. */
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
