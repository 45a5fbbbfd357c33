/* Stand-in for the Vitamio video engine's string helper (not served): joins through the platform's TextUtils. */
package io.vov.vitamio.utils;

import android.text.TextUtils;

public class StringUtils {
    public static String join(Iterable<?> items, String separator) {
        return TextUtils.join(separator, items);
    }
}
