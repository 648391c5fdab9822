/*
 * Runs on its own thread to open a SignalR hub connection with the given URL and access token, or
 * to disconnect the shared factory when the token is null or empty. Once the connection completes,
 * a receive handler reads the hub method name M and arguments A of each incoming JSON object. For
 * sr_Receive it sets the badge, may play a ringtone, parses the messages, posts a status-bar
 * notice through showNotice while the screen is locked, and sends a local get_new_message
 * broadcast. For sr_ConnectNotify it broadcasts the parsed online data, and connection errors
 * appear as a toast on the main thread.
 */
package com.dortatia.ren.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MessageEntity;
import com.dortatia.ren.utils.BadgeUtil;
import com.dortatia.ren.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * 接收消息服务，收到消息后发送广播
 */
public class RegisterMessageProcessor extends Thread {
    /**
     * Used for system services, ringtones, broadcasts and notifications for as long as the thread
     * runs.
     */
    private Context context;

    /**
     * Static, so each new instance overwrites the value every instance reads.
     */
    public static String url;

    /**
     * Static as well; the receive handler checks it again, so it sees whichever token the latest
     * instance set.
     */
    public static String accessToken;

    /**
     * Taken from the shared factory in run; the done callback reads its hub connection.
     */
    private HubConnectionFactory hcf = null ;
    // 消息数
    int count = 0;
    //通知栏消息
    Notification.Builder m_NotificationBuilder;
    NotificationManager m_NotificationManager;
    Intent m_Intent;
    PendingIntent m_PendingIntent;
    Uri ringtoneUri;
    Ringtone ringtone;
    /**
     * These fields hold only the latest top-task lookup and are overwritten on every sr_Receive.
     */
    ActivityManager manager;
    List<ActivityManager.RunningTaskInfo> runningTasks;
    ActivityManager.RunningTaskInfo topTask;
    ComponentName component;
    /**
     * Only stores the arguments; connecting happens in run once the thread is started.
     */
    public RegisterMessageProcessor(String url,String accessToken,Context c) {
        super();
        this.url=url;
        this.accessToken = accessToken;
        this.context=c;
    }

    @Override
    public void run() {
        hcf = HubConnectionFactory.getInstance();
        // A null or empty token takes the disconnect branch instead of connecting.
        if(!(accessToken == null) && !"".equals(accessToken)) {
            SignalRFuture<Void> connect = hcf.connect(url, accessToken);
            configConnectFuture(connect);
        }else{
            hcf.disconnect();
        }
    }

    private void configConnectFuture(SignalRFuture<Void> connect) {
        // Error callbacks are posted to the main looper because a toast needs a looper thread.
        connect.onError(error -> {

                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT)
                            .show());

                });

        // The receive handler is attached only after the connect future completes successfully.
        connect.done(new Action<Void>() {

            @Override
            public void run(Void v) throws Exception {
                LogUtil.getLogger().d("connect.done(new Action<Void>() {");
                hcf.getHubConnection().received(json -> {
                    try {
                        if (json != null && json.getAsJsonObject() != null && json.getAsJsonObject().get("M") != null) {
                            // toString on a JSON string element keeps its quotes, so they are
                            // stripped before comparing, e.g. "sr_Receive" with quotes becomes
                            // sr_Receive.
                            String M = json.getAsJsonObject().get("M").toString().replace("\"", "");
                            // A stays raw JSON text and each branch parses it; if A is absent this
                            // call throws and the catch below takes it.
                            String result = json.getAsJsonObject().get("A").toString();
                            if (M.equals("sr_Receive")){
                                // The badge is set to 1 on each message, not to the running count.
                                BadgeUtil.setBadgeCount(context,1);
                                manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                                runningTasks=manager.getRunningTasks(1);
                                topTask= runningTasks.get(0);
                                component=topTask.topActivity;
                                // No sound while the message list screen is on top, matched by its
                                // full class name.
                                if (accessToken != null && !"".equals(accessToken) && !"com.dortatia.ren.activity.MessageListActivity".equals(component.getClassName())) {
                                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                                    ringtone.play();
                                }
                                List<MessageEntity> newMessage = JSONArray.parseArray(result, MessageEntity.class);
                                KeyguardManager km = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                                // True while the lock screen shows; only then is a status-bar
                                // notice posted, so an unlocked device gets the broadcast alone.
                                boolean showingLocked = km.inKeyguardRestrictedInputMode();
                                // Counts sr_Receive messages and serves as the notification id in
                                // showNotice, so the first message posts id 1, the second id 2.
                                count++;
                                // 判断锁屏状态
                                if (showingLocked) {
                                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
                                    // acquired; the tag is only a label.
                                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
                                    //点亮屏幕
                                    wl.acquire();
                                    //任务结束后释放
                                    wl.release();
                                    //显示到状态栏
                                    showNotice(newMessage);
                                }
                                //发送广播
                                Intent intent = new Intent("get_new_message");
                                // Restricts delivery to this app's own package.
                                intent.setPackage(context.getPackageName());
                                // Receivers read the parsed message list under the newMessage key.
                                intent.putExtra("newMessage", (Serializable) newMessage);
                                // A local broadcast: no other app can send or read it.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }else if (M.equals("sr_ConnectNotify")){
                                // Each element is one JSON object's keys and values, without a
                                // typed entity.
                                List<HashMap> datas = JSON.parseArray(result,HashMap.class);
                                Intent intent = new Intent("send_online_stata");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("onlineinfo", (Serializable)datas);
                                // Unlike the message branch, this uses an ordinary context
                                // broadcast, kept to the app's package by setPackage.
                                context.sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {
                        // A parse or lookup failure only prints the stack trace; the handler stays
                        // registered for later messages.
                        e.printStackTrace();
                    }

                });

            }
        });
    }



    //显示到状态栏
    public void showNotice(List<MessageEntity> newMessage) {
        // Builds and posts one notice for the first message in the list; tapping it opens
        // HomePageActivity with isMsg set to 1.
        m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        m_Intent = new Intent(context, HomePageActivity.class);
        m_Intent.putExtra("isMsg", "1");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notice share one PendingIntent whose
        // extras are refreshed each time.
        m_PendingIntent = PendingIntent.getActivity(context, 0, m_Intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android 8.0 a notice needs a channel; creating it again with the same id does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_NotificationManager.createNotificationChannel(new NotificationChannel("yhzx", "Channel1", NotificationManager.IMPORTANCE_DEFAULT));
            m_NotificationBuilder = new Notification.Builder(context, "yhzx");
        } else {
            m_NotificationBuilder = new Notification.Builder(context);
        }
        m_NotificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        // Placeholder text; the switch below always replaces it.
        m_NotificationBuilder.setContentText("您有一条新消息");
        m_NotificationBuilder.setWhen(System.currentTimeMillis());
        m_NotificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        m_NotificationBuilder.setAutoCancel(true);
        m_NotificationBuilder.setContentIntent(m_PendingIntent);
        // The list must be non-empty. Type 0 shows sender name and text, e.g. sender A with text
        // hi gives A:hi; types 1 to 5 show a bracketed label for picture, voice, video, attachment
        // or link; any other type shows a generic new-message text.
        switch (newMessage.get(0).getMsg().getType()) {
            case "0":
                m_NotificationBuilder.setContentText(newMessage.get(0).getSuser().getName() + ":" + newMessage.get(0).getMsg().getC());
                break;
            case "1":
                m_NotificationBuilder.setContentText(newMessage.get(0).getSuser().getName() + ":[图片]");
                break;
            case "2":
                m_NotificationBuilder.setContentText(newMessage.get(0).getSuser().getName() + ":[语音]");
                break;
            case "3":
                m_NotificationBuilder.setContentText(newMessage.get(0).getSuser().getName() + ":[视频]");
                break;
            case "4":
                m_NotificationBuilder.setContentText(newMessage.get(0).getSuser().getName() + ":[附件]");
                break;
            case "5":
                m_NotificationBuilder.setContentText(newMessage.get(0).getSuser().getName() + ":[链接]");
                break;
            default:
                m_NotificationBuilder.setContentText("新消息");
                break;

        }
        Notification notification = m_NotificationBuilder.build();
        // The running count is the id; reusing an id would replace the existing notice rather than
        // add one.
        m_NotificationManager.notify(count, notification);
    }
}
