/*
 * Tests the school page in Robolectric. The first test seeds 22 posts as user li and waits for the
 * home feed's school label to fill before clicking it. It then checks that the first page holds 20
 * posts, that a load-more after a failed one brings in the oldest posts, and that tapping a row
 * asks for the detail screen. The second test opens the page for another school's id and expects
 * the empty view. AppTestSupport.serve must run before any post is made, because the posts and the
 * page both go to that backend.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.fragment.CircleFragmentTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SchoolBlogActivityTest {

    @Test
    public void schoolPageShowsPagesOfPostsAndARowOpensTheDetail() throws Exception {
        AppTestSupport.serve();
        // The nanoTime suffix keeps titles unique across tests that share one backend, so rowWith
        // finds only rows made here.
        String title = "school-" + System.nanoTime();
        // This single post has empty text and one media entry whose name is title + "-file", so
        // its row is found by that name; it is made first, so it is the oldest.
        AppTestSupport.postAs("li", "{\"t\":\"\",\"c\":\"\",\"media\":\"[{\\\"t\\\":\\\"" + title + "-file\\\",\\\"s\\\":12,\\\"id\\\":\\\"1\\\"}]\",\"mtype\":6,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        // Together with the media post this makes 22 posts. The assertions below show a 20-row
        // first page, newest first, so "-0" and the media post only appear on page two.
        for (int i = 0; i < 21; i++) {
            AppTestSupport.postAs("li", "{\"t\":\"" + title + "-" + i + "\",\"c\":\"校园\",\"media\":\"\",\"mtype\":1,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        }
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = CircleFragmentTest.openFeed(home);
        // The label is empty until the feed's data arrives, so the click waits for text.
        await(() -> !((TextView) feed.findViewById(R.id.top_s)).getText().toString().isEmpty());
        feed.findViewById(R.id.top_s).performClick();
        SchoolBlogActivity school = AppTestSupport.open(SchoolBlogActivity.class, AppTestSupport.next(home[0]));
        PullToRefreshListView pull = school.findViewById(R.id.circle_list);
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter() != null);
        // The pull-to-refresh list adds header and footer rows, so those are subtracted to count
        // only posts.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(null, rowWith(list, title + "-0"));

        // A failed pull-up comes first, so the following pull shows that a failed load-more does
        // not stop the next one from fetching page two.
        AppTestSupport.failedPullUp(pull);
        AppTestSupport.pull(pull, false);
        await(() -> rowWith(list, title + "-0") != null && rowWith(list, title + "-file") != null);
        rowWith(list, title + "-0").performClick();
        ShadowActivity.IntentForResult detail = shadowOf(school).getNextStartedActivityForResult();
        // 9 is the request code the page uses to start the detail screen.
        assertEquals(9, detail.requestCode);
        assertEquals(BlogDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(title + "-0", detail.intent.getBundleExtra("datas").getString("name"));
    }

    @Test
    public void anotherSchoolsPageShowsNoneOfThisSchoolsPosts() throws Exception {
        // User wang opens a page for school id 1002; none of the seeded posts may show there.
        AppTestSupport.login("wang");
        android.os.Bundle datas = new android.os.Bundle();
        datas.putString("orgname", "第二小学");
        datas.putString("orgId", "1002");
        SchoolBlogActivity school = AppTestSupport.open(SchoolBlogActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SchoolBlogActivity.class).putExtra("datas", datas));
        // Lets the page's request finish before the empty view's visibility is read.
        AppTestSupport.awaitAnswers();
        assertEquals(View.VISIBLE, school.findViewById(R.id.circle_null).getVisibility());
    }
}
