/*
 * Tests the contact detail screen. The detail helper opens the screen for a user id, waits for the
 * name, and drains any intents started earlier, so next then returns only what a later click
 * starts. The first test checks the profile fields and the dial, mail, chat and photo actions for
 * user 102 as seen by wang. The second covers a device without phone, no mail app, the user's own
 * profile, a missing gender and a load refused because of an expired token.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    /**
     * Waits until user_name is non-empty, which means the profile has loaded, then empties the
     * started-intent queue so callers start clean.
     */
    static ContactDetailActivity detail(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userId", userId);
        ContactDetailActivity screen = AppTestSupport.open(ContactDetailActivity.class, intent);
        await(() -> text(screen, R.id.user_name).length() > 0);
        // next returns null once no started intent is left, which ends the loop.
        while (next(screen) != null) {
            // drops the screens started before this one
        }
        return screen;
    }

    static String text(ContactDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShownAndRowsDialMailChatAndShowPhoto() throws Exception {
        AppTestSupport.login("wang");
        ContactDetailActivity screen = detail("102");
        assertEquals("个人简介", screen.title.getText().toString());
        assertEquals("李老师", text(screen, R.id.user_name));
        assertEquals("女", text(screen, R.id.user_sex));
        assertEquals("老师", text(screen, R.id.user_type));
        assertFalse(text(screen, R.id.user_school).isEmpty());

        click(screen, R.id.user_phone_layout);
        Intent dial = next(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000102", dial.getDataString());
        click(screen, R.id.user_email_layout);
        Intent mail = next(screen);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:li@school.example", mail.getDataString());

        click(screen, R.id.message_send_layout);
        Intent chat = next(screen);
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The one-to-one chat sid pairs the contact id with wang's id: "U102:101".
        assertEquals("U102:101", chat.getStringExtra("sid"));
        assertEquals("102", chat.getStringExtra("userId"));
        assertEquals("李老师", chat.getStringExtra("userName"));
        // The default passed here is true, so a false result shows that the screen sets isGroup
        // itself.
        assertFalse(chat.getBooleanExtra("isGroup", true));

        click(screen, R.id.user_photo);
        Intent photo = next(screen);
        List<String> images = (List<String>) photo.getSerializableExtra("imageList");
        // Only the URL part up to "?r=" is fixed, so the check uses contains; the assert message
        // prints the URL on failure.
        assertTrue(images.get(0), images.get(0).contains("/fs/PlatformAvatar/ao-z2-d2/102?r="));
        // Opening the viewer with this intent checks that it accepts the image list.
        AppTestSupport.open(PhotoShowActivity.class, photo);
    }

    @Test
    public void noPhoneNoMailAppOwnProfileAndRefusedDetail() throws Exception {
        AppTestSupport.login("wang");
        ContactDetailActivity screen = detail("102");
        // With phone type NONE, the dial row shows a toast instead of starting an intent.
        shadowOf(screen.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        click(screen, R.id.user_phone_layout);
        assertEquals("您使用的设备无电话功能", ShadowToast.getTextOfLatestToast());
        // checkActivities(true) makes starting an activity with no resolving app fail, so the mail
        // row shows "无邮箱应用" and no intent is queued.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(screen, R.id.user_email_layout);
        assertEquals("无邮箱应用", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));

        // 101 is wang's own id (see the sid "U102:101"), and the send-message row is hidden on
        // one's own profile.
        assertEquals(View.GONE, detail("101").findViewById(R.id.message_send_layout).getVisibility());
        // Removes gender from user entry 1 in the backend data so the sex field falls back to
        // "未说明的性别"; the finally block puts it back for later tests that share Backend.data().
        JSONObject li = Backend.data().getJSONArray("users").getJSONObject(1);
        Object gender = li.remove("gender");
        try {
            assertEquals("未说明的性别", text(detail("102"), R.id.user_sex));
        } finally {
            li.put("gender", gender);
        }

        // With an expired token the detail request is refused; the test waits for the loading
        // dialog to close.
        AppTestSupport.prefs().setString("access_token", "expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("userId", "102");
        ContactDetailActivity refused = AppTestSupport.open(ContactDetailActivity.class, intent);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no profile loaded, the send click starts nothing and the name stays empty.
        click(refused, R.id.message_send_layout);
        assertEquals("", text(refused, R.id.user_name));
        assertNull(next(refused));
    }
}
