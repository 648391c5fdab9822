package com.dortatia.ren.utils.badges;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Posts the notification that carries the unread number, which launchers show on the app icon.
 * One id, so a new number replaces the last one.
 */
public class IconBadgeNumManager implements IconBadgeNumModel {
    private static final int BADGE_NOTIFICATION_ID = 10086;

    @Override
    public Notification setIconBadgeNum(@NonNull Application application, Notification notification, int num) throws Exception {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes each post replace the last badge notification. A different id would
        // leave the old one showing.
        manager.notify(BADGE_NOTIFICATION_ID, notification);
        return notification;
    }
}
