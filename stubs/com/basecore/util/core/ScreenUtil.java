// Small working replacement of the com.basecore base library (not served by any registry).
package com.basecore.util.core;

import android.content.res.Resources;

public class ScreenUtil {
    public static int dip2px(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
