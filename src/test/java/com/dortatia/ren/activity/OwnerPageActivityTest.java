/*
 * Checks a user's page of circle posts, which shows posts by category and offers edit and delete
 * buttons on the user's own posts. The first test reaches the page from the circle feed, posts
 * through the backend with postAs, pulls down to see the post, edits it through SendCircleActivity
 * and deletes it through a confirm dialog. The second test creates an empty category over plain
 * HTTP, opens the page directly with a datas bundle, checks the empty state, then fills the
 * category with 22 posts and pages through them after one failed pull-up.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.Category;
import com.dortatia.ren.fragment.CircleFragmentTest;
import com.dortatia.ren.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OwnerPageActivityTest {

    @Test
    public void ownPageListsPostsOfTheCategoryAndEditsAndDeletesThem() throws Exception {
        // A one-slot array that openFeed fills with the home screen it opens, so the test can
        // follow the intent that screen starts.
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = CircleFragmentTest.openFeed(home);
        // The feed's name must be filled in before the button is tapped, so the page is opened
        // with loaded user data.
        await(() -> !((TextView) feed.findViewById(R.id.top_name)).getText().toString().isEmpty());
        feed.findViewById(R.id.circle_zy_button).performClick();
        OwnerPageActivity page = AppTestSupport.open(OwnerPageActivity.class, AppTestSupport.next(home[0]));
        // The title is the owner's name followed by 个人主页.
        assertEquals("王老师个人主页", ((TextView) page.findViewById(R.id.title)).getText().toString());
        HorizontalListView cats = page.findViewById(R.id.circle_cat_list);
        PullToRefreshListView pull = page.findViewById(R.id.circle_list);
        ListView list = pull.getRefreshableView();
        await(() -> cats.getAdapter() != null && list.getAdapter() != null);
        // A seeded text post hides its attachment area.
        assertEquals(View.GONE, rowWith(list, "今天一年级1班去春游了。").findViewById(R.id.circle_fj_view).getVisibility());

        // The nanoTime suffix keeps this title distinct from posts left by earlier runs against
        // the same backend.
        String title = "own-" + System.nanoTime();
        // Posts into the first listed category so the pull-down refresh that follows brings the
        // post into the list.
        int cid = ((Category) cats.getAdapter().getItem(0)).getCid();
        AppTestSupport.postAs("wang", "{\"t\":\"" + title + "\",\"c\":\"内容\",\"media\":\"\",\"mtype\":1,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"" + cid + "\"}");
        AppTestSupport.pull(pull, true);
        await(() -> rowWith(list, title) != null);
        // The delete button shows on the owner's own post.
        assertEquals(View.VISIBLE, rowWith(list, title).findViewById(R.id.circle_del).getVisibility());

        rowWith(list, title).findViewById(R.id.circle_edite).performClick();
        Intent edit = AppTestSupport.next(page);
        // The edit button opens the posting screen in edit mode, filled with the post's title.
        assertEquals(SendCircleActivity.class.getName(), edit.getComponent().getClassName());
        SendCircleActivity send = AppTestSupport.open(SendCircleActivity.class, edit);
        assertEquals("修改日志", ((TextView) send.findViewById(R.id.title)).getText().toString());
        assertEquals(title, ((TextView) send.findViewById(R.id.send_circle_title)).getText().toString());
        // The category strip must load before submitting, or the save could go out without the
        // post's category.
        await(() -> ((HorizontalListView) send.findViewById(R.id.circle_cat_view)).getAdapter() != null);
        type(send, R.id.send_circle_title, title + "-改");
        AppTestSupport.click(send, R.id.go);
        // The posting screen finishes once the save is done.
        await(send::isFinishing);

        AppTestSupport.pull(pull, true);
        await(() -> rowWith(list, title + "-改") != null);
        rowWith(list, title + "-改").findViewById(R.id.circle_del).performClick();
        // Deleting asks first; only the positive button sends the delete.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("删除日志", AppTestSupport.findText(confirm.getWindow().getDecorView(), "删除日志").getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "日志删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast shows, no row with the original title is left.
        assertTrue(rowWith(list, title) == null);
    }

    @Test
    public void anEmptyCategoryThenOneWithTwoPagesWhoseSecondLoadsAfterAFailedTry() throws Exception {
        AppTestSupport.login("wang");
        // setDoOutput plus writing a body makes the connection send a POST; the bearer token
        // authorizes it as wang.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.url() + "/Blog/saveCAT").openConnection();
        c.setRequestProperty("authorization", "Bearer " + AppTestSupport.token("wang"));
        c.setDoOutput(true);
        c.getOutputStream().write("{\"cname\":\"空\"}".getBytes("UTF-8"));
        // The response JSON gives the id of the new, empty category.
        int cid = JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getIntValue("cid");
        Bundle datas = new Bundle();
        datas.putString("name", "王老师");
        datas.putString("uid", "101");
        // Opens the page without the feed, using a datas bundle that names the owner and their
        // uid.
        OwnerPageActivity page = AppTestSupport.open(OwnerPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), OwnerPageActivity.class).putExtra("datas", datas));
        HorizontalListView cats = page.findViewById(R.id.circle_cat_list);
        PullToRefreshListView pull = page.findViewById(R.id.circle_list);
        ListView list = pull.getRefreshableView();
        await(() -> cats.getAdapter() != null && list.getAdapter() != null);
        // The newly made category comes last in the strip.
        int at = cats.getAdapter().getCount() - 1;
        assertEquals(cid, ((Category) cats.getAdapter().getItem(at)).getCid());
        cats.performItemClick(null, at, 0);
        // An empty category shows the circle_null view instead of rows.
        await(() -> page.findViewById(R.id.circle_null).getVisibility() == View.VISIBLE);

        String title = "paged-" + System.nanoTime();
        // 21 text posts plus one attachment post named readme make 22 posts in the new category.
        for (int i = 0; i < 21; i++) {
            AppTestSupport.postAs("wang", "{\"t\":\"" + title + "-" + i + "\",\"c\":\"内容\",\"media\":\"\",\"mtype\":1,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"" + cid + "\"}");
        }
        AppTestSupport.postAs("wang", "{\"t\":\"\",\"c\":\"\",\"media\":\"[{\\\"t\\\":\\\"readme\\\",\\\"s\\\":12,\\\"id\\\":\\\"1\\\"}]\",\"mtype\":6,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"" + cid + "\"}");
        // Switching away and back reloads the category; the wait for Mode.BOTH, with pull-up
        // enabled, marks that the other category has loaded first.
        cats.performItemClick(null, 0, 0);
        await(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH);
        cats.performItemClick(null, at, 0);
        // The first page holds readme and post -2 but not -0, which only a pull-up brings in.
        await(() -> rowWith(list, "readme") != null && rowWith(list, title + "-2") != null);
        AppTestSupport.failedPullUp(pull);
        AppTestSupport.pull(pull, false);
        await(() -> rowWith(list, title + "-0") != null);
        // Header and footer views are subtracted so only post rows count: 21 text posts + 1
        // attachment = 22.
        assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
