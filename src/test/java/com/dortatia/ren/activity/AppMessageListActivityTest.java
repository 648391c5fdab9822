/*
 * Robolectric tests for the notice list screen, which is opened with a "msgType" extra. The first
 * test posts one notice per type, logs in, and checks that each list shows only its own notice
 * under the matching title; it then opens a chat from a row and deletes a row. The second test
 * covers marked notice text, an empty push broadcast and a delete that fails. The third opens a
 * session from an app message. Each test opens the screen through the list helper, waits with
 * await for rows that load asynchronously, and finds rows in the ListView with rowWith.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppMessageListActivityTest {
    /**
     * Builds the launch intent with the "msgType" extra that picks which notices the screen shows,
     * and opens it through AppTestSupport.open.
     */
    private static AppMessageListActivity list(String msgType) {
        return open(AppMessageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppMessageListActivity.class).putExtra("msgType", msgType));
    }

    @Test
    public void eachTypeListsItsOwnNoticesAndDeletes() throws Exception {
        // Types and titles are parallel arrays: index i pairs type "001" with notice_tab, "002"
        // with homework_tab, and so on up to "005" with praise_tab.
        String[] types = {"001", "002", "003", "004", "005"};
        int[] titles = {R.string.notice_tab, R.string.homework_tab, R.string.result_tab, R.string.comment_tab, R.string.praise_tab};
        // The nanoTime prefix makes this run's notice text unique, so rowWith matches only rows
        // created here.
        String text = "amla-" + System.nanoTime() + "-";
        AppTestSupport.serve();
        for (String type : types) {
            // All five notices are posted by "li" with "302" before "liuma" logs in, so every list
            // already has its notice when first loaded.
            AppTestSupport.notice("li", type, "302", text + type);
        }
        AppTestSupport.login("liuma");
        for (int i = 0; i < types.length; i++) {
            AppMessageListActivity screen = list(types[i]);
            ListView rows = screen.findViewById(R.id.example_lv_list);
            String own = text + types[i];
            // Rows arrive asynchronously, so the test waits for this type's own row before
            // checking the title.
            await(() -> rowWith(rows, own) != null);
            assertEquals(screen.getString(titles[i]), screen.title.getText().toString());
            // The neighbour index wraps with the modulo: for i = 4 (type "005") it is (4 + 1) % 5
            // = 0, so the list is checked against the "001" notice.
            assertNull(rowWith(rows, text + types[(i + 1) % types.length]));
        }

        // A fresh "001" list is opened for the tap and delete steps.
        AppMessageListActivity notices = list("001");
        ListView rows = notices.findViewById(R.id.example_lv_list);
        await(() -> rowWith(rows, text + "001") != null);
        AppTestSupport.awaitAnswers(); // the row may come from the cache while /Latest is still on its way
        // tap returns the intent that the row click starts; the expected sid ends in the type
        // "001" and carries the "302" passed to notice.
        Intent chat = tap(notices, rows, text + "001");
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("F102:302:001", chat.getStringExtra("sid"));

        // Deleting goes through the row's own 删除 button, found by its text.
        findText(rowWith(rows, text + "001"), "删除").performClick();
        await(() -> rowWith(rows, text + "001") == null);
        // Checks the server side as well: latestOf for liuma no longer holds the notice, so the
        // removal reached the server and not only the adapter.
        assertFalse(AppTestSupport.latestOf("liuma").contains(text + "001"));
        // The screen must also have sent a refresh_message broadcast; any such broadcast recorded
        // by the application satisfies the check.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(b -> "refresh_message".equals(b.getAction())));
    }

    @Test
    public void marksEmptyPushAndFailedDelete() throws Exception {
        // Praise and homework marks: "a" has no subject object, "b" has one, passed as the notice's d.
        String text = "marks-" + System.nanoTime(), d = "\",\"d\":\"[{\\\"b\\\":{\\\"t\\\":\\\"0\\\",\\\"c\\\":\\\"B\\\"}}]";
        AppTestSupport.serve();
        AppTestSupport.notice("li", "005", "302", text + " 〼a◎〼b◎" + d);
        AppTestSupport.notice("li", "002", "302", text + " ◎b◎" + d);
        AppTestSupport.login("liuma");
        ListView homework = list("002").findViewById(R.id.example_lv_list);
        // The expected row ends in " B", the value carried in d, so the list shows the subject
        // from d and not the raw marks.
        await(() -> rowWith(homework, text + " B") != null);
        AppMessageListActivity praise = list("005");
        ListView rows = praise.findViewById(R.id.example_lv_list);
        await(() -> rowWith(rows, text + " B") != null);
        AppTestSupport.awaitAnswers();
        // Tapping the praise row gives an intent that is opened as the chat screen; its
        // pull-to-refresh wrapper holds the actual ListView.
        ListView chat = ((com.handmark.pulltorefresh.library.PullToRefreshListView) open(MessageListActivity.class, tap(praise, rows, text)).findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
        await(() -> rowWith(chat, text + " B") != null);

        // Pushes an empty newMessage list; the later asserts show the open lists keep their rows
        // after it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("get_new_notice_message").putExtra("newMessage", new java.util.ArrayList<com.dortatia.ren.entity.MessageEntity>()));
        // From here on, requests to the message server go to an address where they fail, so the
        // delete below cannot succeed.
        AppTestSupport.prefs().setString("server_message_address", "http://localhost:1");
        findText(rowWith(rows, text), "删除").performClick();
        // Lets the failed delete request finish before the row is checked.
        AppTestSupport.awaitAnswers();
        // A failed delete leaves the row in the list.
        assertTrue(rowWith(rows, text + " B") != null);
    }

    @Test
    public void appMessagesOpenTheirSession() throws Exception {
        // No serve or notice call here: the app message is expected to already be in the backend
        // data for "zhangxm".
        AppTestSupport.login("zhangxm");
        // Type "900" is the app message list, titled app_tab.
        AppMessageListActivity apps = list("900");
        ListView rows = apps.findViewById(R.id.example_lv_list);
        await(() -> rowWith(rows, "9月1日正式开学。") != null);
        assertEquals(apps.getString(R.string.app_tab), apps.title.getText().toString());
        Intent session = tap(apps, rows, "9月1日正式开学。");
        // App message rows open MessageAppListActivity rather than MessageListActivity, with a sid
        // in the "A1:201" form.
        assertEquals(MessageAppListActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("A1:201", session.getStringExtra("sid"));
    }
}
