/*
 * Robolectric tests of the one-to-one chat screen, run over the app's hub connection and the test
 * backend. They cover loading history, sending text, receiving live messages, the emoji panel,
 * copying from a row's popup, and sending gallery pictures, recorded voice clips and camera
 * pictures. Each test logs in and calls chat(), which opens the home screen, waits on the hub,
 * then opens the chat with a fixed session id, type, peer id and name. A sent message is checked
 * both as a list row and in what latestOf returns for the peer account. The hub is disconnected
 * after each test.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.base.CTakePhotoActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MsgEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    @After
    public void disconnect() throws Exception {
        // The connection comes from a shared factory instance, so a connection left open would
        // carry into the next test.
        HubConnectionFactory.getInstance().disconnect();
    }

    private static MessageListActivity chat() throws Exception {
        AppTestSupport.onTop(MessageListActivity.class);
        open(HomePageActivity.class);
        AppTestSupport.awaitHub();
        // Other tests copy this intent and change only sid and userId.
        MessageListActivity chat = open(MessageListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("sid", "U203:102").putExtra("msgType", "000").putExtra("userId", "203").putExtra("userName", "陈小刚"));
        return chat;
    }

    private static MsgEntity last(ListView list) {
        // The last data row is at the count minus the footers minus one. If that index falls among
        // the headers, the list holds no messages and null is returned, just as when there is no
        // adapter.
        int i = list.getCount() - list.getFooterViewsCount() - 1;
        return list.getAdapter() == null || i < list.getHeaderViewsCount() ? null : (MsgEntity) list.getItemAtPosition(i);
    }

    /** Waits for the sent row, laying the list out before each task the main thread runs, as a redraw that moves it may. */
    private static void awaitSent(ListView list, java.util.function.BooleanSupplier shown) throws Exception {
        // The deadline is 20 seconds; once it passes, the assert below fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!shown.getAsBoolean()) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // Shifting the list down one pixel changes its bounds, so each call lays the rows
                // out again instead of doing nothing.
                list.layout(0, list.getTop() + 1, list.getRight(), list.getBottom() + 1);
                // Only one main-thread task runs per turn, so the list is laid out between every
                // two tasks, as a redraw would do.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertTrue("not sent in time", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    @Test
    public void historySendLiveEmojiAndCopy() throws Exception {
        // Each text carries a nanoTime suffix, so rows left by earlier sends cannot match it.
        String old = "history-" + System.nanoTime(), mine = "mine-" + System.nanoTime(), live = "live-" + System.nanoTime();
        AppTestSupport.serve();
        // The history message is sent before the login and before the chat opens, so it can only
        // appear through the history load.
        AppTestSupport.sendAs("chenxg", "102", false, old);
        AppTestSupport.login("li");
        MessageListActivity chat = chat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
        await(() -> rowWith(list, old) != null);
        assertEquals("陈小刚", chat.title.getText().toString());

        type(chat, R.id.message_input, mine);
        // With text in the input, the button shows the send label before it is clicked.
        assertEquals("发送", ((TextView) chat.findViewById(R.id.message_send)).getText().toString());
        chat.findViewById(R.id.message_send).performClick();
        awaitSent(list, () -> rowWith(list, mine) != null);
        assertTrue(AppTestSupport.latestOf("chenxg").contains(mine));

        // The user leaves and comes back; a chat with no messages yet is open too.
        new android.app.Instrumentation().callActivityOnStart(chat);
        // A second chat with an unused peer id is opened on top; its list must stay empty while
        // the first chat receives the live message.
        ListView empty = ((PullToRefreshListView) open(MessageListActivity.class, new Intent(chat.getIntent()).putExtra("sid", "U9999:102").putExtra("userId", "9999"))
                .findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
        AppTestSupport.awaitAnswers();
        AppTestSupport.sendAs("chenxg", "102", false, live);
        await(() -> rowWith(list, live) != null);
        // Exactly one row must hold the live text, so the extra onStart did not deliver the
        // message twice.
        assertEquals(1, java.util.stream.IntStream.range(0, list.getCount()).filter(i -> list.getItemAtPosition(i) instanceof MsgEntity && live.equals(((MsgEntity) list.getItemAtPosition(i)).getC())).count());
        assertEquals(null, last(empty));

        // No view has focus: the emoji button still opens its panel.
        click(chat, R.id.message_emoj);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emojicons).getVisibility());
        // The emoji grid is the first child of the first child of the emojicons view, so this path
        // depends on the layout.
        GridView emojis = (GridView) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emojicons)).getChildAt(0)).getChildAt(0);
        // Item 0 must put the first emoji's characters into the input, which is empty at this
        // point.
        emojis.performItemClick(null, 0, 0);
        assertEquals("\uD83D\uDE00", ((TextView) chat.findViewById(R.id.message_input)).getText().toString());

        // A long click on the live row's play_voice view opens a popup, and its copy entry puts
        // the message text on the clipboard.
        rowWith(list, live).findViewById(R.id.play_voice).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_layout).performClick();
        assertEquals(live, chat.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pictureFromGalleryIsSentAndOpens() throws Exception {
        AppTestSupport.login("li");
        AppTestSupport.sendAs("chenxg", "102", false, "hi-" + System.nanoTime());
        MessageListActivity chat = chat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
        await(() -> last(list) != null);
        // A 40 by 30 JPEG is written to the cache folder, and the gallery result hands back its
        // file uri.
        File picture = new File(chat.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(chat, R.id.message_add);
        // The add button opens the bottom panel that holds the picture choice.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottom_layout).getVisibility());
        click(chat, R.id.choice_picture);
        // The picker the chat started is answered with RESULT_OK and the file's uri as data.
        shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Type 1 marks a picture message, and its media field holds the id of the uploaded file.
        awaitSent(list, () -> last(list) != null && "1".equals(last(list).getType()));
        String id = last(list).getMedia();
        assertTrue(AppTestSupport.latestOf("chenxg").contains(id));

        // Measuring and then laying the list out 20000 pixels tall puts every row into a child
        // view, so the last row's child index is its position minus the first visible position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        ViewGroup row = (ViewGroup) list.getChildAt(list.getCount() - list.getFooterViewsCount() - 1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.item_content_img).performClick();
        Intent viewer = next(chat);
        assertEquals(PhotoShowActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's image list must start with a url ending in the album path and the uploaded
        // id.
        assertTrue(((List<String>) viewer.getSerializableExtra("imageList")).get(0).endsWith("/fs/rtalbums/" + id));
        open(PhotoShowActivity.class, viewer);
    }

    @Test
    public void voiceClipIsRecordedUploadedAndSent() throws Exception {
        AppTestSupport.login("li");
        AppTestSupport.sendAs("chenxg", "102", false, "hi-" + System.nanoTime());
        MessageListActivity chat = chat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
        await(() -> last(list) != null);
        // Every media the player opens reports 3000 ms, which must come out as a voiceLength of 3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File clip = new File("/sdcard/yuyin.amr");
        // made records whether the folder was created here, so that only a folder created by this
        // test is removed afterwards.
        boolean made = clip.getParentFile().mkdirs();
        try {
            View button = chat.findViewById(R.id.luyin_button);
            button.performLongClick();
            // Robolectric's recorder writes nothing: the clip the microphone would have given.
            Files.write(clip.toPath(), "#!AMR\n-voice-".getBytes());
            // Lifting the touch ends the recording that the long click started.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // Type 2 marks a voice message, and its media field is JSON carrying an id and a
            // voiceLength.
            chat.findViewById(R.id.voice_fs_btn).performClick();
            awaitSent(list, () -> last(list) != null && "2".equals(last(list).getType()));
            JSONObject media = JSON.parseObject(last(list).getMedia());
            assertEquals("3", media.getString("voiceLength"));
            assertTrue(AppTestSupport.latestOf("chenxg").contains(media.getString("id")));

            // No file token: the clip is not sent and the progress goes away.
            AppTestSupport.prefs().setString("file_token", "");
            chat.findViewById(R.id.voice_fs_btn).performClick();
            // The check is made straight after the click, with no wait, so the dialog must already
            // be gone.
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The clip is removed even when an assert fails.
            clip.delete();
            if (made) {
                clip.getParentFile().delete();
            }
        }
    }

    @Test
    public void cameraPictureIsSent() throws Exception {
        AppTestSupport.login("li");
        MessageListActivity chat = chat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
        // The take_photo button starts CTakePhotoActivity, which is then opened with that same
        // intent so that it runs the camera step.
        click(chat, R.id.take_photo);
        Intent request = next(chat);
        CTakePhotoActivity take = open(CTakePhotoActivity.class, request);
        Intent camera = next(take);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes to the output uri it was given: a "files" uri of the app's files folder.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The uri's last segment names the file inside getFilesDir(), which is where the picture
        // is written.
        assertEquals("/files/camera.jpg", output.getPath());
        try (OutputStream out = new FileOutputStream(new File(take.getFilesDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering the camera with RESULT_OK and no data must make the photo screen finish. The
        // photo screen's result intent is then passed back to the chat under the original request.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(take.isFinishing());
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(take).getResultIntent());
        await(() -> last(list) != null && "1".equals(last(list).getType()));
        assertTrue(AppTestSupport.latestOf("chenxg").contains(last(list).getMedia()));
    }
}
