/*
 * Robolectric tests for the home screen's bottom bar and pager. Five bar buttons map to pager
 * pages 0 to 4, each with its own fragment class and title, and only the circle page shows the go
 * button. The tests also cover starting the post screen from go, the unread badge's text and
 * capping, and opening straight onto the message page from an extra. The second test checks that a
 * result for a screen a fragment started is routed through the activity back to that fragment,
 * which reloads its list.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.fragment.CircleFragment;
import com.dortatia.ren.fragment.HomePageContactFragment;
import com.dortatia.ren.fragment.HomePageMessageFragment;
import com.dortatia.ren.fragment.HomePageSettingFragment;
import com.dortatia.ren.fragment.IndexPageAppFragment;
import com.dortatia.ren.widget.NoScrollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.support.v4.app.FragmentStatePagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void fiveTabsInOrderWithTitlesGoButtonAndBadge() throws Exception {
        login("wang");
        HomePageActivity home = open(HomePageActivity.class);
        NoScrollViewPager pager = home.findViewById(R.id.fragment_activity_main_viewpager);
        TextView title = home.findViewById(R.id.title);
        View go = home.findViewById(R.id.go);
        // With no extras, the home opens on page 2 with that page's fixed title.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("云海在线", title.getText().toString());

        // Each row holds the bar button id, the expected pager index, the fragment class at that
        // index and the expected title. Three titles come from string resources, so they follow
        // the app's resources.
        Object[][] tabs = {{R.id.message, 0, HomePageMessageFragment.class, "消息"},
                {R.id.circle, 1, CircleFragment.class, home.getString(R.string.circle)},
                {R.id.notice, 2, IndexPageAppFragment.class, "云海在线"},
                {R.id.contact, 3, HomePageContactFragment.class, home.getString(R.string.contact)},
                {R.id.setting, 4, HomePageSettingFragment.class, home.getString(R.string.setting)}};
        // The contacts page has a "contact" button of its own: tap the bottom bar's.
        View bar = (View) home.findViewById(R.id.message_new).getParent();
        for (Object[] tab : tabs) {
            assertTrue(bar.findViewById((Integer) tab[0]).performClick());
            // Idling the main looper lets posted page changes and title updates run before the
            // asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], pager.getCurrentItem());
            // The fragment class is read through the adapter's getItem at that index, not from the
            // pager's attached views.
            assertEquals(tab[2], ((FragmentStatePagerAdapter) pager.getAdapter()).getItem((Integer) tab[1]).getClass());
            assertEquals(tab[3], title.getText().toString());
            // Go must be VISIBLE on the circle page only, and GONE on the other four.
            assertEquals(tab[2] == CircleFragment.class ? View.VISIBLE : View.GONE, go.getVisibility());
        }

        click(home, R.id.circle);
        click(home, R.id.go);
        ShadowActivity.IntentForResult post = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SendCircleActivity.class.getName(), post.intent.getComponent().getClassName());
        // Request code 8 and the user id 101, which the login stored, must reach the post screen
        // inside a bundle named datas.
        assertEquals(8, post.requestCode);
        assertEquals("101", post.intent.getBundleExtra("datas").getString("userid"));

        TextView badge = home.findViewById(R.id.message_new);
        // Counts above 99 collapse to 99+, and a count of 7 shows as is.
        home.setAllNum(120);
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.setAllNum(7);
        assertEquals("7", badge.getText().toString());
        // Zero hides the badge instead of showing 0.
        home.setAllNum(0);
        assertEquals(View.GONE, badge.getVisibility());

        // An isMsg extra of 1 opens on page 0 with the message title, instead of the default page
        // 2.
        HomePageActivity fromMessage = open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("isMsg", "1"));
        assertEquals(0, ((NoScrollViewPager) fromMessage.findViewById(R.id.fragment_activity_main_viewpager)).getCurrentItem());
        assertEquals("消息", ((TextView) fromMessage.findViewById(R.id.title)).getText().toString());
    }

    /** A page's own request (the circle's blog detail, request 9) comes back to that page, which reloads. */
    @Test
    public void resultOfAScreenAPageStartedReachesThatPage() throws Exception {
        login("wang");
        HomePageActivity home = open(HomePageActivity.class);
        click(home, R.id.circle);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.circle_list)).getRefreshableView();
        // The list has loaded once it holds more items than its header and footer views together,
        // that is, at least one data row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ListAdapter before = list.getAdapter();
        // The first data row sits right after the headers, and clicking it starts the blog detail
        // for a result.
        assertTrue(before.getView(list.getHeaderViewsCount(), null, list).performClick());
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BlogDetailActivity.class.getName(), detail.intent.getComponent().getClassName());

        // The result is handed to the activity, not to the fragment, so the fragment only sees it
        // if the activity passes it on. A fresh adapter on the list is the sign that the page
        // reloaded.
        shadowOf(home).receiveResult(detail.intent, Activity.RESULT_OK, null);
        await(() -> list.getAdapter() != before);
        assertNotSame(before, list.getAdapter());
    }
}
