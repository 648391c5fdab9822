/*
 * Checks the app page of the home screen: the ad banner and activity previews that load from the
 * backend, the six-entry function grid, the shortcut buttons, and how the grid and buttons switch
 * the home tabs. The second test recreates the activity to check that a restored page still
 * reaches its host. It also adds and then removes a page before its answers arrive, so that the
 * late responses meet a detached fragment.
 */
package com.dortatia.ren.fragment;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dortatia.ren.R;
import com.dortatia.ren.activity.AppMessageListActivity;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.HuoDongYuGaoDetailActivity;
import com.dortatia.ren.activity.JiaXiaoHuDongActivity;
import com.dortatia.ren.activity.MicroClassActivity;
import com.dortatia.ren.activity.MingShiOnlineActivity;
import com.dortatia.ren.activity.MingShiYueDuActivity;
import com.dortatia.ren.activity.ZaiXianZuoYeActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndexPageAppFragmentTest {

    @Test
    public void appPageShowsBannerAndPreviewsAndOpensEveryFunction() throws Exception {
        login("wang");
        HomePageActivity home = open(HomePageActivity.class);
        LinearLayout previews = home.findViewById(R.id.ll_index_huodongyugao);
        Banner banner = home.findViewById(R.id.index_guanggao_banner);
        // Banner and previews fill in asynchronously, so the test waits for both before touching
        // them.
        await(() -> previews.getChildCount() > 0 && findText(banner, "欢迎使用") != null);
        // The seeded cover pictures are not served: a placeholder stands behind them.
        assertNotNull(banner.getBackground());
        assertNotNull(previews.getChildAt(0).findViewById(R.id.iv_title_img).getBackground());

        // The banner's first child is its ViewPager; tapping its first page must open a browser
        // view of the ad's address.
        ViewGroup pages = (ViewPager) banner.getChildAt(0);
        await(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        Intent browse = next(home);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://shop.campus-sample.example/Order/explain", browse.getDataString());

        previews.getChildAt(0).performClick();
        // The detail screen is launched from the intent the preview tap started, and its text
        // comes from the seeded activity.
        HuoDongYuGaoDetailActivity detail = open(HuoDongYuGaoDetailActivity.class, next(home));
        assertNotNull(findText(detail.getWindow().getDecorView(), "活动标题：读书节"));
        assertNotNull(findText(detail.getWindow().getDecorView(), "开始时间：2026-04-01 08:00"));

        GridView grid = home.findViewById(R.id.gv_index_gn);
        String[] words = {"微课堂", "名师直播", "在线作业", "家校互动", "名师阅读", "生活圈"};
        for (int i = 0; i < words.length; i++) {
            assertNotNull(words[i], findText(grid.getChildAt(i), words[i]));
        }
        // Only five screens are listed: the sixth grid entry (index 5) switches the home pager
        // instead of starting an activity, as checked below.
        Class<?>[] screens = {MicroClassActivity.class, MingShiOnlineActivity.class, ZaiXianZuoYeActivity.class,
                JiaXiaoHuDongActivity.class, MingShiYueDuActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).findViewById(R.id.ib_gongneng).performClick();
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        click(home, R.id.ib_zuoye);
        assertEquals(ZaiXianZuoYeActivity.class.getName(), next(home).getComponent().getClassName());
        click(home, R.id.ib_tongzhi);
        Intent notices = next(home);
        assertEquals(AppMessageListActivity.class.getName(), notices.getComponent().getClassName());
        // The notice shortcut opens the message list filtered by msgType "001".
        assertEquals("001", notices.getStringExtra("msgType"));
        click(home, R.id.ib_zonghesuzhi);
        assertTrue(next(home).getBooleanExtra("zonghesuzhi", false));

        ViewPager tabs = home.findViewById(R.id.fragment_activity_main_viewpager);
        // The sixth entry moves the pager to item 1 and checks the circle tab's radio button;
        // after moving to the notice tab, the group chat button brings the pager back to item 0.
        grid.getChildAt(5).findViewById(R.id.ib_gongneng).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.circle)).isChecked());
        click(home, R.id.notice);
        click(home, R.id.ib_qunliao);
        assertEquals(0, tabs.getCurrentItem());
        assertTrue(((RadioButton) home.findViewById(R.id.message)).isChecked());
    }

    @Test
    public void aRestoredAppPageReachesItsHostAndAClosedOneLeavesLateAnswers() throws Exception {
        login("wang");
        ActivityController<HomePageActivity> screen = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Waits for the first screen's pending answers so that they do not arrive during
        // recreation.
        awaitAnswers();
        // After a rotation the system restores the pages, the app page with its empty constructor.
        HomePageActivity home = screen.recreate().get();
        GridView grid = home.findViewById(R.id.gv_index_gn);
        // The restored page reloads its grid; once the six entries exist, the sixth must still
        // switch the host's tabs.
        await(() -> grid.getChildCount() == 6);
        grid.getChildAt(5).findViewById(R.id.ib_gongneng).performClick();
        assertTrue(((RadioButton) home.findViewById(R.id.circle)).isChecked());
        click(home, R.id.ib_qunliao);
        assertTrue(((RadioButton) home.findViewById(R.id.message)).isChecked());

        // A page closed before its banner and previews come back.
        IndexPageAppFragment closed = new IndexPageAppFragment();
        home.getSupportFragmentManager().beginTransaction().add(closed, "closed").commitNow();
        home.getSupportFragmentManager().beginTransaction().remove(closed).commitNow();
        // Nothing is asserted after this; the test passes if awaitAnswers completes with no
        // exception from answers reaching the removed page.
        awaitAnswers();
    }
}
