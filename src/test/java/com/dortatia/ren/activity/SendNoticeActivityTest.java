/*
 * Tests the notice screen and holds helpers that the homework and comment tests also use: picking
 * a class or students, adding a gallery photo, recording a voice clip, sending, and reading
 * private fields by reflection. The tests check delivery with a timed date, removal of an uploaded
 * file from the server, the order of refusals, a second tap while a send is in flight, a too-short
 * clip, an uploaded clip, and whole-id matching in both pickers. The helpers work by opening each
 * started activity in-process and handing its result back with receiveResult. Server state is
 * shared across steps, so tests change the stored file address, file token or access token, and
 * restore them where later steps need the backend.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.basecore.widget.CheckButton;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SendNoticeActivityTest {

    /**
     * Package-visible so other tests in this package can reach the notice screen the same way.
     */
    static SendNoticeActivity openFromHub() throws Exception {
        AppTestSupport.login("wang");
        JiaXiaoHuDongActivity hub = open(JiaXiaoHuDongActivity.class);
        click(hub, R.id.sendNoticeText);
        return open(SendNoticeActivity.class, next(hub));
    }

    /** Opens the class picker from the row, taps the class named and confirms; hands the result back. */
    static void pickClass(Activity screen, int row, String className) {
        click(screen, row);
        Intent request = next(screen);
        ContactClasseActivity picker = open(ContactClasseActivity.class, request);
        // Class buttons load from the backend, so the picker waits for the named one to appear.
        await(() -> AppTestSupport.findText(picker.findViewById(R.id.contact_class_tablayout), className) != null);
        AppTestSupport.findText(picker.findViewById(R.id.contact_class_tablayout), className).performClick();
        click(picker, R.id.go);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Opens the student picker from the row; ticks each name, or a whole class through its group checkbox. */
    static void pickStudents(Activity screen, int row, String className, String... names) {
        click(screen, row);
        Intent request = next(screen);
        ChoseProse2Activity picker = open(ChoseProse2Activity.class, request);
        ExpandableListView list = picker.findViewById(R.id.expand_list_view_1);
        await(() -> list.getExpandableListAdapter() != null);
        // Children rows only exist once the first group is expanded.
        list.expandGroup(0);
        // The always-true await serves only to give queued work a turn before the taps.
        AppTestSupport.await(() -> true);
        if (className != null) {
            AppTestSupport.rowWith(list, className).findViewById(R.id.checkbox_view).performClick();
        }
        for (String name : names) {
            AppTestSupport.tap(picker, list, name);
        }
        AppTestSupport.await(() -> true);
        click(picker, R.id.go);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Picks a picture from the gallery through the photo button's menu; returns what the user is told of its upload. */
    static String addPhoto(Activity screen, int button) throws Exception {
        click(screen, button);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem gallery = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Keeps the last menu item titled 相册; if no item has that title, gallery stays null.
            gallery = "相册".contentEquals(menu.getMenu().getItem(i).getTitle()) ? menu.getMenu().getItem(i) : gallery;
        }
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(gallery);
        Intent request = next(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // A fresh 40 by 40 PNG is written each call, so every pick has a readable file.
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing toasts first means the wait below returns only this upload's message, success
        // or failure.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays the photo and voice strip out and returns its first row. */
    static View firstRow(Activity screen) {
        HorizontalListView strip = screen.findViewById(R.id.send_notice_add_img_list);
        // The strip has no child views until it is measured and laid out; with nothing in it,
        // getChildAt(0) returns null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 480, 80);
        return strip.getChildAt(0);
    }

    /** Records a voice clip through the voice button's dialog (the recorder's file holds a few bytes) and confirms it; its upload is sent. */
    static void recordClip(Activity screen, int button) throws Exception {
        File clip = new File("/sdcard/yuyin.amr");
        // mkdirs returns true only when it made the folder, so the finally block removes the
        // folder only in that case.
        boolean made = clip.getParentFile().mkdirs();
        try {
            click(screen, button);
            // The clip is written after the dialog opens and before it is confirmed, so the screen
            // finds a non-empty file when the positive button runs.
            java.nio.file.Files.write(clip.toPath(), "#!AMR\n-clip-".getBytes());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // the dialog hands the click on through the main looper: run that alone, so the upload's answer waits
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        } finally {
            // The file is deleted even if a step fails, so later tests start without a leftover
            // clip.
            clip.delete();
            if (made) {
                clip.getParentFile().delete();
            }
        }
    }

    static int status(String path) throws Exception {
        // Returns the HTTP status of a GET on a backend path; the tests use 200 for a stored file
        // and 404 once it is removed.
        return ((HttpURLConnection) new URL(Backend.url() + path).openConnection()).getResponseCode();
    }

    static void send(Activity screen) {
        click(screen, R.id.go);
        // Waits for the screen to close, then expects the success toast. A refused send never
        // closes the screen, so this wait would not end.
        await(screen::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeWithPhotoAndTimedSmsReachesTheClassAndParents() throws Exception {
        SendNoticeActivity notice = openFromHub();
        String text = "通知-" + System.nanoTime();
        type(notice, R.id.send_notice_content, text);
        pickClass(notice, R.id.send_notice_grade_layout, "一年级1班");
        assertEquals("一年级1班", ((TextView) notice.findViewById(R.id.send_notice_grade)).getText().toString());

        assertEquals("图片上传成功！", addPhoto(notice, R.id.upload_pic));
        // The upload's server id is read from the screen's private imgIds map, which holds only
        // this photo here.
        String fileId = ((Map<Integer, String>) field(notice, "imgIds")).values().iterator().next();
        assertEquals(200, status("/fs/rtfiles/" + fileId));
        // A long press on the thumbnail then the dialog's delete removes the photo, and the file
        // on the server is expected to go too.
        firstRow(notice).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_praise).performClick();
        awaitAnswers();
        // Removal is asynchronous, so the check polls until a 404; a connection error counts as
        // not yet.
        await(() -> {
            try {
                return status("/fs/rtfiles/" + fileId) == 404;
            } catch (Exception e) {
                return false;
            }
        });
        String files = AppTestSupport.prefs().getString("server_file_address", "");
        // Appending /none makes the next upload fail; the original address is kept so it can be
        // put back.
        AppTestSupport.prefs().setString("server_file_address", files + "/none");
        assertEquals("图片上传失败！", addPhoto(notice, R.id.upload_pic));
        assertNull(firstRow(notice));
        AppTestSupport.prefs().setString("server_file_address", files);
        assertEquals("图片上传成功！", addPhoto(notice, R.id.upload_pic));
        // kept is the one photo left after the removal and the failed upload, and it must be the
        // media every receiver gets.
        String kept = ((Map<Integer, String>) field(notice, "imgIds")).values().iterator().next();

        click(notice, R.id.inputDate);
        // Confirming the date dialog with its defaults fills the timed-send field, in the form
        // 4-digit year, 2-digit month, day, hour and minute.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        assertTrue(((TextView) notice.findViewById(R.id.inputDate_text)).getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        send(notice);

        // These four are the class's students and parents; chenxg is outside the class and must
        // not get the notice.
        for (String receiver : new String[]{"zhangxm", "liuxh", "zhangba", "chenma"}) {
            String inbox = latestOf(receiver);
            assertTrue(receiver, inbox.contains(text) && inbox.contains("\"media\":\"" + kept + "\""));
        }
        assertFalse(latestOf("chenxg").contains(text));
    }

    @Test
    public void textAudienceAndReceiverRulesRefuseBeforeSending() throws Exception {
        SendNoticeActivity notice = openFromHub();
        click(notice, R.id.go);
        assertEquals("通知内容不能为空！", ShadowToast.getTextOfLatestToast());
        // A 371-character string is built by replacing the NULs of a new char array; 371 is over
        // the 300 limit named in the toast.
        type(notice, R.id.send_notice_content, new String(new char[371]).replace('\0', '字'));
        click(notice, R.id.go);
        assertEquals("通知内容长度不能超过300！", ShadowToast.getTextOfLatestToast());
        type(notice, R.id.send_notice_content, "规则");
        // Tapping both audience toggles leaves neither chosen; turning parents back on moves the
        // refusal on to the missing receivers.
        click(notice, R.id.send_notice_student);
        click(notice, R.id.send_notice_parents);
        click(notice, R.id.go);
        assertEquals("请选择接收对象，家长或者学生！", ShadowToast.getTextOfLatestToast());
        click(notice, R.id.send_notice_parents);
        click(notice, R.id.go);
        assertEquals("接收人不能为空！", ShadowToast.getTextOfLatestToast());
        // Opening the person picker without returning a result still leaves no receivers. The
        // reset makes sure the toast below is a fresh one.
        click(notice, R.id.send_notice_person_layout);
        ShadowToast.reset();
        click(notice, R.id.go);
        assertEquals("接收人不能为空！", ShadowToast.getTextOfLatestToast());
        Button self = notice.findViewById(R.id.send_notice_sync);
        // Turning the SMS option on makes the sync button unclickable, and turning it off again
        // restores it.
        click(notice, R.id.send_notice_sms);
        assertFalse(self.isClickable());
        click(notice, R.id.send_notice_sms);
        assertTrue(self.isClickable());
        assertFalse(notice.isFinishing());
    }

    @Test
    public void secondTapWhileSendingWaitsAndFailedSendAllowsAnother() throws Exception {
        SendNoticeActivity notice = openFromHub();
        String text = "重发-" + System.nanoTime();
        type(notice, R.id.send_notice_content, text);
        pickClass(notice, R.id.send_notice_grade_layout, "一年级1班");
        String token = AppTestSupport.prefs().getString("access_token", "");
        // An invalid token makes the send fail on the server, so the screen stays open afterwards.
        AppTestSupport.prefs().setString("access_token", "expired");
        notice.findViewById(R.id.go).performClick();
        // The second tap comes while the first send is still in flight and only gets the wait
        // toast, so nothing is sent twice.
        notice.findViewById(R.id.go).performClick();
        assertEquals("让数据再飞一会~", ShadowToast.getTextOfLatestToast());
        await(() -> "发送失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notice.isFinishing());
        // With the real token back, a new send is allowed and liuma, a member of the class,
        // receives it.
        AppTestSupport.prefs().setString("access_token", token);
        send(notice);
        assertTrue(latestOf("liuma").contains(text));
    }

    @Test
    public void tooShortVoiceClipIsRefused() throws Exception {
        SendNoticeActivity notice = openFromHub();
        // The recorder's path reports 400 ms, which the screen refuses as too short, and no clip
        // row is added.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/sdcard/yuyin.amr"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(400, 0));
        click(notice, R.id.upload_voice);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> true);
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((HorizontalListView) notice.findViewById(R.id.send_notice_add_img_list)).getAdapter().getCount());
    }

    @Test
    public void voiceClipIsUploadedPlayedAndSent() throws Exception {
        SendNoticeActivity notice = openFromHub();
        String text = "语音-" + System.nanoTime();
        type(notice, R.id.send_notice_content, text);
        pickClass(notice, R.id.send_notice_grade_layout, "一年级1班");
        playClipAfterPhoto(notice, R.id.upload_voice);
        // The clip's server id comes from the private voiceMediaId field, once playClipAfterPhoto
        // has waited for it to be set.
        String id = field(notice, "voiceMediaId").toString();
        assertEquals(200, status("/fs/rtfiles/" + id));
        send(notice);
        String inbox = latestOf("zhangxm");
        assertTrue(inbox.contains(text) && inbox.contains(id));
    }

    @Test
    public void pickersMatchWholeIds() throws Exception {
        AppTestSupport.login("wang");
        // chosen before: class 211, which ends in 一年级1班's code 11
        ContactClasseActivity classes = open(ContactClasseActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactClasseActivity.class)
                .putExtra("receiver_id", "211").putExtra("receiver_name", "二年级11班"));
        // Class buttons load asynchronously, so the test waits for the class before reading its
        // check state.
        await(() -> AppTestSupport.findText(classes.findViewById(R.id.contact_class_tablayout), "一年级1班") != null);
        CheckButton grade = (CheckButton) AppTestSupport.findText(classes.findViewById(R.id.contact_class_tablayout), "一年级1班");
        assertFalse(grade.isChecked());
        // Two taps return the class to unchecked, so only the earlier id 211 is left. 211 ends in
        // 11 but is not taken as 一年级1班.
        grade.performClick();
        grade.performClick();
        click(classes, R.id.go);
        assertEquals("211,", shadowOf(classes).getResultIntent().getStringExtra("class_id"));

        // chosen before: student 2201, 大张小明, whose id and name end in 张小明's 201 and name
        ChoseProse2Activity picker = open(ChoseProse2Activity.class, new Intent(RuntimeEnvironment.getApplication(), ChoseProse2Activity.class)
                .putExtra("receiver_id", "2201").putExtra("receiver_name", "大张小明"));
        ExpandableListView list = picker.findViewById(R.id.expand_list_view_1);
        await(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        // The earlier id 2201 and its name end in 201 and 张小明, yet 张小明 starts unticked.
        assertFalse(((CheckButton) AppTestSupport.rowWith(list, "张小明").findViewById(R.id.check_image)).isChecked());
        AppTestSupport.rowWith(list, "一年级1班").findViewById(R.id.checkbox_view).performClick();
        AppTestSupport.await(() -> true);
        // Ticking the class adds its three students, 201, 202 and 204, after the kept 2201.
        assertEquals("2201,201,202,204,", field(picker, "receiverIds"));
        AppTestSupport.rowWith(list, "一年级1班").findViewById(R.id.checkbox_view).performClick();
        AppTestSupport.await(() -> true);
        // Unticking the class removes exactly those three and keeps 2201 and its name.
        assertEquals("2201,", field(picker, "receiverIds"));
        assertEquals("大张小明,", field(picker, "receiverNames"));
        AppTestSupport.tap(picker, list, "刘小红");
        AppTestSupport.tap(picker, list, "陈小丽");
        // With two of the three students ticked, the class box stays clear; ticking the third
        // checks it.
        assertFalse(classChecked(list));
        AppTestSupport.tap(picker, list, "张小明");
        assertTrue(classChecked(list));
        // Unticking 张小明 again leaves the earlier 2201 plus the two students tapped above.
        AppTestSupport.tap(picker, list, "张小明");
        click(picker, R.id.go);
        assertEquals("2201,202,204,", shadowOf(picker).getResultIntent().getStringExtra("student_id"));
        assertEquals("大张小明,刘小红,陈小丽,", shadowOf(picker).getResultIntent().getStringExtra("student_name"));
    }

    /** Whether the class row's checkbox shows checked, as drawn now and after the row is drawn afresh. */
    static boolean classChecked(ExpandableListView list) {
        // Collapsing and expanding rebuilds the class row, so the second read shows the state the
        // row gets when drawn again, and it must match the first.
        boolean now = ((CheckButton) AppTestSupport.rowWith(list, "一年级1班").findViewById(R.id.check_image)).isChecked();
        list.collapseGroup(0);
        list.expandGroup(0);
        assertEquals(now, ((CheckButton) AppTestSupport.rowWith(list, "一年级1班").findViewById(R.id.check_image)).isChecked());
        return now;
    }

    /**
     * Shows a photo, then records a clip while the file token fetched at the start has not come, taps
     * the clip while it uploads (the player cannot open it yet), and plays it once uploaded.
     */
    static void playClipAfterPhoto(Activity screen, int button) throws Exception {
        // A photo is added first, and after the recording the clip's length is read from the
        // strip's first row, so the clip replaces that photo there.
        assertEquals("图片上传成功！", addPhoto(screen, R.id.upload_pic));
        firstRow(screen);
        AppTestSupport.awaitAnswers();
        // With the file token emptied, the clip's upload has to wait for the token fetched at the
        // start.
        AppTestSupport.prefs().setString("file_token", "");
        // While the clip has no server id, its URL has nothing after rtfiles/, and opening it
        // fails, as the tap below expects.
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(
                Backend.url() + "/fs/rtfiles/?convertType=mp3"), new java.io.IOException("no such file"));
        // Every other source reports 5000 ms, which the row shows as 5''.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
        recordClip(screen, button);
        assertEquals("5''", ((TextView) firstRow(screen).findViewById(R.id.vioce_length)).getText().toString());
        // This tap comes before the upload ends, when the player cannot open the clip yet.
        firstRow(screen).performClick();
        await(() -> {
            try {
                return !field(screen, "voiceMediaId").toString().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // Once the id is set, a tap plays the clip through the screen's private myPlayer.
        firstRow(screen).performClick();
        android.media.MediaPlayer first = (android.media.MediaPlayer) field(screen, "myPlayer");
        assertTrue(first.isPlaying());
        // Two more taps must leave that first player in the END state, released.
        firstRow(screen).performClick();
        firstRow(screen).performClick();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the named field must be
        // declared there and not in a superclass.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
