/* Stand-in for the aFileChooser library's FileUtils (not served): the file path of a file:// Uri. */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.net.Uri;

public class FileUtils {
    /** The path of a file:// Uri, null for any other Uri. */
    public static String getPath(Context context, Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
    }
}
