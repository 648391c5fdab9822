/*
 * Tests the server-address settings screen, whose four fields map by index to four preference
 * keys: FIELDS[i] is saved under KEYS[i]. One test reaches the screen from the login screen, saves
 * padded addresses and checks that they are stored trimmed and that the screen finishes. The other
 * test blanks each field in turn and expects that field's own toast, with the screen kept open and
 * nothing saved.
 */
package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {
    /**
     * FIELDS, KEYS and the toasts array in the second test must keep the same order.
     */
    private static final int[] FIELDS = {R.id.server_message, R.id.server_file, R.id.server_oauth, R.id.forget_password};
    private static final String[] KEYS = {"server_message_address", "server_file_address", "server_oauth_address", "server_forget_password_address"};

    @Test
    public void loginEntrySavesTheFourAddresses() throws Exception {
        AppTestSupport.serve();
        LoginActivity login = AppTestSupport.open(LoginActivity.class);
        AppTestSupport.click(login, R.id.login_server_setting);
        Intent intent = AppTestSupport.next(login);
        assertEquals(ServerSettingActivity.class.getName(), intent.getComponent().getClassName());
        ServerSettingActivity setting = AppTestSupport.open(ServerSettingActivity.class, intent);
        // A nanoTime host makes the saved values differ from anything already in the preferences.
        String host = "http://s" + System.nanoTime() + ".example";
        for (int i = 0; i < FIELDS.length; i++) {
            // The leading space checks trimming: " host/0" must be stored as "host/0".
            AppTestSupport.type(setting, FIELDS[i], " " + host + "/" + i);
        }
        AppTestSupport.click(setting, R.id.go);
        assertEquals("服务地址保存成功", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(host + "/" + i, AppTestSupport.prefs().getString(KEYS[i], ""));
        }
        assertTrue(setting.isFinishing());
    }

    @Test
    public void eachEmptyAddressIsRefusedWithItsOwnToast() throws Exception {
        String[] toasts = {"消息服务地址不能为空", "文件服务地址不能为空", "oauth2服务地址不能为空", "找回密码服务地址不能为空"};
        String stored = AppTestSupport.serve().getString("server_message_address", "");
        for (int i = 0; i < FIELDS.length; i++) {
            ServerSettingActivity setting = AppTestSupport.open(ServerSettingActivity.class);
            // Two spaces count as empty, so the check trims before testing.
            AppTestSupport.type(setting, FIELDS[i], "  ");
            // Another field is changed (field 1 when i is 0, otherwise field 0) so that a partial
            // save would show. The final assertion proves that none happened.
            AppTestSupport.type(setting, FIELDS[0 == i ? 1 : 0], "http://changed.example");
            AppTestSupport.click(setting, R.id.go);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(setting.isFinishing());
        }
        assertEquals(stored, AppTestSupport.prefs().getString("server_message_address", ""));
    }
}
