/* Stand-in for the StartApp ad SDK (an ad service, loads no ad): hears how an ad load ended. */
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
