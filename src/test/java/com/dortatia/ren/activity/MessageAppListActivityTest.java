/*
 * Robolectric test of paging in the app-message list. With 25 fresh messages, the first page shows
 * the newest 20 with the newest at the top. Pulling up adds the older five, plus a message the
 * backend already held, below them. Pulling down after one more message is posted reloads the
 * newest page. A reply that is not JSON must still dismiss the progress dialog.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessageAppListActivityTest {

    /**
     * Returns the adapter position of the row showing text; a lower position means nearer the top.
     */
    private static int at(ListView list, String text) {
        return list.getPositionForView(rowWith(list, text));
    }

    @Test
    public void pagesReadNewestFirstPullingUpAddsOlderBelowAndPullingDownShowsTheNewest() throws Exception {
        AppTestSupport.login("wang");
        // The nanoTime tag keeps these messages apart from any the backend already holds.
        String tag = "app-" + System.nanoTime() + "-";
        for (int i = 0; i < 25; i++) {
            Backend.appMessage("1", "101", "公告", tag + (100 + i));
        }
        MessageAppListActivity app = open(MessageAppListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageAppListActivity.class)
                .putExtra("sid", "A1:101").putExtra("msgType", "900").putExtra("userName", "校园公告"));
        PullToRefreshListView pull = app.findViewById(R.id.main_pull_refresh_view);
        ListView list = pull.getRefreshableView();
        // Messages 105 to 124 make up the first page of 20, so 104 is not loaded yet.
        await(() -> rowWith(list, tag + 105) != null && rowWith(list, tag + 124) != null);
        assertNull(rowWith(list, tag + 104));
        assertTrue(at(list, tag + 124) < at(list, tag + 123));
        AppTestSupport.pull(pull, false);
        // The older page brings 100 to 104 and then the message the backend already had, all below
        // 105.
        await(() -> rowWith(list, tag + 100) != null && rowWith(list, "9月1日正式开学。") != null);
        assertTrue(at(list, tag + 105) < at(list, tag + 104) && at(list, tag + 104) < at(list, tag + 100));

        Backend.appMessage("1", "101", "公告", tag + 125);
        AppTestSupport.pull(pull, true);
        await(() -> rowWith(list, tag + 125) != null);
        // After the pull-down, 125 down to 106 fill the page and 105 drops out, so the list was
        // replaced rather than added to.
        assertNull(rowWith(list, tag + 105));
        assertTrue(at(list, tag + 125) < at(list, tag + 124));

        // An error page that is not JSON ends the progress.
        AppTestSupport.prefs().setString("server_message_address", Backend.url() + "/none");
        open(MessageAppListActivity.class, app.getIntent());
        AppTestSupport.awaitAnswers();
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
