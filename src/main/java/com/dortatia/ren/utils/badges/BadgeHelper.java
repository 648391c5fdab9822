/*
 * Keeps an unread-count badge on the app icon while the app is in the background. The running
 * total lives in MyApplication rather than in this object, so separate BadgeHelper instances share
 * it. Each setNum call reads that total, adds one, builds a notification carrying the new number
 * and hands both to IconBadgeNumManager, and only then writes the number back. clearIcon takes the
 * same path with zero. On Android O and later a notification channel is registered first so the
 * builder has a channel id.
 */
package com.dortatia.ren.utils.badges;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.dortatia.ren.application.MyApplication;
import com.dortatia.ren.utils.Utils;

public class BadgeHelper {
    private int count;
    private Context _context;
    MyApplication application;
    IconBadgeNumManager iconBadgeNumManager;

    public BadgeHelper(Context context) {
        _context = context;
        application = ((MyApplication) _context.getApplicationContext());
        iconBadgeNumManager = new IconBadgeNumManager();
    }

    public void setNum() {
        if (!Utils.isAppForeground(_context)) {
            // The stored total is read on every call; for example, a stored value of 3 becomes a
            // count of 4, and that 4 is what the notification and badge receive.
            count = application.getIconNum();
            count++;
            sendIconNumNotification();
        }
    }

    public void setNum(int num) {
        if (!Utils.isAppForeground(_context)) {
            count = application.getIconNum();
            count++;
            sendIconNumNotification();
        }
    }

    //清除桌面App未读消息数目
    public void clearIcon() {
        // Unlike setNum, this runs whether or not the app is in the foreground.
        count = 0;
        sendIconNumNotification();
    }

    /**
     * 发送携带数字的notification
     */
    private void sendIconNumNotification() {
        NotificationManager nm = ((NotificationManager)
                _context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (nm != null) {
            String notificationChannelId = null;
            // Below O, notificationChannelId stays null and the one-argument builder is used, so
            // no channel is created there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = createNotificationChannel();
                nm.createNotificationChannel(notificationChannel);
                notificationChannelId = notificationChannel.getId();
            }
            try {
                Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(_context, notificationChannelId) : new Notification.Builder(_context);
                Notification notification = builder
                        .setSmallIcon(_context.getApplicationInfo().icon)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("title")
                        .setTicker("ticker")
                        .setAutoCancel(true)
                        .setNumber(count)
                        .build();
                iconBadgeNumManager.setIconBadgeNum(application, notification, count);
                // This runs only after setIconBadgeNum returns; if it throws, the catch skips this
                // line and the stored total keeps its old value.
                application.setIconNum(count);
                Log.i("BADGE", "角标个数" + application.getIconNum());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

        @SuppressLint("WrongConstant")
        @RequiresApi(api = Build.VERSION_CODES.O)
        private NotificationChannel createNotificationChannel () {

            // The id is fixed, so every call registers a channel under the same id.
            String id = "yhzx";
            CharSequence name = "Channel1";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);

            return channel;
        }
}
