/*
 * Tests the post composer reached from the home screen's go button. The test first fails a send
 * when categories cannot load. It then checks the title and content rules, uploads three photos
 * and fails a fourth, and removes two thumbnails. Sending must finish the composer with result 8,
 * and after that result is passed back to home, the feed shows the post with one photo. The last
 * part opens the composer in edit mode with the post's media plus one entry that cannot be
 * downloaded. Steps depend on order, because the stored server addresses are changed and then
 * restored by AppTestSupport.serve between them.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.CircleEntity;
import com.dortatia.ren.fragment.CircleFragmentTest;
import com.dortatia.ren.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SendCircleActivityTest {

    @Test
    public void goButtonPostsWithAPhotoAndTheFeedReloads() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = CircleFragmentTest.openFeed(home);
        click(home[0], R.id.go);
        ShadowActivity.IntentForResult started = shadowOf(home[0]).getNextStartedActivityForResult();
        // 8 is the request code home uses for the composer; the composer also returns 8 as its
        // result code further down.
        assertEquals(8, started.requestCode);
        // Tapping send when the category list could not be loaded asks for a category.
        com.dortatia.ren.AppTestSupport.prefs().setString("server_message_address", "http://nohost.invalid");
        click(com.dortatia.ren.AppTestSupport.open(SendCircleActivity.class, started.intent), R.id.go);
        com.dortatia.ren.AppTestSupport.awaitAnswers();
        assertEquals("没有选择分类，请添加分类！", ShadowToast.getTextOfLatestToast());
        // serve is called again before the composer is reopened, and the categories load this
        // time.
        com.dortatia.ren.AppTestSupport.serve();
        SendCircleActivity send = com.dortatia.ren.AppTestSupport.open(SendCircleActivity.class, started.intent);
        assertEquals("发表日志", ((android.widget.TextView) send.findViewById(R.id.title)).getText().toString());
        // The send checks below need the category list loaded first.
        await(() -> ((HorizontalListView) send.findViewById(R.id.circle_cat_view)).getAdapter() != null);

        // Refusals come in order: the title first, then the content.
        click(send, R.id.go);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        String title = "post-" + System.nanoTime();
        type(send, R.id.send_circle_title, title);
        click(send, R.id.go);
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(send, R.id.send_notice_content, "孩子们在操场上");

        File picture = new File(send.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first three picks upload. On the fourth (n == 3) the file address points at a /none
        // path, so that upload fails and adds no thumbnail, leaving three.
        for (int n = 0; n < 4; n++) {
            if (n == 3) { // a picture whose upload fails leaves no thumbnail
                com.dortatia.ren.AppTestSupport.prefs().setString("server_file_address", backend.Backend.url() + "/none");
            }
            click(send, R.id.upload_pic);
            Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if ("相册".equals(menu.getItem(i).getTitle().toString())) {
                    shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                }
            }
            Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            // Clearing toasts lets the wait below see only this upload's success message.
            ShadowToast.reset();
            shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            if (n < 3) {
                await(() -> "图片上传成功！".equals(ShadowToast.getTextOfLatestToast()));
            }
            // Lets the failed fourth upload finish before the next step.
            com.dortatia.ren.AppTestSupport.awaitAnswers();
        }
        // As after the unreachable address above, serve is called again before the post is sent.
        com.dortatia.ren.AppTestSupport.serve();
        // Removing the first thumbnail twice leaves one photo, and the post carries that one alone.
        HorizontalListView thumbnails = send.findViewById(R.id.send_circle_img_list);
        // Three thumbnails minus two removals leaves 1, as asserted below.
        for (int n = 0; n < 2; n++) {
            // The horizontal list only creates child views when measured and laid out. This is
            // redone each round because each removal changes its rows.
            thumbnails.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            thumbnails.layout(0, 0, 480, 100);
            thumbnails.getChildAt(0).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_praise).performClick();
        }
        assertEquals(1, thumbnails.getAdapter().getCount());

        click(send, R.id.go);
        await(send::isFinishing);
        assertEquals(8, shadowOf(send).getResultCode());
        // Passes the composer's result to home as if it had returned, which makes the feed reload.
        shadowOf(home[0]).receiveResult(started.intent, 8, shadowOf(send).getResultIntent());
        ListView list = CircleFragmentTest.list(feed);
        await(() -> rowWith(list, title) != null);
        // The post's grid shows exactly the one photo that was left after the removals.
        assertEquals(1, ((android.widget.GridView) rowWith(list, title).findViewById(R.id.fb_tp)).getAdapter().getCount());
        assertNotNull(com.dortatia.ren.AppTestSupport.findText(rowWith(list, title), "孩子们在操场上"));

        // Editing shows the post's photo from the file server; one that cannot be downloaded stays empty.
        android.os.Bundle datas = new android.os.Bundle();
        // ",missing" adds a second media entry after the real one, so the editor tries two
        // downloads.
        datas.putString("media", ((CircleEntity) list.getItemAtPosition(list.getPositionForView(rowWith(list, title)))).getMedia() + ",missing");
        datas.putInt("id", 1);
        HorizontalListView shown = com.dortatia.ren.AppTestSupport.open(SendCircleActivity.class, new Intent(send, SendCircleActivity.class).putExtra("datas", datas)).findViewById(R.id.send_circle_img_list);
        shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 480, 100);
        // Waits until the first thumbnail's bitmap has been downloaded from the file server.
        await(() -> ((BitmapDrawable) ((ImageView) shown.getChildAt(0).findViewById(R.id.send_notice_addimg)).getDrawable()).getBitmap() != null);
        // Lets the failing download finish, so the empty second thumbnail is a settled result and
        // not just a slow one.
        com.dortatia.ren.AppTestSupport.awaitAnswers();
        assertNull(((BitmapDrawable) ((ImageView) shown.getChildAt(1).findViewById(R.id.send_notice_addimg)).getDrawable()).getBitmap());
    }
}
