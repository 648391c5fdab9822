// Small working replacement of the com.basecore base library (not served by any registry).
package com.basecore.util.core;

import android.os.Build;

public class AndroidVersionCheckUtils {
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
