/*
 * Tests the profile screen. It shows the user's fields from the backend and changes the avatar by
 * camera and by gallery through the avatar's popup menu. Each change is detected by the user_photo
 * preference taking a new value, and the final URL must be served by the backend and reloaded when
 * the profile opens again. A second test shows that a parent's profile without a gender code still
 * shows in full, and that tapping the type field lists the children in a popup.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the avatar, picks the menu item and returns what it started. */
    private static ShadowActivity.IntentForResult choose(UserInfoActivity screen, String item) {
        click(screen, R.id.user_photo);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Every item whose title matches is clicked through the popup's listener, because the
        // popup is not laid out for view clicks.
        for (int i = 0; i < menu.size(); i++) {
            if (item.equals(menu.getItem(i).getTitle().toString())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        // The result is null if the menu item started nothing for a result.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static void picture(OutputStream out, int color) throws Exception {
        // Each picture is a 600×500 bitmap in one color, written as PNG, where the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream passed in is closed here, so callers hand it over and do not close it
        // themselves.
        out.close();
    }

    @Test
    public void profileShowsAndAvatarChangesByCameraAndGallery() throws Exception {
        login("wang");
        UserInfoActivity screen = open(UserInfoActivity.class);
        await(() -> "王老师".equals(text(screen, R.id.user_name)));
        assertEquals("个人简介", text(screen, R.id.title));
        assertEquals("wang", text(screen, R.id.user_id));
        assertEquals("男", text(screen, R.id.user_sex));
        assertEquals("老师", text(screen, R.id.user_type));
        assertEquals("13800000101", text(screen, R.id.user_phone));

        ShadowActivity.IntentForResult camera = choose(screen, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so a picture is written under the files directory
        // before the result is delivered. Its bytes are PNG despite the .jpg name.
        picture(new FileOutputStream(new File(screen.getFilesDir(), "camera.jpg")), Color.RED);
        // The old value is saved so the await can detect the change.
        String before = prefs().getString("user_photo", "");
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> !before.equals(prefs().getString("user_photo", "")));

        ShadowActivity.IntentForResult gallery = choose(screen, "相册");
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(screen.getCacheDir(), "picked.png");
        picture(new FileOutputStream(picked), Color.BLUE);
        String fromCamera = prefs().getString("user_photo", "");
        // The gallery result names the picked picture by a file URI in its data.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> !fromCamera.equals(prefs().getString("user_photo", "")));

        // The server now serves the new picture, and the profile shows it when opened again.
        String avatar = prefs().getString("user_photo", "");
        // The stored avatar URL must answer 200 with a non-empty body.
        HttpURLConnection get = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getInputStream().readAllBytes().length > 0);
        // Clearing the preference and reopening the screen shows that the profile fetches the same
        // URL from the server.
        prefs().setString("user_photo", "");
        open(UserInfoActivity.class);
        await(() -> avatar.equals(prefs().getString("user_photo", "")));
    }

    @Test
    public void parentSeesTheChildrenByTappingTheType() throws Exception {
        login("zhangba");
        // a profile without a gender code still shows in full
        JSONObject parent = Backend.data().getJSONArray("users").getJSONObject(6);
        assertEquals("zhangba", parent.getString("login"));
        // remove returns the old value, which the finally block puts back after the screen has
        // loaded.
        Object gender = parent.remove("gender");
        UserInfoActivity screen = open(UserInfoActivity.class);
        try {
            await(() -> "家长".equals(text(screen, R.id.user_type)));
        } finally {
            parent.put("gender", gender);
        }
        // A missing gender code shows this fallback label.
        assertEquals("未说明的性别", text(screen, R.id.user_sex));
        click(screen, R.id.user_type);
        Menu children = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The parent has exactly one child, whose menu title starts with the child's name followed
        // by "--".
        assertEquals(1, children.size());
        assertTrue(children.getItem(0).getTitle().toString().startsWith("张小明--"));
    }
}
