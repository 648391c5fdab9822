/*
 * Checks how the app handles frames from the message hub. A chat message on a locked screen must
 * be broadcast locally only, update the badge, post a notification whose tap opens the message
 * tab, and show the new-message mark. An unreachable hub must surface as a toast, and another user
 * coming online as a broadcast. Each test sends through the seeded backend and waits, since frames
 * arrive asynchronously.
 */
package com.dortatia.ren.service;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MessageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterMessageProcessorTest {
    @After
    public void disconnect() {
        HubConnectionFactory.getInstance().disconnect();
    }

    /**
     * Marks screen as the top activity through the support helper and returns the application,
     * whose shadow records broadcasts and services.
     */
    private static Application top(Class<?> screen) {
        AppTestSupport.onTop(screen);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first recorded broadcast with that action, or null when none has one.
     */
    private static Intent broadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void messageOnLockedScreenNotifiesBadgesAndOpensMessageTab() throws Exception {
        AppTestSupport.login("zhangba");
        // A chat on top keeps the ringtone quiet (Robolectric has no ringtone to play).
        Application app = top(MessageListActivity.class);
        // Restricted input mode is how the keyguard reports a locked screen here.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        HomePageActivity home = open(HomePageActivity.class);
        AppTestSupport.awaitHub();
        // The unique text singles out this test's message among any older frames.
        String text = "rmp-" + System.nanoTime();
        AppTestSupport.sendAs("liuma", "301", false, text);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A copy-on-write list lets the await's stream read the list while the receiver adds to
        // it.
        List<Intent> local = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("get_new_message"));
        // A frame that an earlier test's connection took before it stopped may be told here too: look for this one.
        await(() -> local.stream().anyMatch(i -> text.equals(((List<MessageEntity>) i.getSerializableExtra("newMessage")).get(0).getMsg().getC()))
                && !shadowOf(nm).getAllNotifications().isEmpty());
        // the new message is told inside the app only, never to other apps
        assertEquals(null, broadcast(app, "get_new_message"));
        // One unread message gives a badge count of 1.
        assertEquals(1, broadcast(app, "android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", 0));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("yhzx", n.getChannelId());
        // The notification text is the sender's display name, a colon, then the message.
        assertEquals("刘妈妈:" + text, shadowOf(n).getContentText().toString());
        assertEquals(View.VISIBLE, home.messageNew.getVisibility());

        // The notification's saved intent is what a tap would start; opening it must land on the
        // message tab.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        HomePageActivity opened = open(HomePageActivity.class, tap);
        assertEquals("消息", opened.title.getText().toString());
    }

    @Test
    public void unreachableHubIsToldOnTheMainThread() throws Exception {
        AppTestSupport.login("li");
        // Port 1 on the backend's host refuses the connection, so the hub cannot connect and the
        // ConnectException text must reach a toast.
        AppTestSupport.prefs().setString("server_message_address", Backend.url() + ":1");
        open(HomePageActivity.class);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
    }

    @Test
    public void anotherUserComingOnlineIsBroadcast() throws Exception {
        AppTestSupport.login("li");
        Application app = top(HomePageActivity.class);
        open(HomePageActivity.class);
        AppTestSupport.awaitHub();
        AppTestSupport.sendAs("chenxl", "102", false, "online-" + System.nanoTime());
        // A connection an earlier test left open may report li coming online as well: look for 204's.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "send_online_stata".equals(i.getAction())
                && "204".equals(String.valueOf(((List<HashMap>) i.getSerializableExtra("onlineinfo")).get(0).get("uid")))));
    }
}
