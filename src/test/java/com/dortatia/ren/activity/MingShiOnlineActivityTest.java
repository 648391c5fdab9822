package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.widget.CustomJiaoziVideo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MingShiOnlineActivityTest {

    private MingShiOnlineDetailActivity filterAndOpen(MingShiOnlineActivity list, int chip, String shown, String hidden) throws Exception {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pl_avi_more)).getRefreshableView();
        click(list, chip);
        awaitAnswers();
        await(() -> findText(rows, shown) != null && findText(rows, hidden) == null);
        rows.performItemClick(null, 1, 0);
        return open(MingShiOnlineDetailActivity.class, next(list));
    }

    @Test
    public void statusFilterNarrowsListAndDetailSetsUpPlayerByLiveState() throws Exception {
        login("li");
        MingShiOnlineActivity list = open(MingShiOnlineActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pl_avi_more)).getRefreshableView();
        await(() -> findText(rows, "一年级语文公开课") != null && findText(rows, "英语口语直播") != null);

        MingShiOnlineDetailActivity coming = filterAndOpen(list, R.id.tv_zt_wb, "英语口语直播", "一年级语文公开课");
        CustomJiaoziVideo player = coming.findViewById(R.id.videoplayer);
        TextView notice = player.findViewById(R.id.tv_zhibao_daojishi);
        await(() -> "直播还未开始".equals(notice.getText().toString()));
        assertNull(player.getCurrentUrl());
        assertEquals("英语口语直播", player.titleTextView.getText().toString());

        MingShiOnlineDetailActivity ended = filterAndOpen(list, R.id.tv_zt_yjs, "一年级语文公开课", "英语口语直播");
        CustomJiaoziVideo replay = ended.findViewById(R.id.videoplayer);
        await(() -> replay.dataSourceObjects != null);
        assertEquals("http://live.live-platform.example/vod/ch1.mp4", replay.getCurrentUrl());
        click(ended, R.id.ll_tab3);
        assertEquals(2, ((ViewPager) ended.findViewById(R.id.vp_content)).getCurrentItem());
    }
}
