/*
 * Robolectric tests for the login screen against the test backend. A right password stores both
 * tokens, the user id, the roles and a JSON list of saved accounts. Empty fields and a wrong
 * password are refused with toasts, and nothing is stored or started. The saved-name popup fills
 * in and deletes names, and intent extras either prefill the name or show the expired-login toast.
 */
package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void rightPasswordStoresTokensAndOpensHome() throws Exception {
        AppTestSupport.login("wang");
        // The tokens are only checked to be non-empty, since their values come from the backend.
        assertFalse(AppTestSupport.prefs().getString("access_token", "").isEmpty());
        assertFalse(AppTestSupport.prefs().getString("refresh_token", "").isEmpty());
        assertEquals("101", AppTestSupport.prefs().getString("userid", ""));
        assertTrue(AppTestSupport.prefs().getString("user_roles", "").contains("管理员"));
        // Saved accounts are kept as JSON text, so finding the serialized userName pair is enough
        // to find the entry.
        assertTrue(AppTestSupport.prefs().getString("login_all_user_info_s", "").contains("\"userName\":\"wang\""));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        AppTestSupport.serve();
        LoginActivity login = AppTestSupport.open(LoginActivity.class);
        // The name is checked before the password, so a click with both fields empty reports the
        // name first.
        AppTestSupport.click(login, R.id.login_button);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        AppTestSupport.type(login, R.id.login_user_name, "wang");
        AppTestSupport.click(login, R.id.login_button);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        AppTestSupport.type(login, R.id.login_password, "654321");
        AppTestSupport.click(login, R.id.login_button);
        // The refusal arrives asynchronously, so the test waits for its toast. Afterwards no token
        // was stored and no screen was started.
        AppTestSupport.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", AppTestSupport.prefs().getString("access_token", ""));
        assertNull(AppTestSupport.next(login));
    }

    @Test
    public void savedNamesArePickedAndDeleted() throws Exception {
        AppTestSupport.login("wang");
        LoginActivity login = AppTestSupport.open(LoginActivity.class);
        AppTestSupport.click(login, R.id.login_user_list);
        // popupWindow is a private field read by reflection, so renaming it breaks this test.
        PopupWindow popup = ReflectionHelpers.getField(login, "popupWindow");
        ListView names = (ListView) popup.getContentView();
        // After one login, exactly one saved name is offered.
        assertEquals(1, names.getAdapter().getCount());
        View row = names.getAdapter().getView(0, null, names);
        // Tapping the row's text fills in the name field; the main looper is idled so that the
        // handling the tap posts can run.
        row.findViewById(R.id.item_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wang", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());

        AppTestSupport.click(login, R.id.login_user_list);
        names = (ListView) ((PopupWindow) ReflectionHelpers.getField(login, "popupWindow")).getContentView();
        // Deleting the only saved name leaves an empty JSON array and closes the popup.
        names.getAdapter().getView(0, null, names).findViewById(R.id.delImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", AppTestSupport.prefs().getString("login_all_user_info_s", ""));
        assertFalse(((PopupWindow) ReflectionHelpers.getField(login, "popupWindow")).isShowing());
    }

    @Test
    public void extrasFillTheNameOrTellTheLoginHasExpired() throws Exception {
        AppTestSupport.serve();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserName("li");
        // A user_info extra prefills the name field from the entity's userName.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("user_info", user);
        LoginActivity login = AppTestSupport.open(LoginActivity.class, intent);
        assertEquals("li", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());

        // A refreshTokenInvalid extra of true makes the screen toast as soon as it opens.
        AppTestSupport.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("refreshTokenInvalid", true));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
