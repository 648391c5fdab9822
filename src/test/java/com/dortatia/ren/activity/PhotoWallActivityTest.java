/*
 * Checks the photo wall and its albums: photos posted through the backend appear in a grid,
 * tapping one opens the viewer at its index, and deleting one from an album removes it from the
 * wall. The helpers find a fragment's list inside the screen, the first row's grid and a photo's
 * index in that grid, each returning null or -1 until the data has loaded, so they can be polled
 * by await. The second test also pages a grid after a failed pull-up and checks that the
 * del_photo_finsh receivers are registered and then unregistered with the screen.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.fragment.CircleFragmentTest;
import com.dortatia.ren.fragment.PhotoWallFragment;
import com.dortatia.ren.fragment.PhotoWallListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallActivityTest {

    /**
     * Returns the list of the first fragment of the given class, or null while no such fragment is
     * attached.
     */
    private static ListView list(PhotoWallActivity wall, Class<?> page) {
        for (Fragment f : wall.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.circle_list)).getRefreshableView();
            }
        }
        return null;
    }

    private static int indexOf(GridView grid, String photoId) {
        // A null grid gives -1, so await can poll before the grid exists.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            // The /z0/ prefix keeps ids apart when one ends with the other: for photo 812345, the
            // item ending in /z0/1812345 does not match, because endsWith needs /z0/812345.
            if (grid.getAdapter().getItem(i).toString().endsWith("/z0/" + photoId)) {
                return i;
            }
        }
        return -1;
    }

    private static View firstRow(ListView list) {
        // The result of rowWith is dropped; the first row is then read as the child just past the
        // header views.
        rowWith(list, "");
        return list.getChildAt(list.getHeaderViewsCount());
    }

    private static GridView wallGrid(PhotoWallActivity wall) {
        ListView list = list(wall, PhotoWallFragment.class);
        // Yields null until the wall fragment and its adapter exist, so await can poll it.
        return list == null || list.getAdapter() == null ? null : firstRow(list).findViewById(R.id.photo_wall);
    }

    @Test
    public void wallAndAlbumsShowOwnPhotosAndAnAlbumPhotoIsDeleted() throws Exception {
        AppTestSupport.serve();
        // An id unique to this run; the second photo of the post is the same id with a leading 1,
        // for example 812345 and 1812345.
        String photo = String.valueOf(800000 + (System.nanoTime() % 100000));
        AppTestSupport.postAs("wang", "{\"t\":\"wall\",\"c\":\"照片\",\"media\":\"" + photo + ",1" + photo + "\",\"mtype\":2,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        HomePageActivity[] home = new HomePageActivity[1];
        View feed = CircleFragmentTest.openFeed(home);
        feed.findViewById(R.id.circle_xc_button).performClick();
        PhotoWallActivity wall = AppTestSupport.open(PhotoWallActivity.class, AppTestSupport.next(home[0]));
        await(() -> indexOf(wallGrid(wall), photo) >= 0);
        GridView grid = wallGrid(wall);
        grid.performItemClick(null, indexOf(grid, photo), 0);
        Intent viewer = AppTestSupport.next(wall);
        assertEquals(PhotoShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is told to start at the photo's index in the grid.
        assertEquals(indexOf(grid, photo), viewer.getIntExtra("position", -1));

        wall.findViewById(R.id.photo_wall_tab_album).performClick();
        await(() -> list(wall, PhotoWallListFragment.class) != null && list(wall, PhotoWallListFragment.class).getAdapter() != null);
        rowWith(list(wall, PhotoWallListFragment.class), "动态相册").findViewById(R.id.wall_list_view).performClick();
        Intent album = AppTestSupport.next(wall);
        // The album row opens the photo screen in img_info mode.
        assertEquals("img_info", album.getStringExtra("ActionType"));
        PhotoPackageActivity photos = AppTestSupport.open(PhotoPackageActivity.class, album);
        ListView rows = ((PullToRefreshListView) photos.findViewById(R.id.circle_list)).getRefreshableView();
        await(() -> rows.getAdapter() != null && firstRow(rows) != null);
        GridView albumGrid = firstRow(rows).findViewById(R.id.photo_wall);
        int at = indexOf(albumGrid, photo);
        assertTrue(at >= 0);
        // Calls the long-click listener directly with position and id both set to the photo's
        // index.
        albumGrid.getOnItemLongClickListener().onItemLongClick(albumGrid, null, at, at);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.delete_praise).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The wall refreshes after the album delete, keeping the second photo and dropping the
        // deleted one.
        await(() -> indexOf(wallGrid(wall), "1" + photo) >= 0 && indexOf(wallGrid(wall), photo) < 0);
    }

    /** A pull-up whose request fails: its spinner stops. */
    private static void failedPull(PullToRefreshListView pull) throws Exception {
        // Points the server address at a path that does not exist so the request fails, and
        // restores it once the spinner stops.
        AppTestSupport.prefs().setString("server_message_address", Backend.url() + "/none");
        pull.setRefreshing(false);
        AppTestSupport.pull(pull, false);
        await(() -> !pull.isRefreshing());
        AppTestSupport.prefs().setString("server_message_address", Backend.url());
    }

    @Test
    public void theSecondPageLoadsAfterAFailedOneAndAnAlbumPhotoOfItIsDeleted() throws Exception {
        AppTestSupport.serve();
        // Multiplying by 30 spaces runs apart so each run's 21 ids are its own; for a remainder of
        // 7, first is 1000210 and the ids run to 1000230.
        int first = 1000000 + (int) (System.nanoTime() % 100000) * 30;
        StringBuilder media = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            media.append(i == 0 ? "" : ",").append(first + i);
        }
        AppTestSupport.postAs("wang", "{\"t\":\"wall\",\"c\":\"照片\",\"media\":\"" + media + "\",\"mtype\":2,\"scope\":0,\"state\":1,\"tags\":\"\",\"id\":0,\"cat\":\"\"}");
        AppTestSupport.login("wang");
        String last = String.valueOf(first + 20);
        ActivityController<PhotoWallActivity> screen = Robolectric.buildActivity(PhotoWallActivity.class).setup();
        await(() -> indexOf(wallGrid(screen.get()), String.valueOf(first)) >= 0);
        // The ListView sits two parent levels under its PullToRefreshListView.
        PullToRefreshListView wallPull = (PullToRefreshListView) list(screen.get(), PhotoWallFragment.class).getParent().getParent();
        failedPull(wallPull);
        AppTestSupport.pull(wallPull, false);
        // After the failed pull-up, the next one still brings in the last photo, so the same page
        // was asked for again.
        await(() -> indexOf(wallGrid(screen.get()), last) >= 0);
        screen.get().findViewById(R.id.photo_wall_tab_album).performClick();
        await(() -> list(screen.get(), PhotoWallListFragment.class) != null);
        // With the wall and album tabs both loaded, two receivers wait for del_photo_finsh;
        // destroying the screen removes both.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("del_photo_finsh")).size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("del_photo_finsh")).isEmpty());

        // Opened directly in img_info mode, as the album row does.
        PhotoPackageActivity photos = AppTestSupport.open(PhotoPackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPackageActivity.class).putExtra("ActionType", "img_info"));
        PullToRefreshListView pull = photos.findViewById(R.id.circle_list);
        await(() -> pull.getRefreshableView().getAdapter() != null && firstRow(pull.getRefreshableView()) != null);
        GridView grid = firstRow(pull.getRefreshableView()).findViewById(R.id.photo_wall);
        failedPull(pull);
        AppTestSupport.pull(pull, false);
        await(() -> indexOf(grid, last) >= 0);
        int at = indexOf(grid, last);
        // The last of the 21 photos sits at index 20, so the second page is added to the same
        // first-row grid.
        assertEquals(20, at);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, at, at);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.delete_praise).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The delete removes only the last photo; its neighbour first + 19 stays.
        assertTrue(indexOf(grid, last) < 0 && indexOf(grid, String.valueOf(first + 19)) >= 0);
    }
}
