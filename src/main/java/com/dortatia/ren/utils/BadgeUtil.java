/*
 * Looks up this package's launcher activity and broadcasts its package and class name together
 * with the count. With no launch intent or component, it returns without sending anything.
 */
package com.dortatia.ren.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread number on the launcher icon through the launchers' badge broadcast.
 */
public class BadgeUtil {
    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return;
        // A broadcast with no receiver does nothing, so on launchers that ignore this action the
        // call has no effect.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
