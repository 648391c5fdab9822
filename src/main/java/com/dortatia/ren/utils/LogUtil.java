package com.dortatia.ren.utils;

import android.util.Log;

/**
 * Debug log of the app under the tag "ren".
 */
public class LogUtil {
    private static final LogUtil logger = new LogUtil();

    public static LogUtil getLogger() {
        return logger;
    }

    public void d(Object message) {
        // The message goes through String.valueOf, so null logs as "null".
        Log.d("ren", String.valueOf(message));
    }
}
