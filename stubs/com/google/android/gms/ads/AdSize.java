/* Stand-in for Google Play Services ads (an ad service, loads no ad): banner sizes. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
