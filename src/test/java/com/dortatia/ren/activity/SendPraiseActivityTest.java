/*
 * Robolectric tests that drive the praise screen end to end against the test backend. Each test
 * logs in, opens the interaction hub, taps its praise icon and opens the praise screen from the
 * intent the hub started. Helpers find an award by the text in its row's adapter views, click it,
 * and fill the latest alert dialog's text field before pressing its positive button. Toasts, award
 * rows and inbox contents are polled with await, because each of them changes only after a server
 * reply.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.latestOf;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendPraiseActivityTest {

    /**
     * Logging in comes first so the hub opens for a known user. awaitAnswers lets the praise
     * screen's first server replies finish before a test taps a row.
     */
    private static SendPraiseActivity openFromHub() throws Exception {
        AppTestSupport.login("wang");
        JiaXiaoHuDongActivity hub = open(JiaXiaoHuDongActivity.class);
        click(hub, R.id.sendPraiseImg);
        SendPraiseActivity praise = open(SendPraiseActivity.class, next(hub));
        AppTestSupport.awaitAnswers();
        return praise;
    }

    /** Position of the award in the row, or -1. */
    private static int award(SendPraiseActivity praise, int row, String name) {
        HorizontalListView list = praise.findViewById(row);
        // Every item view is built through the adapter rather than read from the list's children,
        // so an award outside the visible part of the row is still found. Each call builds fresh
        // views, because the convertView passed is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (findText(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        // The -1 lets callers wait for an award to appear with ">= 0" and to disappear with "< 0".
        return -1;
    }

    private static void tap(SendPraiseActivity praise, int row, String name) {
        HorizontalListView list = praise.findViewById(row);
        // The click goes straight to the list with a null view, so the item listener sees only the
        // position. A missing award passes -1.
        list.performItemClick(null, award(praise, row, name), 0);
    }

    private static void answer(String text) {
        // This relies on the newest AlertDialog being the one that the previous tap opened.
        // praise_content is a field in that dialog's layout.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.praise_content)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void customAwardCanBeAddedEditedDeletedAndADailyPraiseReachesTheClass() throws Exception {
        SendPraiseActivity praise = openFromHub();
        // nanoTime modulo 10000 gives a suffix of up to four digits; for example, 123456789 %
        // 10000 = 6789. This makes a clash with an award left by an earlier run unlikely.
        String name = "奖" + System.nanoTime() % 10000, renamed = "改" + System.nanoTime() % 10000;
        // The custom entry is itself an item in the daily row, and tapping it opens the name
        // dialog that answer fills.
        tap(praise, R.id.horizon_listview_rcby, "自定义");
        answer(name);
        awaitToast("添加成功");
        await(() -> award(praise, R.id.horizon_listview_rcby, name) >= 0);
        HorizontalListView daily = praise.findViewById(R.id.horizon_listview_rcby);
        // The long-click listener is called directly. The position is looked up again each time,
        // because adding or renaming an award can shift positions.
        daily.getOnItemLongClickListener().onItemLongClick(daily, null, award(praise, R.id.horizon_listview_rcby, name), 0);
        // The long-click dialog holds the update and delete views. update_praise opens a second
        // name dialog, which the next answer call fills.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_praise).performClick();
        answer(renamed);
        awaitToast("修改成功");
        await(() -> award(praise, R.id.horizon_listview_rcby, renamed) >= 0);
        daily.getOnItemLongClickListener().onItemLongClick(daily, null, award(praise, R.id.horizon_listview_rcby, renamed), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_praise).performClick();
        awaitToast("删除成功");
        await(() -> award(praise, R.id.horizon_listview_rcby, renamed) < 0);

        // The toasts here appear without a server round trip, so they are read once rather than
        // awaited. The award check comes before the receiver check: with nothing chosen, only the
        // award toast shows.
        click(praise, R.id.go);
        assertEquals("请至少选择一个奖项", ShadowToast.getTextOfLatestToast());
        tap(praise, R.id.horizon_listview_rcby, "认真听讲");
        click(praise, R.id.go);
        assertEquals("请至少选择一个接收人", ShadowToast.getTextOfLatestToast());
        SendNoticeActivityTest.pickStudents(praise, R.id.send_notice_person_layout, "一年级1班");
        String text = "表扬-" + System.nanoTime();
        ((EditText) praise.findViewById(R.id.send_praise_content)).setText(text);
        SendNoticeActivityTest.send(praise);
        // Each of the four receivers' latest message must hold the text, the award name and an mt
        // field of "005". The receiver is the assertion message, so a failure names the account.
        for (String receiver : new String[]{"zhangxm", "liuxh", "chenxl", "liuma"}) {
            String inbox = latestOf(receiver);
            assertTrue(receiver, inbox.contains(text) && inbox.contains("认真听讲") && inbox.contains("\"mt\":\"005\""));
        }
    }

    @Test
    public void termAwardIsRefusedForAStudentWhoHoldsOneThisTerm() throws Exception {
        SendPraiseActivity first = openFromHub();
        tap(first, R.id.horizon_listview_xqpy, "乐于助人");
        SendNoticeActivityTest.pickStudents(first, R.id.send_notice_person_layout, null, "刘小红");
        SendNoticeActivityTest.send(first);

        SendPraiseActivity again = openFromHub();
        tap(again, R.id.horizon_listview_xqpy, "乐于助人");
        SendNoticeActivityTest.pickStudents(again, R.id.send_notice_person_layout, null, "刘小红");
        // A second send of the same semester award to the same student is refused, and the screen
        // stays open.
        click(again, R.id.go);
        awaitToast("刘小红 同学已经获得过本学期评优。");
        assertTrue(!again.isFinishing());
        // the picker's reply: a student whose id lies inside 刘小红's 202
        click(again, R.id.send_notice_person_layout);
        // The extras are comma-terminated lists with btn_ok set. Sending then succeeds, so the
        // holder check does not treat 20 as a match for 202.
        shadowOf(again).receiveResult(next(again), Activity.RESULT_OK,
                new Intent().putExtra("student_id", "20,").putExtra("student_name", "王二,").putExtra("btn_ok", true));
        click(again, R.id.go);
        awaitToast("发送成功！");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eitherAwardRowServedAloneCanBeChosen() throws Exception {
        // serve() runs before the reflection so that the backend's data is already seeded.
        AppTestSupport.serve();
        // praiseTypes is a static field read by reflection and changed in place, so the backend
        // sees each edit at once.
        java.lang.reflect.Field field = Class.forName("backend.Messages").getDeclaredField("praiseTypes");
        field.setAccessible(true);
        List<JSONObject> types = (List<JSONObject>) field.get(null);
        // The copy keeps the seeded entries so the finally block can restore them.
        List<JSONObject> seeded = new ArrayList<>(types);
        try {
            // the server offers daily awards only, then semester awards only
            types.removeIf(p -> "1".equals(p.getString("pstyle")));
            SendPraiseActivity daily = openFromHub();
            tap(daily, R.id.horizon_listview_rcby, "认真听讲");
            click(daily, R.id.go);
            assertEquals("请至少选择一个接收人", ShadowToast.getTextOfLatestToast());
            types.clear();
            types.addAll(seeded);
            // Now only pstyle "1" entries remain. The semester path gives its own empty-receiver
            // toast, and that toast is awaited.
            types.removeIf(p -> "0".equals(p.getString("pstyle")));
            SendPraiseActivity term = openFromHub();
            tap(term, R.id.horizon_listview_xqpy, "乐于助人");
            click(term, R.id.go);
            awaitToast("接收人不能为空！");
        } finally {
            // Restoring in finally keeps the seeded award list for the other tests, even when an
            // assertion fails.
            types.clear();
            types.addAll(seeded);
        }
    }
}
