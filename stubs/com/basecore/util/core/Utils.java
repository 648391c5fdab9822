// Small working replacement of the com.basecore base library (not served by any registry).
package com.basecore.util.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils {
    /**
     * "package/versionName (Linux; Android release; model)".
     */
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
