/*
 * Checks the reading library: category grids that filter the book list, paging by pull-up, the
 * file list a book opens, and the reader that picks a viewer by file extension. The first two
 * tests use the test backend's readings data; the second adds books to it and trims them back in
 * finally. The third test builds books and files locally and hands them to the screens as intent
 * extras. pick taps a grid cell and waits for the rows it expects, while next and open follow each
 * screen to the one it starts.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.findText;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetCategory;
import com.dortatia.ren.entity.Files;
import com.dortatia.ren.entity.GetContentListPageData;
import com.dortatia.ren.widget.CustomJiaoziVideo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MingShiYueDuActivityTest {

    /**
     * Taps the cell at position in the given grid, then waits until shown is in the rows and
     * hidden is not.
     */
    private void pick(MingShiYueDuActivity screen, int grid, int position, ListView rows, String shown, String hidden) throws Exception {
        ((GridView) screen.findViewById(grid)).performItemClick(null, position, 0);
        // A pick that leaves the rows as they were must still be answered before the next one.
        awaitAnswers();
        await(() -> findText(rows, shown) != null && findText(rows, hidden) == null);
    }

    @Test
    public void categoriesFilterTheListAndABookOpensItsFilesInTheReader() throws Exception {
        // zhangba is the user whose library holds 小王子 and 森林里的动物.
        login("zhangba");
        MingShiYueDuActivity screen = open(MingShiYueDuActivity.class);
        PullToRefreshListView list = screen.findViewById(R.id.pl_avi_more);
        ListView rows = list.getRefreshableView();
        await(() -> findText(rows, "小王子") != null && findText(rows, "森林里的动物") != null);
        // Before any filter the list only pulls down from the start.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // The first level cell keeps 小王子 and drops 森林里的动物, and it fills gv_kemu with two subject
        // cells.
        pick(screen, R.id.gv_xueduan, 0, rows, "小王子", "森林里的动物");
        GridView level1 = screen.findViewById(R.id.gv_kemu);
        assertEquals(2, level1.getAdapter().getCount());
        // Picking the first subject leaves the rows as they were but fills the third grid with two
        // cells.
        pick(screen, R.id.gv_kemu, 0, rows, "小王子", "森林里的动物");
        assertEquals(2, ((GridView) screen.findViewById(R.id.gv_kemu2)).getAdapter().getCount());
        // Switching to the second level cell swaps the rows, leaving only 森林里的动物.
        pick(screen, R.id.gv_xueduan, 1, rows, "森林里的动物", "小王子");

        // Opening 森林里的动物 lists its two files, the second named 动物图鉴.
        rows.performItemClick(null, 1, 0);
        MingShiYueDuFileListActivity files = open(MingShiYueDuFileListActivity.class, next(screen));
        LinearLayout fileRows = files.findViewById(R.id.ll_file_list);
        assertEquals(2, fileRows.getChildCount());
        assertNotNull(findText(fileRows.getChildAt(1), "动物图鉴"));
        fileRows.getChildAt(1).performClick();
        MingShiYueDuFileListReadActivity reader = open(MingShiYueDuFileListReadActivity.class, next(files));
        WebView web = reader.findViewById(R.id.wv_read);
        // A PDF is loaded through the viewer page, with the file address passed unencoded as the
        // furl parameter.
        assertEquals("http://view.school.example/web/viewer.html?furl=http://reading.school.example/files/3.pdf", shadowOf(web).getLastLoadedUrl());
        assertEquals("动物图鉴", ((android.widget.TextView) reader.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pullingUpAFilteredListLoadsTheNextPageOfItsCategoryAndAPickOrAReturnStartsAgain() throws Exception {
        login("zhangba");
        // Backend data is shared across tests, so the size is kept to trim the added books
        // afterwards.
        com.alibaba.fastjson.JSONArray readings = backend.Backend.data().getJSONArray("readings");
        int seeded = readings.size();
        try {
            for (int i = 1; i <= 10; i++) {
                // Ten books coded 0201 carry a CreateTime in a form the row does not show, as
                // asserted below.
                readings.add(com.alibaba.fastjson.JSON.parseObject("{\"code\":\"0201\",\"Title\":\"科普书" + i + "号\",\"OperatorName\":\"李老师\",\"CreateTime\":\"2026-03-03 08:00\",\"Files\":[]}"));
            }
            // This book is coded 010101 and has no CreateTime.
            readings.add(com.alibaba.fastjson.JSON.parseObject("{\"code\":\"010101\",\"Title\":\"童话书\",\"OperatorName\":\"李老师\",\"Files\":[]}"));
            ActivityController<MingShiYueDuActivity> controller = Robolectric.buildActivity(MingShiYueDuActivity.class).setup();
            MingShiYueDuActivity screen = controller.get();
            PullToRefreshListView list = screen.findViewById(R.id.pl_avi_more);
            ListView rows = list.getRefreshableView();
            await(() -> rowWith(rows, "小王子") != null);
            // The filter to the second level cell is set before paging so the pull-ups below ask
            // within that category.
            pick(screen, R.id.gv_xueduan, 1, rows, "森林里的动物", "小王子");
            // A pull-up that fails ends the pull, and the next one asks for the same page.
            com.alibaba.fastjson.JSONObject broken = new com.alibaba.fastjson.JSONObject();
            readings.add(broken);
            list.setRefreshing(false);
            AppTestSupport.pull(list, false);
            await(() -> !list.isRefreshing());
            readings.remove(broken);
            AppTestSupport.pull(list, false);
            // The retry reaches 科普书10号, so the failed page was asked for again within the same
            // category.
            await(() -> rowWith(rows, "科普书10号") != null);
            awaitAnswers();
            // A time missing or in another form shows no time.
            assertEquals("", ((TextView) rowWith(rows, "科普书10号").findViewById(R.id.tv_kb_shijian)).getText().toString());
            // The 010101 book stays out of the filtered list, and the second level cell is still
            // marked selected after paging.
            assertNull(rowWith(rows, "童话书"));
            assertTrue(((GetCategory) ((GridView) screen.findViewById(R.id.gv_xueduan)).getAdapter().getItem(1)).isSelected());
            // Coming back from a book reloads the whole library from its first page.
            controller.pause().resume();
            awaitAnswers();
            // The reload drops both the filter and the second page, so 小王子 is back and 科普书10号 is
            // gone.
            assertNotNull(rowWith(rows, "小王子"));
            assertNull(rowWith(rows, "科普书10号"));
            AppTestSupport.pull(list, false);
            // Unfiltered paging now reaches the 010101 book.
            await(() -> rowWith(rows, "童话书") != null);
            awaitAnswers();
            // A book with no CreateTime also shows an empty time.
            assertEquals("", ((TextView) rowWith(rows, "童话书").findViewById(R.id.tv_kb_shijian)).getText().toString());
            // A category picked after a pull-up starts again from its first page.
            pick(screen, R.id.gv_xueduan, 1, rows, "森林里的动物", "小王子");
        } finally {
            // Removes every reading added after the seeded count.
            readings.subList(seeded, readings.size()).clear();
        }
    }

    /**
     * Builds a file whose address is the base URL plus name plus ext, for example map and .bmp
     * give files/map.bmp.
     */
    private Files file(String name, String ext) {
        Files f = new Files();
        f.setFileName(name);
        f.setFileExt(ext);
        f.setFileAddress("http://reading.school.example/files/" + name + ext);
        return f;
    }

    /**
     * Builds an intent for screen carrying one serializable extra under key.
     */
    private Intent intent(Class<?> screen, String key, java.io.Serializable value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    @Test
    public void oneFileOpensDirectlyAndEachTypeGoesToItsViewer() {
        GetContentListPageData book = new GetContentListPageData();
        book.setFiles(new ArrayList<>(Collections.singletonList(file("clip", ".mp4"))));
        // A book with one file skips its file list: the list finishes at once and starts the
        // reader.
        MingShiYueDuFileListActivity list = open(MingShiYueDuFileListActivity.class, intent(MingShiYueDuFileListActivity.class, "ex_datas", book));
        assertTrue(list.isFinishing());
        MingShiYueDuFileListReadActivity video = open(MingShiYueDuFileListReadActivity.class, next(list));
        CustomJiaoziVideo player = video.findViewById(R.id.videoplayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        // A video file plays in the player, and its URL is the file address followed by a uid
        // query.
        assertTrue(String.valueOf(player.getCurrentUrl()).startsWith("http://reading.school.example/files/clip.mp4?uid="));
        // A volume key keeps the screen; Back closes it.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(video.isFinishing());
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());

        MingShiYueDuFileListReadActivity picture = open(MingShiYueDuFileListReadActivity.class, intent(MingShiYueDuFileListReadActivity.class, "ex_datas_file", file("map", ".bmp")));
        // A picture hides the player and is shown as an img tag whose src is the file address.
        assertEquals(View.GONE, picture.findViewById(R.id.videoplayer).getVisibility());
        assertEquals("<img src=\"http://reading.school.example/files/map.bmp\" />", shadowOf((WebView) picture.findViewById(R.id.wv_read)).getLastLoadData().data);

        MingShiYueDuFileListReadActivity doc = open(MingShiYueDuFileListReadActivity.class, intent(MingShiYueDuFileListReadActivity.class, "ex_datas_file", file("plan", ".docx")));
        // A Word document is loaded through an online Office viewer, with the file address as the
        // src parameter.
        assertEquals("https://view.officeapps.live.com/op/embed.aspx?src=http://reading.school.example/files/plan.docx",
                shadowOf((WebView) doc.findViewById(R.id.wv_read)).getLastLoadedUrl());

        MingShiYueDuFileListReadActivity zip = open(MingShiYueDuFileListReadActivity.class, intent(MingShiYueDuFileListReadActivity.class, "ex_datas_file", file("pack", ".zip")));
        // An extension with no viewer closes the reader and shows a toast.
        assertTrue(zip.isFinishing());
        assertEquals("该格式不受支持", ShadowToast.getTextOfLatestToast());

        book.setFiles(new ArrayList<>());
        // A book with no files closes the file list with an error toast instead of showing an
        // empty list.
        assertTrue(open(MingShiYueDuFileListActivity.class, intent(MingShiYueDuFileListActivity.class, "ex_datas", book)).isFinishing());
        assertEquals("当前阅读文件异常，请联系管理员", ShadowToast.getTextOfLatestToast());
    }
}
