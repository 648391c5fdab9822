/*
 * Drives the live-lesson list screen and its detail screen under Robolectric against the test
 * backend, whose seeded lesson data both tests edit in place. Each test logs in, opens the list,
 * waits for the backend's rows, then taps status chips or pulls to check which rows show.
 * filterAndOpen combines a chip tap, a wait for the filtered rows and opening the detail screen
 * from the intent the list starts. Edits to the shared lesson array are undone in finally blocks
 * so later tests see the seeded lessons again.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.widget.CustomJiaoziVideo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MingShiOnlineActivityTest {

    /**
     * Returns the detail screen built from the intent the list starts when item position 1 is
     * clicked, so that click must start an activity.
     */
    private MingShiOnlineDetailActivity filterAndOpen(MingShiOnlineActivity list, int chip, String shown, String hidden) throws Exception {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pl_avi_more)).getRefreshableView();
        click(list, chip);
        awaitAnswers();
        // Both halves are required, so a list still showing the unfiltered rows does not pass the
        // wait.
        await(() -> findText(rows, shown) != null && findText(rows, hidden) == null);
        rows.performItemClick(null, 1, 0);
        return open(MingShiOnlineDetailActivity.class, next(list));
    }

    @Test
    public void statusFilterNarrowsListAndDetailSetsUpPlayerByLiveState() throws Exception {
        login("li");
        MingShiOnlineActivity list = open(MingShiOnlineActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pl_avi_more)).getRefreshableView();
        // Both seeded lessons must be on screen before any chip is tapped, or the filter checks
        // below would pass on an empty list.
        await(() -> findText(rows, "一年级语文公开课") != null && findText(rows, "英语口语直播") != null);

        // A lesson without an end or an abstract still shows its state and leaves those lines empty.
        JSONObject english = Backend.data().getJSONArray("lessons").getJSONObject(1);
        // remove returns the old values, which the finally block puts back.
        Object end = english.remove("LiveEnd"), about = english.remove("LiveAbstract");
        try {
            // The tv_zt_wb chip keeps the upcoming English lesson and drops the Chinese one.
            MingShiOnlineDetailActivity coming = filterAndOpen(list, R.id.tv_zt_wb, "英语口语直播", "一年级语文公开课");
            CustomJiaoziVideo player = coming.findViewById(R.id.videoplayer);
            TextView notice = player.findViewById(R.id.tv_zhibao_daojishi);
            await(() -> "直播还未开始".equals(notice.getText().toString()));
            // A lesson that has not started gives the player no URL, only the notice text.
            assertNull(player.getCurrentUrl());
            assertEquals("英语口语直播", player.titleTextView.getText().toString());
            click(coming, R.id.ll_tab3);
            ViewPager pages = coming.findViewById(R.id.vp_content);
            // With the abstract and end removed, the labels still show with nothing after the
            // colon.
            assertEquals("直播简介：", findText(pages, "直播简介").getText().toString());
            assertEquals("结束时间：", findText(pages, "结束时间").getText().toString());
        } finally {
            english.put("LiveEnd", end);
            english.put("LiveAbstract", about);
        }

        // The tv_zt_yjs chip keeps the ended Chinese lesson, whose detail screen plays a
        // recording.
        MingShiOnlineDetailActivity ended = filterAndOpen(list, R.id.tv_zt_yjs, "一年级语文公开课", "英语口语直播");
        CustomJiaoziVideo replay = ended.findViewById(R.id.videoplayer);
        // The URL is read only once the player has its data source, which arrives after the detail
        // request is answered.
        await(() -> replay.dataSourceObjects != null);
        assertEquals("http://live.live-platform.example/vod/ch1.mp4", replay.getCurrentUrl());
        click(ended, R.id.ll_tab3);
        ViewPager pages = ended.findViewById(R.id.vp_content);
        // The third tab selects page index 2 of the pager.
        assertEquals(2, pages.getCurrentItem());
        // Each string holds a label and its value, so a match proves both are filled in.
        for (String shown : new String[]{"直播简介：识字与写字", "主讲老师：王老师", "开始时间：2026-03-10 09:00", "结束时间：2026-03-10 10:00"}) {
            assertNotNull(shown, findText(pages, shown));
        }
    }

    @Test
    public void aFilterTapOrAReturnAfterPagingStartsFromTheFirstPage() throws Exception {
        login("li");
        JSONArray lessons = Backend.data().getJSONArray("lessons");
        int seeded = lessons.size();
        try {
            // Adds 21 copies of lesson 1 with ids p1 to p21; copies 1 to 20 are upcoming and copy
            // 21 is the only one with LiveState 1.
            for (int i = 1; i <= 21; i++) {
                JSONObject lesson = (JSONObject) lessons.getJSONObject(1).clone();
                lesson.put("LiveId", "p" + i);
                lesson.put("LiveName", i == 21 ? "正在播的课" : "待播课" + i);
                lesson.put("LiveState", i == 21 ? 1 : 0);
                lessons.add(lesson);
            }
            ActivityController<MingShiOnlineActivity> screen = Robolectric.buildActivity(MingShiOnlineActivity.class).setup();
            MingShiOnlineActivity list = screen.get();
            PullToRefreshListView pull = list.findViewById(R.id.pl_avi_more);
            // The first page holds 待播课18 but not 正在播的课, as the assertions after the reload
            // confirm.
            await(() -> rowWith(pull.getRefreshableView(), "待播课18") != null);
            // A pull-up that fails ends the pull, and the next one asks for the same page.
            JSONObject broken = JSONObject.parseObject("{\"LiveState\":\"?\"}");
            // A lesson whose LiveState is not a number is added so the next page request fails.
            lessons.add(broken);
            // Clears any refresh state left from loading before the pull-up is started.
            pull.setRefreshing(false);
            AppTestSupport.pull(pull, false);
            await(() -> !pull.isRefreshing());
            lessons.remove(broken);
            AppTestSupport.pull(pull, false);
            // After the broken lesson is removed, the retry brings in 正在播的课, so the failed page
            // was asked for again.
            await(() -> rowWith(pull.getRefreshableView(), "正在播的课") != null);
            awaitAnswers();
            // Coming back from a lesson reloads the first page only, so no row shows twice.
            screen.pause().resume();
            awaitAnswers();
            // After the reload only the first page is shown, so the second-page row is gone and
            // 待播课18 is back once.
            assertNull(rowWith(pull.getRefreshableView(), "正在播的课"));
            assertNotNull(rowWith(pull.getRefreshableView(), "待播课18"));
            AppTestSupport.pull(pull, false);
            await(() -> rowWith(pull.getRefreshableView(), "正在播的课") != null);
            awaitAnswers();
            // The tv_zt_zzzb chip keeps only live lessons, so 正在播的课 shows and the ended Chinese
            // lesson does not.
            click(list, R.id.tv_zt_zzzb);
            awaitAnswers();
            assertNotNull(rowWith(pull.getRefreshableView(), "正在播的课"));
            assertNull(rowWith(pull.getRefreshableView(), "一年级语文公开课"));
        } finally {
            // Drops everything past the seeded count, including the broken lesson if a failure
            // left it in.
            lessons.subList(seeded, lessons.size()).clear();
        }
    }
}
