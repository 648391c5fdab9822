/*
 * Tests the post detail screen. The first test publishes a post with two pictures and opens it
 * from the circle feed using CircleFragmentTest helpers. It then checks the picture viewer intent,
 * a like, and a comment that also shows up in the still-open feed row, and finally deletes that
 * comment through the long-press popup. The second test opens the screen for a post id the backend
 * doesn't have and expects the failure toast with the main content hidden.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.fragment.CircleFragmentTest;
import com.dortatia.ren.widget.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlogDetailActivityTest {

    @Test
    public void rowOpensDetailWithPictureLikeAndCommentsThatReachTheFeed() throws Exception {
        AppTestSupport.serve();
        String title = "detail-" + System.nanoTime();
        // The post body is JSON with media "9101,9102", so the detail grid shows two pictures in
        // that order.
        AppTestSupport.postAs("li", "{\"t\":\"" + title + "\",\"c\":\"运动会\",\"media\":\"9101,9102\",\"mtype\":2,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        // A one-element array so that openFeed can hand back the home activity it started; it is
        // needed to read the intent started by the row click.
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = CircleFragmentTest.openFeed(home);
        ListView list = CircleFragmentTest.list(feed);
        await(() -> rowWith(list, title) != null);
        rowWith(list, title).performClick();
        // The feed row starts the detail screen for a result, so the intent is read with
        // getNextStartedActivityForResult rather than next.
        ShadowActivity.IntentForResult started = shadowOf(home[0]).getNextStartedActivityForResult();
        assertEquals(BlogDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        BlogDetailActivity detail = AppTestSupport.open(BlogDetailActivity.class, started.intent);
        // The title text is filled in only once the detail load finishes.
        await(() -> title.equals(((TextView) detail.findViewById(R.id.fb_bt)).getText().toString()));

        ((MyGridView) detail.findViewById(R.id.fb_tp)).performItemClick(null, 1, 1);
        // Clicking grid position 1, the second picture, starts the viewer with the whole list and
        // the clicked position: index 0 ends in 9101 and index "position" = 1 ends in 9102.
        Intent viewer = AppTestSupport.next(detail);
        assertEquals(PhotoShowActivity.class.getName(), viewer.getComponent().getClassName());
        List<?> images = (List<?>) viewer.getSerializableExtra("imageList");
        assertTrue(images.get(0).toString().endsWith("/fs/RTAlbums/9101") && images.get(viewer.getIntExtra("position", -1)).toString().endsWith("/fs/RTAlbums/9102"));

        AppTestSupport.click(detail, R.id.circle_z_button_view);
        // After one like the count reads " 1 人觉得很赞", leading space included.
        await(() -> " 1 人觉得很赞".equals(((TextView) detail.findViewById(R.id.circle_z_view)).getText().toString()));
        ((EditText) detail.findViewById(R.id.circle_comm_text)).setText("加油-" + title);
        AppTestSupport.click(detail, R.id.circle_send_comm);
        ListView comments = detail.findViewById(R.id.circle_comm_view);
        await(() -> rowWith(comments, "加油-" + title) != null);
        // The feed list on the home screen must show both the new comment and the like without
        // being reopened.
        await(() -> rowWith(list, title) != null && findText(rowWith(list, title), "加油-" + title) != null
                && findText(rowWith(list, title), " 1 人觉得很赞") != null);

        View comment = rowWith(comments, "加油-" + title);
        // The long-click listener is called directly with position 0, the only comment.
        comments.getOnItemLongClickListener().onItemLongClick(comments, comment, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("删除", ((TextView) popup.getContentView().findViewById(R.id.art_text)).getText().toString());
        // copy_layout is the entry that carries the 删除 label checked above, so clicking it deletes
        // the comment.
        popup.getContentView().findViewById(R.id.copy_layout).performClick();
        await(() -> "评论删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast shows, the comments adapter is empty.
        assertEquals(0, comments.getAdapter().getCount());
    }

    @Test
    public void unknownPostShowsTheFailureToast() throws Exception {
        AppTestSupport.login("wang");
        Bundle b = new Bundle();
        // The id goes inside a Bundle stored under "datas", which is where the screen reads
        // blogId.
        b.putInt("blogId", 987654321);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class).putExtra("datas", b);
        BlogDetailActivity detail = AppTestSupport.open(BlogDetailActivity.class, intent);
        await(() -> "获取日志详情失败！".equals(ShadowToast.getTextOfLatestToast()));
        // blog_dial_all_2 stays GONE when loading fails.
        assertEquals(View.GONE, detail.findViewById(R.id.blog_dial_all_2).getVisibility());
    }
}
