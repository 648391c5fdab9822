/*
 * Robolectric test of the micro-class screens against the test backend. The home screen shows
 * cards for the newest videos and a banner, and the popular more link opens the more list with
 * source 2. The more list's grid filters narrow the rows to one of two videos or to none. A
 * video's detail counts plays and toggles like and collect. The test also creates a more list
 * without starting it and pulls down early, checking that the list still fills.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MicroClassActivityTest {

    /**
     * Clicks a grid item, then waits until hidden is gone and, when shown is not null, until shown
     * is present. A null shown only requires hidden to disappear.
     */
    private void filter(MicroClassNewMoreActivity more, int grid, int position, String shown, String hidden) throws Exception {
        ListView rows = ((PullToRefreshListView) more.findViewById(R.id.pl_new_avi_more)).getRefreshableView();
        ((GridView) more.findViewById(grid)).performItemClick(null, position, 0);
        awaitAnswers();
        await(() -> (shown == null || findText(rows, shown) != null) && findText(rows, hidden) == null);
    }

    private int number(ClassVideoDetailActivity detail, int id) {
        // Strips the count suffix so the label parses as an int; both the play and the like labels
        // are read this way.
        return Integer.parseInt(((TextView) detail.findViewById(id)).getText().toString().replace("次播放", ""));
    }

    private ClassVideoDetailActivity detail(Intent intent) {
        // Each call opens a new detail screen and waits for its title, so the counts read
        // afterwards have loaded.
        ClassVideoDetailActivity detail = open(ClassVideoDetailActivity.class, intent);
        await(() -> "英语字母歌".equals(((TextView) detail.findViewById(R.id.tv_video_title)).getText().toString()));
        return detail;
    }

    @Test
    public void cardsMoreListFiltersAndVideoDetailPlayLikeCollect() throws Exception {
        login("wang");
        MicroClassActivity home = open(MicroClassActivity.class);
        View newest = home.findViewById(R.id.ccv_new_node1);
        await(() -> findText(newest, "英语字母歌") != null);
        assertNotNull(findText(newest, "李老师"));
        // The third newest card is INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ccv_new_node3).getVisibility());
        assertNotNull(findText(home.findViewById(R.id.class_banner), "认识数字"));

        click(home, R.id.tv_gengduo_remen);
        Intent moreIntent = next(home);
        // lai_yuan carries the source that opened the more list; the popular link passes 2.
        assertEquals(2, moreIntent.getIntExtra("lai_yuan", -1));
        // A pull-down before the filters have come ends at once; the filters' chain fills the list.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The early screen is only created, never started or resumed, so the pull comes before its
        // filters arrive.
        PullToRefreshListView early = Robolectric.buildActivity(MicroClassNewMoreActivity.class, moreIntent).create().get().findViewById(R.id.pl_new_avi_more);
        AppTestSupport.pull(early, true);
        awaitAnswers();
        await(() -> AppTestSupport.rowWith(early.getRefreshableView(), "认识数字") != null);
        MicroClassNewMoreActivity more = open(MicroClassNewMoreActivity.class, moreIntent);
        ListView rows = ((PullToRefreshListView) more.findViewById(R.id.pl_new_avi_more)).getRefreshableView();
        await(() -> findText(rows, "认识数字") != null && findText(rows, "英语字母歌") != null);
        click(more, R.id.go);
        // Semester item 1 keeps one video and drops the other. Subject item 2 then leaves neither,
        // so the no-data view shows.
        filter(more, R.id.gv_xueqi, 1, "认识数字", "英语字母歌");
        filter(more, R.id.gv_xueke, 2, null, "认识数字");
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_no_data).getVisibility());
        // Each later step either brings back one video or clears both, so every grid is seen to
        // change the result.
        filter(more, R.id.gv_xueqi, 0, "英语字母歌", "认识数字");
        filter(more, R.id.gv_banben, 0, null, "英语字母歌");
        filter(more, R.id.gv_banben, 1, "英语字母歌", "认识数字");
        filter(more, R.id.gv_nianji, 1, null, "英语字母歌");
        filter(more, R.id.gv_nianji, 0, "英语字母歌", "认识数字");

        rows.performItemClick(null, 1, 0);
        Intent detailIntent = next(more);
        ClassVideoDetailActivity first = detail(detailIntent);
        // Counts are read first, and later asserts are relative to them, so the backend's starting
        // numbers do not matter.
        int plays = number(first, R.id.tv_bofang_num);
        int likes = number(first, R.id.tv_xihuan_num);
        click(first, R.id.ll_xihuan_view);
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(likes + 1, number(first, R.id.tv_xihuan_num));
        // Resetting the toast record makes the next wait see only the new toast.
        ShadowToast.reset();
        click(first, R.id.ll_shoucang_view);
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        ClassVideoDetailActivity second = detail(detailIntent);
        // Opening the detail again adds one play, and the like from the first screen is still
        // counted.
        assertEquals(plays + 1, number(second, R.id.tv_bofang_num));
        assertEquals(likes + 1, number(second, R.id.tv_xihuan_num));
        ShadowToast.reset();
        click(second, R.id.ll_xihuan_view);
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second like click takes the like back, and a third screen shows that the backend kept
        // the lower count.
        assertEquals(likes, number(second, R.id.tv_xihuan_num));
        assertEquals(likes, number(detail(detailIntent), R.id.tv_xihuan_num));
    }
}
