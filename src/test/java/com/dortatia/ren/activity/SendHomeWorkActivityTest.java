/*
 * Tests the homework screen opened from the hub by user wang. The first test checks that homework
 * with a subject and a class reaches both the class's student and parent inboxes, but not
 * chenxg's. The second test checks that the subject picker keeps only one subject and matches
 * earlier ids whole, then walks the refusals for missing content, receivers and audience. The
 * third test checks that a failed photo upload leaves no row, then reuses the notice test's
 * voice-clip flow. The pickers are driven in-process: each is opened from the request intent,
 * tapped, and its result intent is handed back with receiveResult.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.latestOf;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.basecore.widget.CheckButton;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendHomeWorkActivityTest {

    /**
     * Every test starts here, so each one begins logged in as wang with a fresh screen.
     */
    private static SendHomeWorkActivity openFromHub() throws Exception {
        AppTestSupport.login("wang");
        JiaXiaoHuDongActivity hub = open(JiaXiaoHuDongActivity.class);
        click(hub, R.id.sendHomeworkImg);
        return open(SendHomeWorkActivity.class, next(hub));
    }

    /** Opens the subject picker, taps each subject in turn and confirms; returns the picker's reply. */
    private static Intent pickSubjects(SendHomeWorkActivity homework, String... subjects) {
        click(homework, R.id.send_homework_subject_layout);
        Intent request = next(homework);
        ChoseSubjectActivity picker = open(ChoseSubjectActivity.class, request);
        // Subject buttons arrive from the backend, so the picker waits for the first one before
        // tapping any.
        await(() -> AppTestSupport.findText(picker.findViewById(R.id.contact_homework_tablayout), subjects[0]) != null);
        for (String subject : subjects) {
            AppTestSupport.findText(picker.findViewById(R.id.contact_homework_tablayout), subject).performClick();
        }
        click(picker, R.id.go);
        Intent reply = shadowOf(picker).getResultIntent();
        // The picker's reply is delivered to the homework screen as if the picker had closed with
        // RESULT_OK.
        shadowOf(homework).receiveResult(request, Activity.RESULT_OK, reply);
        return reply;
    }

    @Test
    public void homeworkWithSubjectReachesTheClassAndParents() throws Exception {
        SendHomeWorkActivity homework = openFromHub();
        String text = "作业-" + System.nanoTime();
        type(homework, R.id.send_homework_content, text);
        pickSubjects(homework, "数学");
        SendNoticeActivityTest.pickClass(homework, R.id.send_homework_grade_layout, "一年级1班");
        assertEquals("一年级1班", ((TextView) homework.findViewById(R.id.send_homework_grade)).getText().toString());
        // The whole class 一年级1班 is the receiver; chenxl and zhangba are expected to be in it, and
        // chenxg is not.
        SendNoticeActivityTest.send(homework);
        for (String receiver : new String[]{"chenxl", "zhangba"}) {
            String inbox = latestOf(receiver);
            // The receiver name is the assertion message, so a failure shows which inbox missed
            // the text, the subject or "mt" value 002.
            assertTrue(receiver, inbox.contains(text) && inbox.contains("数学") && inbox.contains("\"mt\":\"002\""));
        }
        assertFalse(latestOf("chenxg").contains(text));
    }

    @Test
    public void oneSubjectOnlyAndReceiverAndTextRules() throws Exception {
        SendHomeWorkActivity homework = openFromHub();
        // Tapping 语文 then 数学 leaves only the last one chosen, so the reply names 数学 alone, with a
        // trailing comma.
        Intent reply = pickSubjects(homework, "语文", "数学");
        assertEquals("数学,", reply.getStringExtra("subject_name"));
        assertTrue(reply.getBooleanExtra("btn_ok", false));
        assertEquals("数学", ((TextView) homework.findViewById(R.id.send_homework_subject)).getText().toString());
        // chosen before: subject 12, which holds 数学's code 2; an id without a button stays
        ChoseSubjectActivity picker = open(ChoseSubjectActivity.class, new Intent(homework, ChoseSubjectActivity.class)
                .putExtra("subject_id", "12").putExtra("subject_name", "科学"));
        View table = picker.findViewById(R.id.contact_homework_tablayout);
        await(() -> AppTestSupport.findText(table, "数学") != null);
        // 数学's code 2 sits inside the earlier id 12, yet it stays unticked: ids are matched whole,
        // not by substring.
        assertFalse(((CheckButton) AppTestSupport.findText(table, "数学")).isChecked());
        AppTestSupport.findText(table, "语文").performClick();
        click(picker, R.id.go);
        // The earlier id 12 has no button but is kept, and 语文's code 1 is appended after it,
        // giving "12,1,".
        assertEquals("12,1,", shadowOf(picker).getResultIntent().getStringExtra("subject_id"));
        // The screen refuses in this order: empty content, then no receiver, then no audience.
        click(homework, R.id.go);
        assertEquals("作业内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(homework, R.id.send_homework_content, "没有接收人");
        click(homework, R.id.go);
        assertEquals("请至少选择一个接收人！", ShadowToast.getTextOfLatestToast());
        SendNoticeActivityTest.pickStudents(homework, R.id.send_homework_prea_layout, null, "刘小红");
        assertEquals("刘小红", ((TextView) homework.findViewById(R.id.send_homework_prea)).getText().toString());
        // Tapping both audience toggles leaves neither chosen, as the refusal below shows.
        click(homework, R.id.send_homework_student);
        click(homework, R.id.send_homework_parents);
        click(homework, R.id.go);
        assertEquals("请选择接收对象，家长或者学生！", ShadowToast.getTextOfLatestToast());
        // A refused send must leave the screen open.
        assertFalse(homework.isFinishing());
    }

    @Test
    public void failedPhotoGoesAndVoiceClipReplacesAPhotoAndPlaysOnceUploaded() throws Exception {
        SendHomeWorkActivity homework = openFromHub();
        // The /none path makes the photo upload fail.
        AppTestSupport.prefs().setString("server_file_address", backend.Backend.url() + "/none");
        assertEquals("图片上传失败！", SendNoticeActivityTest.addPhoto(homework, R.id.upload_pic));
        // The failed photo leaves the strip empty.
        assertNull(SendNoticeActivityTest.firstRow(homework));
        // The real file address is restored before the voice flow, which needs working uploads.
        AppTestSupport.prefs().setString("server_file_address", backend.Backend.url());
        SendNoticeActivityTest.playClipAfterPhoto(homework, R.id.upload_voice);
    }
}
