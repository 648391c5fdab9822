package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.latestOf;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendPraiseActivityTest {

    private static SendPraiseActivity openFromHub() throws Exception {
        AppTestSupport.login("wang");
        JiaXiaoHuDongActivity hub = open(JiaXiaoHuDongActivity.class);
        click(hub, R.id.sendPraiseImg);
        SendPraiseActivity praise = open(SendPraiseActivity.class, next(hub));
        await(() -> ((HorizontalListView) praise.findViewById(R.id.horizon_listview_xqpy)).getAdapter() != null);
        return praise;
    }

    /** Position of the award in the row, or -1. */
    private static int award(SendPraiseActivity praise, int row, String name) {
        HorizontalListView list = praise.findViewById(row);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (findText(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(SendPraiseActivity praise, int row, String name) {
        HorizontalListView list = praise.findViewById(row);
        list.performItemClick(null, award(praise, row, name), 0);
    }

    private static void answer(String text) {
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
        String name = "奖" + System.nanoTime() % 10000, renamed = "改" + System.nanoTime() % 10000;
        tap(praise, R.id.horizon_listview_rcby, "自定义");
        answer(name);
        awaitToast("添加成功");
        await(() -> award(praise, R.id.horizon_listview_rcby, name) >= 0);
        HorizontalListView daily = praise.findViewById(R.id.horizon_listview_rcby);
        daily.getOnItemLongClickListener().onItemLongClick(daily, null, award(praise, R.id.horizon_listview_rcby, name), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_praise).performClick();
        answer(renamed);
        awaitToast("修改成功");
        await(() -> award(praise, R.id.horizon_listview_rcby, renamed) >= 0);
        daily.getOnItemLongClickListener().onItemLongClick(daily, null, award(praise, R.id.horizon_listview_rcby, renamed), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_praise).performClick();
        awaitToast("删除成功");
        await(() -> award(praise, R.id.horizon_listview_rcby, renamed) < 0);

        click(praise, R.id.go);
        assertEquals("请至少选择一个奖项", ShadowToast.getTextOfLatestToast());
        tap(praise, R.id.horizon_listview_rcby, "认真听讲");
        click(praise, R.id.go);
        assertEquals("请至少选择一个接收人", ShadowToast.getTextOfLatestToast());
        SendNoticeActivityTest.pickStudents(praise, R.id.send_notice_person_layout, "一年级1班");
        String text = "表扬-" + System.nanoTime();
        ((EditText) praise.findViewById(R.id.send_praise_content)).setText(text);
        SendNoticeActivityTest.send(praise);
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
        click(again, R.id.go);
        awaitToast("刘小红 同学已经获得过本学期评优。");
        assertTrue(!again.isFinishing());
    }
}
