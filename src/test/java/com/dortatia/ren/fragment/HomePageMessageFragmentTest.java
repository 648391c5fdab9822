/*
 * Robolectric tests for the message tab of the home screen. Messages and notices are created on
 * the stub backend by sendAs, notice and a raw HTTP send. The tests check session rows, type
 * filters, unread counts, reordering on push, cached rows on a fresh screen, deleting, mark
 * substitution in notices, and notice lists reloading on resume. The hub singleton is disconnected
 * after each test.
 */
package com.dortatia.ren.fragment;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.MessageAppListActivity;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.activity.MessageNoticeListActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MessageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomePageMessageFragmentTest {
    @After
    public void disconnect() {
        HubConnectionFactory.getInstance().disconnect();
    }

    /**
     * The "isMsg" extra of "1" opens the home screen straight on the message tab.
     */
    private static Intent messageTab() {
        return new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("isMsg", "1");
    }

    @Test
    public void sessionsFilterAndMoveUpWithTheirCount() throws Exception {
        AppTestSupport.login("chenma");
        // One direct chat, one group message and one notice, each with unique text so rows can be
        // found by it.
        String u = "siliao-" + System.nanoTime(), g = "qunliao-" + System.nanoTime(), f = "tongzhi-" + System.nanoTime();
        AppTestSupport.sendAs("li", "303", false, u);
        AppTestSupport.sendAs("wang", "1", true, g);
        AppTestSupport.notice("wang", "001", "303", f);
        HomePageActivity home = open(HomePageActivity.class, messageTab());
        ListView list = home.findViewById(R.id.example_lv_list);
        await(() -> rowWith(list, u) != null && rowWith(list, g) != null && rowWith(list, f) != null);
        assertEquals("消息", home.title.getText().toString());
        // the sender's avatar shows a placeholder until (or unless) its picture loads
        assertNotNull(((ImageView) rowWith(list, u).findViewById(R.id.item_icon)).getDrawable());

        // Each filter button shows only its own kind of session.
        click(home, R.id.ib_qunliao);
        assertTrue(rowWith(list, g) != null && rowWith(list, u) == null && rowWith(list, f) == null);
        click(home, R.id.ib_siliao);
        assertTrue(rowWith(list, u) != null && rowWith(list, g) == null);
        home.clickMessageButton("tongzhi");
        assertTrue(rowWith(list, f) != null && rowWith(list, u) == null);
        // Returning to the message tab reloads and shows every kind of session again.
        click(home, R.id.message);
        awaitAnswers();
        await(() -> rowWith(list, u) != null && rowWith(list, g) != null);

        // Pushes over the hub are only observed while the home screen is the resumed activity.
        AppTestSupport.onTop(HomePageActivity.class);
        AppTestSupport.awaitHub();
        String u2 = "again-" + System.nanoTime();
        AppTestSupport.sendAs("li", "303", false, u2);
        await(() -> rowWith(list, u2) != null);
        // The pushed message moves its session to the top. Its unread badge reads 2: the earlier
        // message plus this one.
        MessageEntity top = (MessageEntity) list.getItemAtPosition(0);
        assertEquals(u2, top.getMsg().getC());
        assertEquals("2", ((TextView) rowWith(list, u2).findViewById(R.id.item_new)).getText().toString());
        // The total covers at least the four messages sent to chenma in this test.
        assertTrue(Integer.parseInt(home.messageNew.getText().toString()) >= 4);

        // Two results to one parent in one send (a session no other test writes to) reach the open tab as two messages of one session.
        String h = "burst-" + System.nanoTime();
        // Posted over raw HTTP because one send must carry two messages, one to each of users 203
        // and 204.
        java.net.HttpURLConnection send = (java.net.HttpURLConnection) new java.net.URL(backend.Backend.url() + "/Msg/Send").openConnection();
        send.setRequestProperty("authorization", "Bearer " + AppTestSupport.token("wang"));
        send.setDoOutput(true);
        send.getOutputStream().write(("{\"mt\":\"003\",\"msgs\":[{\"c\":\"" + h + "-1\",\"users\":[{\"utype\":16,\"dno\":\"203\"}]},{\"c\":\"" + h + "-2\",\"users\":[{\"utype\":16,\"dno\":\"204\"}]}]}").getBytes("UTF-8"));
        assertEquals(200, send.getResponseCode());
        await(() -> rowWith(list, h + "-2") != null);
        // Both messages land in one session, so its badge counts 2.
        assertEquals("2", ((TextView) rowWith(list, h + "-2").findViewById(R.id.item_new)).getText().toString());

        Intent notices = tap(home, list, f);
        assertEquals(MessageNoticeListActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("101", notices.getStringExtra("userId"));
        assertNotNull(rowWith(open(MessageNoticeListActivity.class, notices).findViewById(R.id.example_lv_list), f));
        Intent chat = tap(home, list, u2);
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("U303:102", chat.getStringExtra("sid"));
        // Opening a session clears its unread badge.
        assertEquals(View.GONE, rowWith(list, u2).findViewById(R.id.item_new).getVisibility());
    }

    @Test
    public void cachedRowsAppRowAndDelete() throws Exception {
        AppTestSupport.login("zhangba");
        String u = "delete-" + System.nanoTime();
        AppTestSupport.sendAs("liuma", "301", false, u);
        HomePageActivity home = open(HomePageActivity.class, messageTab());
        ListView list = home.findViewById(R.id.example_lv_list);
        // Waits until the session list has also been written to the "message_cache" preference.
        await(() -> rowWith(list, u) != null && !AppTestSupport.prefs().getString("message_cache", "").isEmpty());

        // Stops at visible() without resume, so the rows can only come from the cache.
        HomePageActivity cached = Robolectric.buildActivity(HomePageActivity.class, messageTab()).create().start().visible().get();
        assertNotNull(rowWith(cached.findViewById(R.id.example_lv_list), u));

        // The school announcement row opens the app message list under its display name.
        Intent app = tap(home, list, "9月1日正式开学。");
        assertEquals(MessageAppListActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("校园公告", app.getStringExtra("userName"));

        awaitAnswers();
        findText(rowWith(list, u), "删除").performClick();
        await(() -> rowWith(list, u) == null);
        // The delete must also reach the backend, so zhangba's latest messages no longer include
        // it.
        assertFalse(AppTestSupport.latestOf("zhangba").contains(u));
    }

    @Test
    public void marksEmptyPushAndFailedDelete() throws Exception {
        // Praise and homework marks: "a" has no subject object, "b" has one, passed as the notice's d.
        String f = "marks-" + System.nanoTime(), d = "\",\"d\":\"[{\\\"b\\\":{\\\"t\\\":\\\"0\\\",\\\"c\\\":\\\"B\\\"}}]";
        AppTestSupport.login("zhangba");
        AppTestSupport.notice("wang", "005", "301", f + "-5 〼a◎〼b◎" + d);
        AppTestSupport.notice("wang", "002", "301", f + "-2 ◎b◎" + d);
        HomePageActivity home = open(HomePageActivity.class, messageTab());
        ListView list = home.findViewById(R.id.example_lv_list);
        // The expected rows show each mark resolved: "〼a◎" disappears, and "〼b◎" or "◎b◎" becomes
        // "B" from d.
        await(() -> rowWith(list, f + "-5 B") != null && rowWith(list, f + "-2 B") != null);
        awaitAnswers();
        for (String type : new String[]{"-5 B", "-2 B"}) {
            assertNotNull(rowWith(open(MessageNoticeListActivity.class, tap(home, list, f + type)).findViewById(R.id.example_lv_list), f + type));
        }

        // A local push with an empty message list must leave the existing rows as they are.
        android.support.v4.content.LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("get_new_message").putExtra("newMessage", new java.util.ArrayList<MessageEntity>()));
        // Port 1 on localhost refuses the connection, so the delete request fails.
        AppTestSupport.prefs().setString("server_message_address", "http://localhost:1");
        findText(rowWith(list, f + "-5 B"), "删除").performClick();
        awaitAnswers();
        // A failed delete keeps the row.
        assertNotNull(rowWith(list, f + "-5 B"));
    }

    @Test
    public void aSendersNoticesFollowTheServerOnReturn() throws Exception {
        AppTestSupport.login("zhangba");
        String f = "notice-" + System.nanoTime();
        AppTestSupport.notice("wang", "001", "301", f);
        HomePageActivity home = open(HomePageActivity.class, messageTab());
        ListView list = home.findViewById(R.id.example_lv_list);
        await(() -> rowWith(list, f) != null && rowWith(list, "9月1日正式开学。") != null);
        ActivityController<MessageNoticeListActivity> notices = Robolectric.buildActivity(MessageNoticeListActivity.class, tap(home, list, f)).setup();
        ListView rows = notices.get().findViewById(R.id.example_lv_list);
        // The second notice arrives while the list screen is open and not refreshed.
        AppTestSupport.notice("wang", "001", "301", f + "-2");
        // Pausing and resuming reloads the list from the server, which brings in the new notice
        // marked as read.
        notices.pause().resume();
        await(() -> rowWith(rows, f + "-2") != null);
        assertNotNull(findText(rowWith(rows, f + "-2"), "已读"));
    }
}
