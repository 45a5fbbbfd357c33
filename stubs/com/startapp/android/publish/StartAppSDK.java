/* Stand-in for the StartApp ad SDK (an ad service, loads no ad): nothing to set up. */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
    }
}
