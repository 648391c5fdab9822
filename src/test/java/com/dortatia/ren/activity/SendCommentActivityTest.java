/*
 * User wang opens the comment screen from the home-school hub. The test checks that empty text is
 * refused, then picks one student by name and sends. Only that student, chenxl, and the parent
 * chenma may receive the text, and the parent's copy must carry "mt" value 004. Another student,
 * zhangxm, must not get it.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.latestOf;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {

    @Test
    public void commentToOnePickedStudentReachesHimAndHisParentOnly() throws Exception {
        AppTestSupport.login("wang");
        JiaXiaoHuDongActivity hub = open(JiaXiaoHuDongActivity.class);
        click(hub, R.id.sendCommentText);
        SendCommentActivity comment = open(SendCommentActivity.class, next(hub));
        String text = "评语-" + System.nanoTime();
        // Sending before any text is typed must be refused with the empty-comment toast.
        click(comment, R.id.go);
        assertEquals("评语内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(comment, R.id.send_notice_content, text);
        // A null class name skips the class checkbox, so only the named student is ticked.
        SendNoticeActivityTest.pickStudents(comment, R.id.send_notice_person_layout, null, "陈小丽");
        assertEquals("陈小丽", ((TextView) comment.findViewById(R.id.send_notice_person)).getText().toString());
        // send waits for the screen to finish and checks the success toast.
        SendNoticeActivityTest.send(comment);
        assertTrue(latestOf("chenxl").contains(text));
        String parent = latestOf("chenma");
        // The parent's copy must carry both the text and the "mt" value 004.
        assertTrue(parent.contains(text) && parent.contains("\"mt\":\"004\""));
        assertFalse(latestOf("zhangxm").contains(text));
    }
}
