/*
 * Robolectric tests for the hub screen that has send buttons and message lists. Each send entry
 * should start its own send screen, and each list entry should start the shared list screen with a
 * numbered message type; a flag extra hides two of the list entries. A table of user types and
 * roles fixes whether the send section and the list section show, and a broadcast named user_type
 * must switch both on a screen that is already open.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.basecore.util.config.PreferenceConfig;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class JiaXiaoHuDongActivityTest {

    @Test
    public void eachEntryOpensItsSendScreenOrList() throws Exception {
        PreferenceConfig prefs = AppTestSupport.serve();
        // User type 4 shows both sections, as the table in the next test confirms, so every entry
        // clicked here is visible.
        prefs.setString("user_type", "4");
        JiaXiaoHuDongActivity hub = open(JiaXiaoHuDongActivity.class);
        // The four send buttons are told apart by colour.
        assertEquals(4, IntStream.of(R.id.sendNoticeImg, R.id.sendHomeworkImg, R.id.sendCommentImg, R.id.sendPraiseImg)
                .map(id -> ((GradientDrawable) hub.findViewById(id).getBackground()).getColor().getDefaultColor()).distinct().count());
        // Some entries are clicked on their image and some on their label, so both kinds of view
        // are covered as click targets.
        int[] sends = {R.id.sendNoticeImg, R.id.sendHomeworkText, R.id.sendCommentImg, R.id.sendPraiseText};
        Class<?>[] screens = {SendNoticeActivity.class, SendHomeWorkActivity.class, SendCommentActivity.class, SendPraiseActivity.class};
        for (int i = 0; i < sends.length; i++) {
            click(hub, sends[i]);
            // Each click is followed by exactly one next() read, pairing every started intent with
            // the screen at the same index.
            assertEquals(screens[i].getName(), next(hub).getComponent().getClassName());
        }
        int[] lists = {R.id.app_notice, R.id.app_homework, R.id.app_results, R.id.app_comment, R.id.app_praise};
        for (int i = 0; i < lists.length; i++) {
            click(hub, lists[i]);
            Intent list = next(hub);
            assertEquals(AppMessageListActivity.class.getName(), list.getComponent().getClassName());
            // msgType is the entry's 1-based position padded to three digits: the third entry,
            // app_results, gives 003 and the fifth gives 005.
            assertEquals("00" + (i + 1), list.getStringExtra("msgType"));
        }
        // With zonghesuzhi set to true, the first two list entries are GONE while praise stays
        // VISIBLE.
        JiaXiaoHuDongActivity quality = open(JiaXiaoHuDongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JiaXiaoHuDongActivity.class).putExtra("zonghesuzhi", true));
        assertEquals(View.GONE, quality.findViewById(R.id.app_notice).getVisibility());
        assertEquals(View.GONE, quality.findViewById(R.id.app_homework).getVisibility());
        assertEquals(View.VISIBLE, quality.findViewById(R.id.app_praise).getVisibility());
    }

    @Test
    public void sectionsFollowUserTypeAndRolesAndTheUserTypeBroadcast() throws Exception {
        // The preferences returned by serve() are written before each open, so every new screen
        // reads the case's type and roles.
        PreferenceConfig prefs = AppTestSupport.serve();
        // user_type, user_roles, send section shown, list section shown
        String[][] cases = {{"1", "[管理员]", "1", "0"}, {"1", "[教师]", "0", "0"}, {"4", "[教师]", "1", "1"},
                {"5", "", "1", "1"}, {"20", "", "1", "1"}, {"8", "[学生]", "0", "1"}, {"16", "[家长]", "0", "1"}, {"17", "", "0", "1"}};
        // hub keeps the last screen opened, type 17 with no roles, and the broadcasts below change
        // that screen's sections.
        JiaXiaoHuDongActivity hub = null;
        for (String[] c : cases) {
            prefs.setString("user_type", c[0]);
            prefs.setString("user_roles", c[1]);
            hub = open(JiaXiaoHuDongActivity.class);
            assertSections(hub, c[0], c[2], c[3]);
        }
        for (String[] c : new String[][]{{"4", "1", "1"}, {"1", "0", "0"}, {"16", "0", "1"}}) {
            // The broadcast's own user_type extra sets the sections on the live screen. Type 4
            // shows both sections; type 1, with the empty roles left by the last case, shows
            // neither; type 16 shows the list only.
            hub.sendBroadcast(new Intent("user_type").putExtra("user_type", c[0]));
            AppTestSupport.await(() -> true);
            assertSections(hub, "broadcast " + c[0], c[1], c[2]);
        }
    }

    /**
     * what labels any failure with its case. A send or list value of 1 expects VISIBLE and
     * anything else expects GONE, matching the string table.
     */
    private static void assertSections(JiaXiaoHuDongActivity hub, String what, String send, String list) {
        assertEquals(what, "1".equals(send) ? View.VISIBLE : View.GONE, hub.findViewById(R.id.app_send_layout).getVisibility());
        assertEquals(what, "1".equals(list) ? View.VISIBLE : View.GONE, hub.findViewById(R.id.app_student).getVisibility());
    }
}
