/* Stand-in for the StartApp ad SDK (an ad service, loads no ad): an interstitial whose every load fails. */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {
    public StartAppAd(Context context) {
    }

    /** Nothing loaded, so nothing is shown. */
    public boolean showAd() {
        return false;
    }

    public void loadAd() {
    }

    /** Reports the failure on the main thread, after this call returned. */
    public void loadAd(final AdEventListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return false;
    }
}
