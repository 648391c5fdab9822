/*
 * Robolectric tests for the circle feed fragment on the home screen. Posts are created on the stub
 * backend as user li; the feed is then opened as wang through the shared openFeed, page and list
 * helpers. The tests cover author, like, comment and picture actions on a post row; row reuse
 * while scrolling; reloading on the "init_circle" broadcast; unregistering the reload receiver on
 * destroy; and paging on pull-up with a retry after failure. Titles carry System.nanoTime(), so
 * each test finds its own posts in the shared backend.
 */
package com.dortatia.ren.fragment;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.PhotoShowActivity;
import com.dortatia.ren.activity.PhotoWallActivity;
import com.dortatia.ren.activity.TaoliuliangActivity;
import com.dortatia.ren.entity.CircleEntity;
import com.dortatia.ren.widget.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

    /** Logs wang in, opens home and its circle tab; returns the feed's root view. */
    public static View openFeed(HomePageActivity[] home) throws Exception {
        AppTestSupport.login("wang");
        home[0] = AppTestSupport.open(HomePageActivity.class);
        AppTestSupport.click(home[0], R.id.circle);
        return page(home[0]).getView();
    }

    /**
     * Finds the CircleFragment among the home screen's top-level fragments and fails the test if
     * none is attached.
     */
    static CircleFragment page(HomePageActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) {
                return (CircleFragment) f;
            }
        }
        throw new AssertionError("no circle page");
    }

    /**
     * Counts registered receivers that are CircleFragment.RefreshCircleReceiver. It counts rather
     * than checking for presence, because other home screens from the same test may still hold
     * one.
     */
    static long reloadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver instanceof CircleFragment.RefreshCircleReceiver).count();
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView; adapter and rows live on that inner
     * view.
     */
    public static ListView list(View feed) {
        return ((PullToRefreshListView) feed.findViewById(R.id.circle_list)).getRefreshableView();
    }

    @Test
    public void feedShowsPostsLikesCommentsAndOpensPicturesAlbumAndShop() throws Exception {
        AppTestSupport.serve();
        String title = "feed-" + System.nanoTime();
        // Two text-only posts with mtype 1 and no media, so the feed holds other rows besides the
        // picture post.
        for (int i = 0; i < 2; i++) {
            AppTestSupport.postAs("li", "{\"t\":\"plain" + i + "-" + System.nanoTime() + "\",\"c\":\"旧\",\"media\":\"\",\"mtype\":1,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        }
        // A picture post with mtype 2 and two media ids, 9001 and 9002, which become its grid
        // images.
        AppTestSupport.postAs("li", "{\"t\":\"" + title + "\",\"c\":\"春天\",\"media\":\"9001,9002\",\"mtype\":2,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = openFeed(home);
        await(() -> rowWith(list(feed), title) != null);
        View row = rowWith(list(feed), title);
        assertEquals("李老师", ((TextView) row.findViewById(R.id.fb_name)).getText().toString());
        row.findViewById(R.id.circle_title_view).performClick();
        // Tapping the author area starts a profile screen. Its "datas" bundle carries the poster's
        // uid and gender, expected here as 102 and 2.
        android.os.Bundle owner = next(home[0]).getBundleExtra("datas");
        assertEquals("102/2", owner.getString("uid") + "/" + owner.getString("gender"));

        row.findViewById(R.id.circle_z_pic).performClick();
        // The like goes to the backend and the row is redrawn afterwards, so the test polls until
        // it shows one like.
        await(() -> ((TextView) rowWith(list(feed), title).findViewById(R.id.circle_z_view)).getText().toString().equals(" 1 人觉得很赞"));

        rowWith(list(feed), title).findViewById(R.id.circle_comm_botton).performClick();
        // The comment button reveals the fragment's shared input bar, not an input inside the row.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.message_list_input_layout).getVisibility());
        ((EditText) feed.findViewById(R.id.circle_comm_text)).setText("好看-" + title);
        feed.findViewById(R.id.message_send).performClick();
        await(() -> {
            TextView comment = findText(rowWith(list(feed), title), "好看-" + title);
            return comment != null && comment.isShown();
        });
        // Comments display with the commenter's name and a colon prefix.
        assertNotNull(findText(rowWith(list(feed), title), "王老师: "));

        MyGridView grid = rowWith(list(feed), title).findViewById(R.id.fb_tp);
        // Position 1 is the second image, so the viewer must open at index 1 with the URL built
        // from media id 9002.
        grid.performItemClick(null, 1, 1);
        Intent viewer = next(home[0]);
        assertEquals(PhotoShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertTrue(((List<?>) viewer.getSerializableExtra("imageList")).get(1).toString().endsWith("/fs/RTAlbums/z4/9002"));

        // Scrolling down a short list reuses the liked post's row for the posts below it: each row shows its own like icon.
        ListView l = list(feed);
        int liked = l.getPositionForView(rowWith(l, title));
        // A 10-pixel-high list shows only one or two rows at a time, so scrolling keeps handing
        // old rows back to the adapter for reuse.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 10);
        // Scrolls 20 pixels at a time until the first visible row is more than two past the liked
        // post. The 500-step bound stops the loop if the list never moves.
        for (int i = 0; i < 500 && l.getFirstVisiblePosition() <= liked + 2; i++) {
            l.scrollListBy(20);
            for (int c = 0; c < l.getChildCount(); c++) {
                Object post = l.getItemAtPosition(l.getFirstVisiblePosition() + c);
                if (post instanceof CircleEntity) {
                    // A post with a nonzero pid must show foo and any other post fop. This rule
                    // catches a recycled row that still shows the liked icon.
                    assertEquals(((CircleEntity) post).getPid() != 0 ? R.drawable.foo : R.drawable.fop, shadowOf(((ImageButton) l.getChildAt(c).findViewById(R.id.circle_z_pic)).getDrawable()).getCreatedFromResId());
                }
            }
        }
        assertTrue(l.getFirstVisiblePosition() > liked + 2);

        feed.findViewById(R.id.circle_xc_button).performClick();
        assertEquals(PhotoWallActivity.class.getName(), next(home[0]).getComponent().getClassName());
        feed.findViewById(R.id.taoliuliang).performClick();
        assertEquals(TaoliuliangActivity.class.getName(), next(home[0]).getComponent().getClassName());
    }

    @Test
    public void initCircleBroadcastReloadsTheFeed() throws Exception {
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = openFeed(home);
        await(() -> list(feed).getAdapter() != null && list(feed).getAdapter().getCount() > 0);
        String title = "later-" + System.nanoTime();
        AppTestSupport.postAs("li", "{\"t\":\"" + title + "\",\"c\":\"新\",\"media\":\"\",\"mtype\":1,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        // Runs all pending main-thread work: a new post alone must not show up without a reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowWith(list(feed), title) == null);
        // scope 1 on this post keeps it out of the reloaded feed, as the next assertions check.
        AppTestSupport.postAs("li", "{\"t\":\"" + title + "-保密\",\"c\":\"新\",\"media\":\"\",\"mtype\":1,\"scope\":1,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        home[0].sendBroadcast(new Intent("init_circle"));
        await(() -> rowWith(list(feed), title) != null);
        assertNotNull(rowWith(list(feed), title));
        assertTrue(rowWith(list(feed), title + "-保密") == null);

        // A home screen whose user details fail to load opens nothing from its header; closed, it leaves no reload receiver.
        AppTestSupport.prefs().setString("server_oauth_address", "http://nohost.invalid");
        // Built directly with the OAuth address pointing at an unresolvable host, so loading the
        // user's details fails.
        ActivityController<HomePageActivity> other = Robolectric.buildActivity(HomePageActivity.class).setup();
        AppTestSupport.awaitAnswers();
        // Restarts the stub backend, so later requests in this test are served again.
        AppTestSupport.serve();
        // Clears the record of started intents, so the null below only reflects the two header
        // taps.
        AppTestSupport.forgetStarted();
        page(other.get()).getView().findViewById(R.id.circle_zy_button).performClick();
        page(other.get()).getView().findViewById(R.id.top_s).performClick();
        assertNull(next(other.get()));
        long receivers = reloadReceivers();
        other.pause().stop().destroy();
        // Destroying this home screen must remove exactly one reload receiver.
        assertEquals(receivers - 1, reloadReceivers());
    }

    @Test
    public void pullUpAddsTheNextPageBelowAndAFailedPullAsksForItAgain() throws Exception {
        AppTestSupport.serve();
        // 21 posts, one more than the 20 the first page is expected to show.
        for (int i = 0; i < 21; i++) {
            AppTestSupport.postAs("li", "{\"t\":\"page" + i + "\",\"c\":\"页\",\"media\":\"\",\"mtype\":1,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        }
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = openFeed(home);
        ListView l = list(feed);
        await(() -> l.getAdapter() != null && l.getAdapter().getCount() > 20);
        int rows = l.getAdapter().getCount();
        // A 100-pixel viewport scrolled to row 15 fixes a position the list must keep after new
        // rows are appended.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        l.setSelection(15);
        l.layout(0, 0, 480, 100);
        org.robolectric.shadows.ShadowLog.reset();
        // Sends the first pull-up to an unresolvable host, so it fails and logs under the
        // "failure" tag.
        AppTestSupport.prefs().setString("server_message_address", "http://nohost.invalid");
        AppTestSupport.pull((PullToRefreshListView) feed.findViewById(R.id.circle_list), false);
        await(() -> !org.robolectric.shadows.ShadowLog.getLogsForTag("failure").isEmpty());
        AppTestSupport.serve();
        // With the backend restored, the second pull must fetch the page the failed one missed.
        AppTestSupport.pull((PullToRefreshListView) feed.findViewById(R.id.circle_list), false);
        await(() -> l.getAdapter().getCount() > rows);
        l.layout(0, 0, 480, 100);
        // The viewport stays near row 15 instead of jumping to the top, so the next page was added
        // below.
        assertTrue(l.getFirstVisiblePosition() > 10);
        assertNotNull(rowWith(l, "page0"));
    }
}
