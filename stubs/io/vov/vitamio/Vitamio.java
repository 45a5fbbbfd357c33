/* Stand-in for the Vitamio video engine (not served): playback goes to the platform's player, so there is nothing to set up. */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
