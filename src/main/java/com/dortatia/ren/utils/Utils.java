/*
 * Reports whether this app's process is in the foreground by scanning the running processes for
 * one named like the package. It returns false when the list is null or no entry matches. Only
 * IMPORTANCE_FOREGROUND counts, so a process that is merely visible gives false.
 */
package com.dortatia.ren.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The first process with the package's name decides the result; the loop stops there.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
